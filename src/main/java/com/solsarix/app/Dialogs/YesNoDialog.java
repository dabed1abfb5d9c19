/*
 * Two-button confirmation dialog that forwards yes and no taps to a listener the caller sets.
 * Built with delete_bool true, its title reads "Delete Board"; otherwise the text from the layout
 * stays.
 */
package com.solsarix.app.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.solsarix.app.R;

public class YesNoDialog extends Dialog {
    private Button yesBtn, noBtn;
    private TextView save_text;
    /**
     * Must be set through setOnButtonsClickListener before either button is tapped, because both
     * click handlers call it directly.
     */
    private OnButtonsClick onButtonsClick;
    private boolean delete_bool = false;


    public interface OnButtonsClick {
        void OnYesClick();

        void OnNoClick();
    }


    public YesNoDialog(@NonNull Context context) {
        super(context);

    }

    public YesNoDialog(@NonNull Context context, boolean delete_bool) {
        super(context);

        this.delete_bool = delete_bool;

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yes_no_dialog);



        save_text = findViewById(R.id.save_text);
        yesBtn = findViewById(R.id.yesBtn);
        noBtn = findViewById(R.id.noBtn);

        if (delete_bool) {
            save_text.setText("Delete Board");
        }
        // Neither button closes the dialog itself; dismissing it is left to the listener.
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onButtonsClick.OnYesClick();

            }
        });
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onButtonsClick.OnNoClick();

            }
        });


    }


    @Override
    public void dismiss() {
        super.dismiss();
    }

    public void setOnButtonsClickListener(OnButtonsClick buttonsClickListener) {
        onButtonsClick = buttonsClickListener;
    }
}
