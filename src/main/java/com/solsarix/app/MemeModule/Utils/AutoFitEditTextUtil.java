/*
 * Installs touch listeners across a view tree so that touching any view other than an
 * AutoFitEditText hides the soft keyboard. If the editor's text size has dropped below its
 * minimum, the touch also removes line breaks from its text. setNormalization walks the tree
 * recursively, and hideSoftKeyboard dismisses the keyboard; hideSoftKeyboard can also be called on
 * its own.
 */
package com.solsarix.app.MemeModule.Utils;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;

import com.solsarix.app.MemeModule.TextEdit.AutoFitEditText;

public class AutoFitEditTextUtil {

    public static void setNormalization(final AppCompatActivity activity, View view, final AutoFitEditText aText) {

        // AutoFitEditText views get no listener, so touching the editor itself does not hide the
        // keyboard.
        if (!(view instanceof AutoFitEditText)) {

            view.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(activity);
                    if (aText.get_minTextSize() != null) {
                        // Only a shrunk editor has its newlines stripped; for example, "a\nb"
                        // becomes "ab".
                        if (aText.getTextSize() < aText.get_minTextSize()) {
                            aText.setText(aText.getText().toString().replace("\n", ""));
                        }
                    }

                    // Returning false leaves the event unconsumed, so the touched view still
                    // handles clicks and scrolling itself.
                    return false;
                }

            });

        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {

            // Every ViewGroup is descended into, including ones that just received a listener, so
            // the whole subtree is covered.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);

                setNormalization(activity, innerView, aText);
            }
        }
    }

    public static void hideSoftKeyboard(AppCompatActivity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        // With no focused view or window token there is nothing to hide from, and a null focus
        // would throw here.
        if (activity.getCurrentFocus()!=null && activity.getCurrentFocus().getWindowToken()!=null) {
            inputMethodManager.hideSoftInputFromWindow(
                    activity.getCurrentFocus().getWindowToken(), 0);
        }
    }
}
