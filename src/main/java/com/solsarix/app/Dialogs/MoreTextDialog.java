/*
 * Shows a full block of text in an animated dialog with no title.
 */
package com.solsarix.app.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.solsarix.app.R;

public class MoreTextDialog extends Dialog {
    private Context context;
    private String text;

    public MoreTextDialog(Context context, String text) {
        super(context);
        this.context = context;
        this.text=text;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        // The no-title feature is requested before setContentView, because Android requires window
        // features to be set before content is added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setWindowAnimations(R.style.DialogAnimation);
        setContentView(R.layout.dialogtext);
        TextView fulltest=findViewById(R.id.fulltext);
        fulltest.setText(text);
    }

}
