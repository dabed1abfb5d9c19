/*
 * Edits a title in a no-title dialog prefilled with the current value. A tap on save, or the
 * keyboard's Go action, rejects empty text with a toast. Otherwise it passes the text to the
 * TitleChange callback and closes; nothing is stored here. The shared title layout has its privacy
 * and description sections hidden, so only the title field shows.
 */
package com.solsarix.app.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solsarix.app.R;

public class TitleDialogTabs extends Dialog {
    private Context context;
    private TitleChange titleChange;
    private EditText mTitleText;
    private String oldTitle;

    public Button save;

    public TitleDialogTabs(Context context, TitleChange title, String oldTitle) {
        super(context);
        this.titleChange = title;
        this.oldTitle = oldTitle;
        this.context = context;
    }

    public interface TitleChange {
        /**
         * ref carries whatever number the dialog passes; saveData in this class always sends 123.
         */
        public void onTitleChange(String text, int ref);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_title);
        mTitleText = (EditText) findViewById(R.id.title);
        mTitleText.setText(oldTitle);

        save = (Button) findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                String text = mTitleText.getText().toString();
                // Only empty text is refused, so a title made of spaces passes; on refusal the
                // dialog stays open for another try.
                if (TextUtils.isEmpty(text))
                    Toast.makeText(context, "Title cannot be empty", Toast.LENGTH_SHORT).show();
                else
                    saveData(text);
            }
        });
        mTitleText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    save.performClick();
                }
                return false;
            }
        });

        findViewById(R.id.privacyLayout).setVisibility(View.GONE);
        findViewById(R.id.descLayout).setVisibility(View.GONE);
        findViewById(R.id.cross).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void saveData(String text) {
        // The callback runs before dismiss, so the caller receives the new title while this dialog
        // is still showing.
        titleChange.onTitleChange(text,123);
        dismiss();
    }

}
