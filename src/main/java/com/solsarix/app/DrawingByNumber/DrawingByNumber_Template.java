/*
 * Lists the coloring templates of the TemplateModel passed in the "questionset" extra as a
 * two-column grid. With exactly one template it skips the grid, opens DrawingByNumber for it and
 * finishes. With several it shows them through DrawingByNumberAdapter with both flags false, so
 * each tap opens DrawingByNumber. With no list it shows a toast and goes back.
 */
package com.solsarix.app.DrawingByNumber;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solsarix.app.DrawingByNumber.Adapter.DrawingByNumberAdapter;
import com.solsarix.app.DrawingByNumber.Adapter.GridSpacingItemDecoration;
import com.solsarix.app.R;
import com.solsarix.app.VideoModule.Models.TemplateModel;

import java.util.ArrayList;
import java.util.List;

public class DrawingByNumber_Template extends AppCompatActivity {

    List<String> urls = new ArrayList<>();
    RecyclerView select_img;
    TemplateModel questionSet;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawing_by_number__template);
        // The extra must be present; if it is missing, getTemplates on the next line is called on
        // null and throws.
        questionSet = (TemplateModel) getIntent().getSerializableExtra("questionset");
        urls  =  questionSet.getTemplates();
        init_Views();
    }

    private void init_Views() {
        select_img = findViewById(R.id.select_img);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2, RecyclerView.VERTICAL, false);
        GridSpacingItemDecoration divider = new GridSpacingItemDecoration(2, 20, false);
        select_img.addItemDecoration(divider);
        select_img.setLayoutManager(layoutManager);

    if(urls!=null) {
        // An empty list matches neither branch, so the grid stays empty with no adapter set.
        if (urls.size() > 0) {
            if (urls.size() == 1) {

                Intent i = new Intent(DrawingByNumber_Template.this, DrawingByNumber.class);
                i.putExtra("questionset", questionSet);
                i.putExtra("img", urls.get(0));
                startActivity(i);
                // Finishing here removes this screen, so going back from the drawing skips past
                // it.
                finish();

            } else {
                DrawingByNumberAdapter adapter = new DrawingByNumberAdapter(questionSet, urls, DrawingByNumber_Template.this, false, false);
                select_img.setAdapter(adapter);
            }
        }
    } else {

        Toast.makeText(getApplicationContext(),"No Available Image to colors", Toast.LENGTH_SHORT).show();
        onBackPressed();
    }

    }
}
