/*
 * Displays the passed write-up HTML in compact mode and offers two actions: edit closes this
 * screen and returns to the screen that started it, and post hands everything to a TitleDialog.
 * The write-up text and the serialized question set arrive as intent extras in onCreate. They are
 * kept in fields so post() can forward them unchanged in the dialog's arguments.
 */
package com.solsarix.app.WriteUpModule;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.solsarix.app.Dialogs.TitleDialog;
import com.solsarix.app.R;
import com.solsarix.app.VideoModule.Models.TemplateModel;

/**
 * Shows the write-up as it will be posted. Edit goes back to the editor; post opens TitleDialog,
 * which publishes the write-up's HTML as a text shot (media type "5").
 */
public class WriteUpReviewActivity extends AppCompatActivity {

    TextView writeUpView;
    String writeUpText;
    TemplateModel questionModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_up_review);

        questionModel = (TemplateModel) getIntent().getSerializableExtra("questionset");
        writeUpText = getIntent().getStringExtra("writeUpText");

        writeUpView = findViewById(R.id.write_up_view);
        writeUpView.setText(Html.fromHtml(writeUpText, Html.FROM_HTML_MODE_COMPACT));
        findViewById(R.id.edit_write_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only finishes this screen; nothing is saved or sent.
                finish();
            }
        });
        findViewById(R.id.post_write_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                post();
            }
        });
    }

    private void post() {
        TitleDialog titleDialog = new TitleDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("boardtype", 1);
        bundle.putString("mediatype", "5");
        bundle.putString("writeUpText", writeUpText);
        bundle.putSerializable("questionset", questionModel);
        // questionModel is null when the extra was absent, and then the subtype counts as missing.
        // Only "e" and "f" pass through; anything else, including null, becomes "a", so "b" is
        // sent as "a".
        String subtype = questionModel == null ? null : questionModel.getSubtype();
        bundle.putString("subtype", "e".equals(subtype) || "f".equals(subtype) ? subtype : "a");
        bundle.putString("from", "audiomodule");
        // A write-up has no file, so TitleDialog must not ask for a shot first.
        bundle.putString("fromm", "WriteUpReviewActivity");
        titleDialog.setArguments(bundle);
        titleDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogFragmentTheme);
        // The tag "titledialog" lets the fragment manager find this dialog again.
        titleDialog.show(getSupportFragmentManager(), "titledialog");
    }
}
