/*
 * Builds a write-up from a heading field and a ruled text page. Two toggles switch between the
 * font list and the bullet list, whose adapter holds whether bullets are on and which one is
 * chosen. A text watcher inserts the chosen bullet after each newline that is typed. Next turns
 * the page into HTML, with the heading on top.
 */
package com.solsarix.app.WriteUpModule;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solsarix.app.Adapters.Bullets_Recycler_Adapter;
import com.solsarix.app.Adapters.Font_Recycler_Adapter;
import com.solsarix.app.LinedEditText;
import com.solsarix.app.Models.Fonts;
import com.solsarix.app.R;
import com.solsarix.app.VideoModule.Models.TemplateModel;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Write-up editor for a text challenge: a heading and a ruled page, with a font list and bullets
 * that start every new line once chosen. Next hands the write-up as HTML to WriteUpReviewActivity.
 */
public class WriteUpActivity extends AppCompatActivity {

    EditText heading;
    LinedEditText writeUpText;
    RecyclerView fontRecycler, bulletsRecycler;
    Bullets_Recycler_Adapter bulletsAdapter;
    ArrayList<String> bullets;
    TemplateModel questionModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_up);

        // May be null when the screen opens without a set. The heading then keeps its layout hint,
        // and null is passed on to the review.
        questionModel = (TemplateModel) getIntent().getSerializableExtra("questionset");

        heading = findViewById(R.id.heading);
        writeUpText = findViewById(R.id.write_up_text);
        fontRecycler = findViewById(R.id.font_recycler);
        bulletsRecycler = findViewById(R.id.bullets_recycler);
        if (questionModel != null)
            heading.setHint(questionModel.getName());

        ArrayList<Fonts> fonts = new ArrayList<>(Arrays.asList(
                new Fonts("Sans", R.font.dejavu_sans_bold),
                new Fonts("Serif", R.font.dejavu_serif),
                new Fonts("Mono", R.font.dejavu_sans_mono)));
        fontRecycler.setLayoutManager(new LinearLayoutManager(this));
        // The font adapter gets both editors, so a picked font can be applied to the heading and
        // the page.
        fontRecycler.setAdapter(new Font_Recycler_Adapter(this, fonts, writeUpText, heading, fontRecycler));

        bullets = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.write_up_bullets)));
        bulletsAdapter = new Bullets_Recycler_Adapter(this, bullets, bulletsRecycler);
        bulletsRecycler.setLayoutManager(new LinearLayoutManager(this));
        bulletsRecycler.setAdapter(bulletsAdapter);

        findViewById(R.id.font_option).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bulletsRecycler.setVisibility(View.GONE);
                // Opening fonts always hides bullets, and a second tap on the font button closes
                // the list.
                fontRecycler.setVisibility(fontRecycler.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        findViewById(R.id.bullet_option).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fontRecycler.setVisibility(View.GONE);
                // A second tap while bullets are on turns them off.
                if (bulletsAdapter.isSelected()) {
                    bulletsAdapter.changeSelected(false);
                    Toast.makeText(WriteUpActivity.this, "Bullets off", Toast.LENGTH_SHORT).show();
                } else
                    bulletsRecycler.setVisibility(View.VISIBLE);
            }
        });
        writeUpText.addTextChangedListener(new TextWatcher() {
            // Position just after a newline that was typed, or -1. It connects onTextChanged,
            // which sees what changed, to afterTextChanged, which may edit the text.
            private int newLineEnd = -1;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only a single typed '\n' counts. Pasted text or a replaced selection never adds
                // a bullet. An Enter typed at index 10 sets the position to 11.
                newLineEnd = count == 1 && s.charAt(start) == '\n' ? start + 1 : -1;
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (newLineEnd >= 0 && bulletsAdapter.isSelected()) {
                    int at = newLineEnd;
                    // Cleared before inserting, because the insert runs the watcher again. That
                    // nested run must not add a second bullet.
                    newLineEnd = -1;
                    // BulletType() chooses which string from the write_up_bullets array is
                    // inserted, followed by one space.
                    s.insert(at, bullets.get(bulletsAdapter.BulletType()) + " ");
                }
            }
        });
        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                review();
            }
        });
    }

    private void review() {
        // Text made only of whitespace is rejected.
        if (TextUtils.isEmpty(writeUpText.getText().toString().trim())) {
            Toast.makeText(this, "Write something first", Toast.LENGTH_SHORT).show();
            return;
        }
        // With this flag, each line of the page becomes its own paragraph element, so line breaks
        // survive in the HTML.
        String html = Html.toHtml(writeUpText.getText(), Html.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE);
        String title = heading.getText().toString().trim();
        // The title is escaped before it goes into the h3, so characters such as < stay as text.
        // An empty title adds no heading.
        if (!title.isEmpty())
            html = "<h3>" + Html.escapeHtml(title) + "</h3>" + html;
        Intent intent = new Intent(this, WriteUpReviewActivity.class);
        intent.putExtra("questionset", questionModel);
        intent.putExtra("writeUpText", html);
        startActivity(intent);
    }
}
