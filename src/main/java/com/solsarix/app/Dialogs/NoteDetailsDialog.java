/*
 * Builds a no-title, full-width dialog from the note-info layout and shows it straight away.
 */
package com.solsarix.app.Dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.firebase.firestore.auth.User;
import com.solsarix.app.Models.Reminder;
import com.solsarix.app.R;

public class NoteDetailsDialog extends Dialog {

    /**
     * Constructing the dialog also displays it, because the delegated constructor calls init,
     * which ends with show(). A theme id of 0 selects the default dialog theme.
     */
    public NoteDetailsDialog(@NonNull Context context, Reminder note, User user) {
        this(context, 0, note, user);
    }

    private NoteDetailsDialog(@NonNull Context context, int themeResId, Reminder note, User user) {
        super(context, themeResId);
        init(context, note, user);
    }

    private void init(@NonNull Context context, Reminder note, User user) {
        // Inflated without a parent, since the dialog has none yet. The window feature is then
        // requested before setContentView, as Android requires.
        @SuppressLint("InflateParams") View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_note_info, null);
        TextView title, desc, userTv, category, subCategory, count;
        title = dialogView.findViewById(R.id.title);
        desc = dialogView.findViewById(R.id.desc);
        userTv = dialogView.findViewById(R.id.user);
        category = dialogView.findViewById(R.id.category);
        subCategory = dialogView.findViewById(R.id.sub_category);
        count = dialogView.findViewById(R.id.count);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(dialogView);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        show();
    }
}
