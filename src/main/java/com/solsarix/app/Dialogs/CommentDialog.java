/*
 * Shows a full-screen editor and, on send, writes a CommentModel to the Firestore collection
 * comment_database. The box is pre-filled from the "comment" argument; send refuses empty text,
 * otherwise saveComment runs and the dialog closes. saveComment fills the model from the text, the
 * "login" preferences and the host's post id, and reads and clears the host's edit flag, so an
 * edit state lasts for one save.
 */
package com.solsarix.app.Dialogs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.google.firebase.firestore.FirebaseFirestore;
import com.solsarix.app.Activities.CollapsingActivity;
import com.solsarix.app.Activities.ReminderActivity;
import com.solsarix.app.Models.CommentModel;
import com.solsarix.app.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Full-screen box for writing a comment on the host's post, started with the text typed so far
 * ("comment") and the comment being edited ("commentid"). The host is a CollapsingActivity or a
 * ReminderActivity: it holds the post id, and while one of its comments is being edited, the
 * edit flag and the comment's original time. An edit overwrites that comment and keeps its time;
 * otherwise a new comment is added.
 */
public class CommentDialog extends DialogFragment {
    EditText commentText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen theme must be set in onCreate, before the dialog's window is created.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_comment, container, false);
        commentText = root.findViewById(R.id.comment);
        ImageView send = root.findViewById(R.id.send);
        if (getArguments() != null && getArguments().getString("comment") != null) {
            commentText.setText(getArguments().getString("comment"));
            // Puts the cursor after the restored text so typing continues at its end.
            commentText.setSelection(commentText.getText().length());
        }
        root.findViewById(R.id.cross).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commentText.getText().toString().isEmpty()) {
                    Toast.makeText(getActivity(), "Comment cannot be empty", Toast.LENGTH_SHORT).show();
                } else {
                    saveComment(commentText.getText().toString());
                    dismiss();
                }
            }
        });
        return root;
    }

    private void saveComment(String text) {
        String postId;
        boolean edit;
        Long commenttime;
        // Any host that is not a CollapsingActivity is treated as a ReminderActivity.
        if (getActivity() instanceof CollapsingActivity) {
            CollapsingActivity host = (CollapsingActivity) getActivity();
            postId = host.postId;
            edit = host.edit;
            commenttime = host.commenttime;
            // Clearing the flag here makes the host's next comment a new one unless it sets edit
            // again.
            host.edit = false;
        } else {
            ReminderActivity host = (ReminderActivity) getActivity();
            postId = host.postId;
            edit = host.edit;
            commenttime = host.commenttime;
            host.edit = false;
        }
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
        CommentModel commentModel = new CommentModel();
        commentModel.setComment(text);
        commentModel.setUserName(sharedPreferences.getString("fullname", " "));
        commentModel.setUserId(sharedPreferences.getString("userid", "null"));
        commentModel.setPostId(postId);
        Calendar calendar = Calendar.getInstance();
        // Calendar.HOUR runs 0..11, so noon and midnight read 0 and are shown as 12. At 12:05 pm
        // HOUR is 0 and the text becomes "12:05 pm"; at 3:07 am it is "3:07 am".
        int hourofdaay = calendar.get(Calendar.HOUR);
        if (hourofdaay == 0) {
            hourofdaay = 12;
        }
        commentModel.setTime(hourofdaay + ":" + String.format("%02d", calendar.get(Calendar.MINUTE)) + (calendar.get(Calendar.AM_PM) == Calendar.AM ? " am" : " pm"));
        Date date = Calendar.getInstance(Locale.US).getTime();
        // Day, abbreviated month and four-digit year, in the device's default locale.
        commentModel.setDate(new SimpleDateFormat("dd-MMM-yyyy").format(date));
        commentModel.setTimeInMills(System.currentTimeMillis());
        // The links found in the text are stored with the comment; the two lists after it start
        // empty.
        commentModel.setUrls((ArrayList<String>) CollapsingActivity.extractUrls(text));
        commentModel.setMetaImageURls(new ArrayList<>());
        commentModel.setWebsiteTitles(new ArrayList<>());
        String commentid = getArguments() != null ? getArguments().getString("commentid") : null;
        // An overwrite needs both the host's edit flag and a non-empty "commentid" argument;
        // otherwise a new document with a generated id is added.
        if (edit && commentid != null && !commentid.isEmpty()) {
            // All three time fields are rebuilt from the original commenttime, so the edited
            // comment shows when it was first written rather than now.
            commentModel.setTimeInMills(commenttime);
            calendar.setTimeInMillis(commenttime);
            hourofdaay = calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR);
            commentModel.setTime(hourofdaay + ":" + String.format("%02d", calendar.get(Calendar.MINUTE)) + (calendar.get(Calendar.AM_PM) == Calendar.AM ? " am" : " pm"));
            commentModel.setDate(new SimpleDateFormat("dd-MMM-yyyy").format(calendar.getTime()));
            // set replaces the whole document with this id, so every field is written again from
            // the model.
            FirebaseFirestore.getInstance().collection("comment_database").document(commentid).set(commentModel);
        } else {
            FirebaseFirestore.getInstance().collection("comment_database").add(commentModel);
        }
    }
}
