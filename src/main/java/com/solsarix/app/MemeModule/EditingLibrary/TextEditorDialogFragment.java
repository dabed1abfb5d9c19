/*
 * Shows an edit field with a done button in a dialog. show() attaches a new dialog to the
 * activity's fragment manager and returns it so the caller can set the TextEditor listener
 * straight away. On done the dialog closes, and the trimmed text, if not empty, goes to the
 * listener.
 */
package com.solsarix.app.MemeModule.EditingLibrary;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.solsarix.app.MemeModule.TextEdit.AutoFitEditText;
import com.solsarix.app.MemeModule.Utils.AutoFitEditTextUtil;
import com.solsarix.app.R;

/**
 * Full-screen text entry for the image editor. The text shrinks to fit as it is typed; done hands
 * it to the TextEditor listener.
 */
public class TextEditorDialogFragment extends DialogFragment {
    public static final String TAG = "TextEditorDialogFragment";

    private AutoFitEditText addTextEditText;
    /**
     * A plain field. A dialog rebuilt by the framework has no listener, and its done button then
     * only dismisses.
     */
    private TextEditor textEditor;

    public interface TextEditor {
        void onDone(String inputText);
    }

    public static TextEditorDialogFragment show(@NonNull AppCompatActivity appCompatActivity) {
        TextEditorDialogFragment fragment = new TextEditorDialogFragment();
        // The listener is read only when done is clicked, so setting it after show() returns is
        // enough.
        fragment.show(appCompatActivity.getSupportFragmentManager(), TAG);
        return fragment;
    }

    public void setOnTextEditorListener(TextEditor textEditor) {
        this.textEditor = textEditor;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_text_dialog, container, false);
        addTextEditText = view.findViewById(R.id.add_text_edit_text);
        TextView doneView = view.findViewById(R.id.add_text_done_tv);
        // Touching outside the text field hides the keyboard.
        AutoFitEditTextUtil.setNormalization((AppCompatActivity) getActivity(), view, addTextEditText);
        doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The field reference still holds its text after dismiss(), so reading it
                // afterwards works.
                String inputText = addTextEditText.getText().toString().trim();
                // Text that trims to empty, such as "   ", adds no label.
                if (!inputText.isEmpty() && textEditor != null)
                    textEditor.onDone(inputText);
            }
        });
        return view;
    }
}
