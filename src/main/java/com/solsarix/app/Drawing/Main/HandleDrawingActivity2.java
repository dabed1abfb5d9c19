/*
 * Receives a TemplateModel through the "questionset" extra and decides whether the user must pick
 * a template image or can go straight to HandleDrawingActivity. A null subtype, or the subtype
 * "d00" or "a", forwards at once. Otherwise init_Views forwards when the templates list is null,
 * empty or has one entry, passing that single entry as "url". Only with two or more templates does
 * this screen stay open and list them through DrawingByNumberAdapter. Every forward closes this
 * activity, so back navigation skips it.
 */
package com.solsarix.app.Drawing.Main;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solsarix.app.DrawingByNumber.Adapter.DrawingByNumberAdapter;
import com.solsarix.app.DrawingByNumber.Adapter.GridSpacingItemDecoration;
import com.solsarix.app.R;
import com.solsarix.app.VideoModule.Models.TemplateModel;

import java.util.ArrayList;
import java.util.List;

public class HandleDrawingActivity2 extends AppCompatActivity {

    RecyclerView select_img;
    TemplateModel questionSet;

    List<String> urls = new ArrayList<>();
    boolean glowing=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_handle_drawing2);
        // The "questionset" extra is required: onCreate reads the model's templates and subtype
        // without checking it.
        questionSet = (TemplateModel) getIntent().getSerializableExtra("questionset");
        glowing = getIntent().getBooleanExtra("glowing", false);

        urls = questionSet.getTemplates();
        if (questionSet.getSubtype() != null) {
            // These two subtypes skip the picker whatever the template count.
            if (questionSet.getSubtype().equals("d00") || questionSet.getSubtype().equals("a")) {
                Intent intent = new Intent(HandleDrawingActivity2.this, HandleDrawingActivity.class);
                intent.putExtra("questionset", questionSet);
                intent.putExtra("questionsetId", questionSet.getId());
                intent.putExtra("glowing", glowing);
                startActivity(intent);
                finish();
            } else {
                init_Views();
            }
        } else {
            Intent intent = new Intent(HandleDrawingActivity2.this, HandleDrawingActivity.class);
            intent.putExtra("questionset", questionSet);
            intent.putExtra("questionsetId", questionSet.getId());
            intent.putExtra("glowing", glowing);
            startActivity(intent);
            finish();
        }


    }


    /**
     * Sets up the grid, then branches on the template count: none or null forwards with no url,
     * one forwards with that url, and more fill the picker.
     */
    private void init_Views() {
        select_img = findViewById(R.id.select_img);
        GridLayoutManager mLayoutManager;
        int spanCount = 2;
        int spacing = 20;
        boolean includeEdge = false;
        mLayoutManager = new GridLayoutManager(this, spanCount, GridLayoutManager.VERTICAL, false);
        // Two columns, 20 px apart, with no spacing added at the outer edges.
        GridSpacingItemDecoration gridDecoration = new GridSpacingItemDecoration(spanCount, spacing, includeEdge);
        select_img.addItemDecoration(gridDecoration);
        select_img.setLayoutManager(mLayoutManager);
        if (urls!=null){
            if (urls.size()>0){
                // A single template needs no choice, so it is handed on directly as "url".
                if (urls.size()==1){
                    Intent intent = new Intent(HandleDrawingActivity2.this, HandleDrawingActivity.class);
                    intent.putExtra("questionset", questionSet);
                    intent.putExtra("questionsetId", questionSet.getId());
                    intent.putExtra("url", urls.get(0));
                    intent.putExtra("glowing", glowing);
                    startActivity(intent);
                    finish();
                }else {
                    // The adapter gets the model, the template URLs, this activity, a true flag
                    // and the glowing flag, so the user can choose.
                    DrawingByNumberAdapter adapter = new DrawingByNumberAdapter(questionSet, urls, this, true,glowing);
                    select_img.setAdapter(adapter);
                }
            }else {
                Intent intent = new Intent(HandleDrawingActivity2.this, HandleDrawingActivity.class);
                intent.putExtra("questionset", questionSet);
                intent.putExtra("questionsetId", questionSet.getId());
                intent.putExtra("glowing", glowing);
                startActivity(intent);
                finish();
            }

        }else {
            Intent intent = new Intent(HandleDrawingActivity2.this, HandleDrawingActivity.class);
            intent.putExtra("questionset", questionSet);
            intent.putExtra("questionsetId", questionSet.getId());
            intent.putExtra("glowing", glowing);
            startActivity(intent);
            finish();
        }

    }

}
