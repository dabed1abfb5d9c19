/*
 * Shows or hides the soft keyboard for whichever view has focus in the given activity. Both
 * methods do nothing when no view is focused, because the input method needs that view or its
 * window token.
 */
package com.solsarix.app.TagModule.utilities;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class CommonUtil {

    public static void hideKeyboard(final Activity activity){
        InputMethodManager inputMethodManager= (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view=activity.getCurrentFocus();
        if (view != null){
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),0);
        }
    }

    public static void showKeyboard(final Activity activity){
        InputMethodManager inputMethodManager= (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view=activity.getCurrentFocus();
        if (view != null){
            // SHOW_FORCED keeps the keyboard open until it is hidden explicitly, for example by
            // hideKeyboard.
            inputMethodManager.showSoftInput(activity.getCurrentFocus(),InputMethodManager.SHOW_FORCED);
        }
    }
}
