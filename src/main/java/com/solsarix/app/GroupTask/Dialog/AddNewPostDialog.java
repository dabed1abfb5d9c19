/*
 * Writes one post to Firestore, uploading the picked file first when there is one. Opening the
 * dialog clears GroupTaskActivity's shared file fields, and the add-file chooser is started from
 * the host activity, which receives the result. On send, the file, if any, goes to Firebase
 * Storage, its download URL is fetched, and addPost writes the post. Success clears the file
 * fields again and closes the dialog; any failure keeps it open.
 */
package com.solsarix.app.GroupTask.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.solsarix.app.GroupTask.GroupTaskActivity;
import com.solsarix.app.GroupTask.Model.GroupTaskModel;
import com.solsarix.app.R;

import java.util.HashMap;
import java.util.Map;

/**
 * An admin's new post in a group task, optionally with a file. The file is picked through the
 * activity (request code 71), whose onActivityResult fills GroupTaskActivity's static filePath and
 * fileName and shows the name in fileNameTextView. The post goes to groups_data/{gid}/posts.
 */
public class AddNewPostDialog extends Dialog {
    private static final String TAG = "AddPostDilog";

    /**
     * Static and replaced in onCreate by each new dialog's view, so it holds the latest dialog's
     * view.
     */
    public static TextView fileNameTextView;

    Activity mActivity;
    Context mContext;
    SharedPreferences prefs;
    String userid;
    EditText postNameEditText;
    MaterialButton addFileBtn, addPostBtn;
    ImageView imageViewCloseButton;

    GroupTaskModel currGroupTaskModel;

    /**
     * The activity must be the one whose onActivityResult handles request code 71, since the
     * chooser is started from it and not from the dialog.
     */
    public AddNewPostDialog(Activity activity, Context context, GroupTaskModel currGroupTaskModel) {
        super(context);
        mActivity = activity;
        mContext = context;
        this.currGroupTaskModel = currGroupTaskModel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_new_post_dialog);
        prefs = mContext.getSharedPreferences("login", Context.MODE_PRIVATE);
        userid = prefs.getString("userid", "");

        postNameEditText = findViewById(R.id.postNameEditText);
        addFileBtn = findViewById(R.id.addFileBtn);
        addPostBtn = findViewById(R.id.addPostBtn);
        imageViewCloseButton = findViewById(R.id.imageViewCloseButton);
        fileNameTextView = findViewById(R.id.fileNameTextView);

        // A new post starts without a file.
        GroupTaskActivity.filePath = Uri.EMPTY;
        GroupTaskActivity.fileName = "";
        GroupTaskActivity.absFilePath = "";

        imageViewCloseButton.setOnClickListener(v -> dismiss());

        addFileBtn.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setType("*/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            mActivity.startActivityForResult(Intent.createChooser(intent, "Select File"), 71);
        });

        addPostBtn.setOnClickListener(v -> {
            // The text is not trimmed, so a post of only spaces is accepted.
            String postName = postNameEditText.getText().toString();
            if (postName.isEmpty()) {
                Toast.makeText(mContext, "Write a post first", Toast.LENGTH_SHORT).show();
                return;
            }
            // A touch outside cannot close it; every path below dismisses it.
            ProgressDialog pd = new ProgressDialog(mContext);
            pd.setMessage("Please wait...");
            pd.setCanceledOnTouchOutside(false);
            pd.show();

            if (GroupTaskActivity.filePath.equals(Uri.EMPTY)) {
                addPost(postName, "", "", pd);
            } else {
                // The name is read now, before the upload, so the post keeps the name of the file
                // being sent.
                String fileName = GroupTaskActivity.fileName;
                // The object name under a fixed folder is the user id plus the current millis, so
                // each upload gets its own path; the picked file name lives only in the post.
                final StorageReference ref = FirebaseStorage.getInstance().getReference()
                        .child("0000001GroupTask/" + userid + System.currentTimeMillis());
                // continueWithTask chains the URL lookup after the upload. Rethrowing a failed
                // upload's exception makes the final task fail, so one listener handles both
                // steps.
                ref.putFile(GroupTaskActivity.filePath).continueWithTask(task -> {
                    if (!task.isSuccessful()) {
                        throw task.getException();
                    }
                    return ref.getDownloadUrl();
                }).addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        addPost(postName, task.getResult().toString(), fileName, pd);
                    } else {
                        Log.e(TAG, "onComplete: ", task.getException());
                        pd.dismiss();
                        Toast.makeText(mContext, "Unable to upload File", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Without a file, file_url and file_name are empty strings, which GroupTaskAdapter treats as
     * no file.
     */
    private void addPost(String postName, String fileUrl, String fileName, ProgressDialog pd) {
        Map<String, Object> post = new HashMap<>();
        post.put("post_name", postName);
        post.put("posted_by", userid);
        post.put("file_url", fileUrl);
        post.put("file_name", fileName);
        post.put("timeInMills", System.currentTimeMillis());
        // add() lets Firestore pick the post id; the group id comes from the model given at
        // construction.
        FirebaseFirestore.getInstance().collection("groups_data").document(currGroupTaskModel.getId())
                .collection("posts").add(post)
                .addOnSuccessListener(documentReference -> {
                    pd.dismiss();
                    // Cleared again after a successful write, so the next send starts with no
                    // file.
                    GroupTaskActivity.filePath = Uri.EMPTY;
                    GroupTaskActivity.fileName = "";
                    GroupTaskActivity.absFilePath = "";
                    Toast.makeText(mContext, "Post added successfully", Toast.LENGTH_SHORT).show();
                    dismiss();
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // On failure the dialog stays open with its text and picked file kept, so
                        // the user can send again.
                        pd.dismiss();
                        Log.e(TAG, "onFailure: ", e);
                        Toast.makeText(mContext, "Oops... Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
