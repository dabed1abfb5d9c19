/*
 * Shows the comments on one post of a group task and lets the signed-in user add a comment,
 * optionally with one attached file that is uploaded to Firebase Storage before the comment is
 * written to Firestore. onCreate reads the user id from the "login" preferences and the post id
 * and group model from the launching intent. It then branches on whether the group's admin value
 * contains that user id: admins see every comment on the post, others see only their own, and the
 * hint and an extra layout change to match. A file picked through the chooser is resolved in
 * onActivityResult into fields that the send button reads and resets after a successful write. The
 * live comment listener starts in onCreate and is removed in onDestroy.
 */
package com.solsarix.app.GroupTask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.solsarix.app.GroupTask.Adapter.GroupTaskCommentAdapter;
import com.solsarix.app.GroupTask.Model.GroupCommentModel;
import com.solsarix.app.GroupTask.Model.GroupTaskModel;
import com.solsarix.app.GroupTask.utilFles.RealPathUtil;
import com.solsarix.app.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class GroupTaskCommentActivity extends AppCompatActivity {

    private static final String TAG = "GrpTskCommAct";

    private Activity mActivity;
    private Toolbar toolbar;
    private TextView textViewComment, textViewReply;
    MaterialButton addFileBtn;

    TextView demoText;
    private TextView fileNameTextView;
    private ImageView imageViewSend;
    private EditText editTextAddComment;
    private RecyclerView commentRecycler;

    SharedPreferences prefs;
    private String userid;
    private GroupTaskModel currGroupTaskModel;
    private String currPostId;
    /**
     * Parallel to commentId: index i here is the comment whose Firestore document id is commentId
     * at index i. Both lists are cleared and refilled from the full snapshot on each listener
     * event, then handed to a new adapter.
     */
    private ArrayList<GroupCommentModel> groupCommentModels = new ArrayList<>();
    private ArrayList<String> commentId = new ArrayList<>();
    /**
     * Kept as a field so the asynchronous upload callback can set the file name and download URL
     * on it after the upload finishes; each tap on send replaces it with a fresh model.
     */
    private GroupCommentModel newComment;
    private LinearLayout recommentNote, recyclerItemLinearLayout;

    /**
     * Attachment state shared between onActivityResult and the send handler; filePath equal to
     * Uri.EMPTY means no file is attached, and every field returns to its empty value after a
     * comment is stored.
     */
    private String absFilePath = "";
    private Uri filePath = Uri.EMPTY;
    private String fileName = "", fileURL = "";
    /**
     * Set in onCreate for whichever query applies to the user, and removed in onDestroy.
     */
    private ListenerRegistration commentsListener;


    /**
     * Queries the content resolver with no projection and returns the DATA column of the first
     * row. A null cursor falls back to the Uri's own path; a missing column or an empty cursor
     * gives null, which sends the caller on to the next resolver.
     */
    private String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) return contentUri.getPath();
        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        String tempFilePath = (cursor.moveToFirst() && column_index >= 0) ? cursor.getString(column_index) : null;
        cursor.close();
        return tempFilePath;
    }

    /**
     * Same lookup, but any exception gives an empty string instead of null. In the resolution
     * chain this counts as no result, so "/file" is used next.
     */
    private String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            // Throws when the column is absent, and a null cursor fails on this call too; both
            // land in the catch and yield an empty string.
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } catch (Exception e) {
            Log.e(TAG, "getRealPathFromURI Exception : " + e.toString());
            return "";
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 71 is the request code the add-file button passes to the chooser. A cancelled pick is
        // ignored, so any file chosen earlier stays attached.
        if (requestCode == 71 && resultCode == Activity.RESULT_OK) {

            if (data == null || data.getData() == null) return;

            filePath = data.getData();
            // Resolvers are tried in order and the first non-null result wins. "/file" is used
            // only when none of them gives a path.
            if (RealPathUtil.getRealPath(mActivity, filePath) != null) {
                absFilePath = RealPathUtil.getRealPath(mActivity, filePath);
            } else if (getRealPathFromURI(filePath) != null) {
                absFilePath = getRealPathFromURI(filePath);
            } else if (!TextUtils.isEmpty(getRealPathFromURI(mActivity, filePath))) {
                absFilePath = getRealPathFromURI(mActivity, filePath);
            } else {
                absFilePath = "/file";
            }

            try {
                // Takes the text after the last slash, e.g.
                // "/storage/emulated/0/Download/report.pdf" gives "report.pdf"; a path with no
                // slash gives the whole string, because lastIndexOf returns -1 and the substring
                // starts at 0.
                fileName = absFilePath.substring(absFilePath.lastIndexOf("/") + 1);
            } catch (Exception e) {
                fileName = "file.demo";
            }
            // Only this name is shown and later saved on the comment; the upload itself reads the
            // content Uri in filePath, not absFilePath.
            fileNameTextView.setText("File: " + fileName);
            fileNameTextView.setVisibility(View.VISIBLE);
            Log.wtf("File name", filePath.toString());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_task_comment);
        mActivity = this;
        // The user id defaults to an empty string when no login has been saved in these
        // preferences.
        prefs = getSharedPreferences("login", MODE_PRIVATE);
        userid = prefs.getString("userid", "");

        demoText = findViewById(R.id.demoText);
        commentRecycler = findViewById(R.id.commentRecycler);
        toolbar = findViewById(R.id.toolbar);
        recyclerItemLinearLayout = findViewById(R.id.recyclerItemLinearLayout);
        addFileBtn = findViewById(R.id.addFileBtn);
        fileNameTextView = findViewById(R.id.fileNameTextView);
        textViewComment = findViewById(R.id.textViewComment);
        textViewReply = findViewById(R.id.textViewReply);
        imageViewSend = findViewById(R.id.imageViewSend);
        recommentNote = findViewById(R.id.recommentNote);
        editTextAddComment = findViewById(R.id.editTextAddComment);

        addFileBtn.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setType("*/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // The result comes back to onActivityResult under request code 71.
            mActivity.startActivityForResult(Intent.createChooser(intent,
                    "Select File"), 71);
        });


        // region Setting toolbar
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // endregion

        // region Showing group name and post id
        currPostId = getIntent().getStringExtra("currPostId");
        // Both extras must be present, because the group model is dereferenced directly on the
        // next line and again in the send handler and the listener queries.
        currGroupTaskModel = (GroupTaskModel) getIntent().getSerializableExtra("currGroupTaskModel");

        demoText.setText(currGroupTaskModel.getGroup_name() + "=" + currPostId);
        // endregion

        ProgressDialog pd = new ProgressDialog(mActivity);

        // Dismissed by the first event of the comment listener, whether that event carries data or
        // an error.
        pd.setMessage("Please wait...");
        pd.setCanceledOnTouchOutside(false);
        pd.show();

        // Admins reply to comments and have the extra layout hidden; everyone else adds new
        // comments and sees it.
        if (currGroupTaskModel.getAdmin().contains(userid)) {
            editTextAddComment.setHint("Reply...");
            recyclerItemLinearLayout.setVisibility(View.GONE);
        } else {
            editTextAddComment.setHint("Add a comment...");
            recyclerItemLinearLayout.setVisibility(View.VISIBLE);
        }


        // region Adding comment
        imageViewSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is read and the field cleared before any check, so input is gone from
                // the box even when it is rejected below.
                String comment = editTextAddComment.getText().toString();
                editTextAddComment.setText("");
                // Only the presence of a Firebase user is checked; the id stored on the comment
                // comes from preferences, not from the auth user.
                if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                    // Same groups_data/{group}/posts/{post}/comments collection that the listeners
                    // below read, so a stored comment shows up through the live snapshot.
                    CollectionReference mDocRefToAddComment = FirebaseFirestore.getInstance()
                            .collection("groups_data")
                            .document(currGroupTaskModel.getId())
                            .collection("posts")
                            .document(currPostId)
                            .collection("comments");

                    newComment = new GroupCommentModel();
                    newComment.setComment_msg(comment);
                    newComment.setComment_reply("");
                    // Client time at send; the listeners order comments by this field, newest
                    // first.
                    newComment.setTimestamp(Timestamp.now());
                    newComment.setUser_id(userid);
                    newComment.setUser_name(prefs.getString("fullname", "User"));

                    final ProgressDialog dialog = new ProgressDialog(mActivity);
                    dialog.setMessage("Please wait...");
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();

                    // A comment needs text even when a file is attached; in that case the
                    // attachment fields stay set for the next try.
                    if (comment.isEmpty()) {
                        Toast.makeText(mActivity, "Write a comment first", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    } else if (!filePath.equals(Uri.EMPTY)) {
                        final StorageReference storageReference = FirebaseStorage.getInstance().getReference();
                        Calendar cal = Calendar.getInstance(Locale.US);
                        // Object name is the folder, then the user id, then the current millis
                        // with no separator or extension, e.g. user "u42" at millis 1234 gives
                        // "0000001GroupTask/u421234". The original file name is saved only on the
                        // comment.
                        final StorageReference ref = storageReference.child("0000001GroupTask/" + userid + cal.getTimeInMillis());
                        UploadTask uploadTask = ref.putFile(filePath);
                        // The continuation rethrows an upload failure so the complete listener
                        // sees a failed task; on success it chains a request for the download URL,
                        // so the listener gets the URL, not the upload snapshot.
                        uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                            @Override
                            public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                                if (!task.isSuccessful()) {
                                    throw task.getException();
                                }

                                // Continue with the task to get the download URL
                                return ref.getDownloadUrl();
                            }
                        }).addOnCompleteListener(new OnCompleteListener<Uri>() {
                            @Override
                            public void onComplete(@NonNull Task<Uri> task) {
                                if (task.isSuccessful()) {
                                    Uri downloadUri = task.getResult();
                                    Log.wtf("URL", downloadUri.toString());
                                    fileURL = downloadUri.toString();
                                    // File name and URL are set only after both the upload and the
                                    // URL request succeed, so a failure at either step writes no
                                    // comment at all.
                                    newComment.setFile_name(fileName);
                                    newComment.setFile_url(fileURL);
                                    mDocRefToAddComment.add(newComment)
                                            .addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                                                @Override
                                                public void onSuccess(DocumentReference documentReference) {
                                                    dialog.dismiss();
                                                    Log.d(TAG, "onSuccess: Comment added");
                                                    editTextAddComment.setText("");
                                                    // Clearing the attachment makes the next send
                                                    // text-only unless another file is picked.
                                                    filePath = Uri.EMPTY;
                                                    fileName = "";
                                                    fileURL = "";
                                                    fileNameTextView.setText("");
                                                    fileNameTextView.setVisibility(View.GONE);
                                                    absFilePath = "";
                                                    editTextAddComment.setText("");
                                                }
                                            }).addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            dialog.dismiss();
                                            Log.e(TAG, "onFailure: ", e);
                                            Toast.makeText(mActivity, "Oops... Something went wrong", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } else {
                                    // Handle failures
                                    Log.e(TAG, "onComplete: ", task.getException());
                                    // After a failed upload the attachment fields are left set, so
                                    // sending again uploads the same file; the typed text was
                                    // already cleared.
                                    dialog.dismiss();
                                    Toast.makeText(mActivity, "Unable to upload File", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    } else {
                        // No attachment is stored as empty strings, not nulls.
                        newComment.setFile_name("");
                        newComment.setFile_url("");
                        mDocRefToAddComment.add(newComment)
                                .addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                                    @Override
                                    public void onSuccess(DocumentReference documentReference) {
                                        dialog.dismiss();
                                        Log.d(TAG, "onSuccess: Comment added");
                                        editTextAddComment.setText("");
                                        filePath = Uri.EMPTY;
                                        fileName = "";
                                        fileURL = "";
                                        fileNameTextView.setText("");
                                        fileNameTextView.setVisibility(View.GONE);
                                        absFilePath = "";
                                    }
                                }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                dialog.dismiss();
                                Log.e(TAG, "onFailure: ", e);
                                Toast.makeText(mActivity, "Oops... Something went wrong", Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                } else {
                    Toast.makeText(mActivity, "Please Logout and Log-in again", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // endregion

        // region Loading comments
        if (currGroupTaskModel.getAdmin().contains(userid)) {

            // Every comment on the post, newest first. The listener first fires with the current
            // results and then again on each change, rebuilding the whole list every time.
            commentsListener = FirebaseFirestore.getInstance()
                    .collection("groups_data")
                    .document(currGroupTaskModel.getId())
                    .collection("posts")
                    .document(currPostId)
                    .collection("comments")
                    .orderBy("timestamp", Query.Direction.DESCENDING)
                    .addSnapshotListener(new EventListener<QuerySnapshot>() {
                        @Override
                        public void onEvent(@Nullable QuerySnapshot value, @Nullable FirebaseFirestoreException error) {
                            // Runs on every event; after the first one the dialog is already
                            // dismissed.
                            pd.dismiss();
                            if (value == null) {
                                Log.e(TAG, "onEvent: ", error);
                                return;
                            }
                            // Unlike the non-admin branch, an empty snapshot also gets here and
                            // clears the list, so the adapter is given zero comments.
                            commentRecycler.setVisibility(View.VISIBLE);
                            groupCommentModels.clear();
                            commentId.clear();
                            for (QueryDocumentSnapshot snapshot : value) {
                                GroupCommentModel groupCommentModel = snapshot.toObject(GroupCommentModel.class);
                                groupCommentModels.add(groupCommentModel);
                                commentId.add(snapshot.getId());
                            }
                            // A new adapter and layout manager are built per event instead of
                            // notifying the old adapter of changes.
                            GroupTaskCommentAdapter adapter = new GroupTaskCommentAdapter(mActivity, currGroupTaskModel, groupCommentModels, commentId, currPostId);
                            commentRecycler.setAdapter(adapter);
                            commentRecycler.setLayoutManager(new LinearLayoutManager(mActivity));
                        }
                    });
        } else {

            // Same collection filtered to comments whose user_id equals the stored user id, so a
            // non-admin sees only their own comments.
            commentsListener = FirebaseFirestore.getInstance()
                    .collection("groups_data")
                    .document(currGroupTaskModel.getId())
                    .collection("posts")
                    .document(currPostId)
                    .collection("comments")
                    .orderBy("timestamp", Query.Direction.DESCENDING)
                    .whereEqualTo("user_id", userid)
                    .addSnapshotListener(new EventListener<QuerySnapshot>() {
                        @Override
                        public void onEvent(@Nullable QuerySnapshot value, @Nullable FirebaseFirestoreException error) {

                            pd.dismiss();
                            if (value == null) {
                                Log.e(TAG, "onEvent: ", error);
                                return;
                            }

                            // An empty result changes nothing: the lists, adapter and recycler
                            // keep whatever the previous event showed.
                            if(!value.isEmpty()) {
                                commentRecycler.setVisibility(View.VISIBLE);
                                groupCommentModels.clear();
                                commentId.clear();
                                for (QueryDocumentSnapshot snapshot : value) {
                                    GroupCommentModel groupCommentModel = snapshot.toObject(GroupCommentModel.class);
                                    groupCommentModels.add(groupCommentModel);
                                    commentId.add(snapshot.getId());
                                }
                                GroupTaskCommentAdapter adapter = new GroupTaskCommentAdapter(mActivity, currGroupTaskModel, groupCommentModels, commentId, currPostId);
                                commentRecycler.setAdapter(adapter);
                                commentRecycler.setLayoutManager(new LinearLayoutManager(mActivity));
                            }
                        }
                    });
        }

        // endregion
    }

    @Override
    protected void onDestroy() {
        // Stops snapshot events so no callback reaches this activity's views or lists after it is
        // destroyed; nulling the field makes a repeated call a no-op.
        if (commentsListener != null) {
            commentsListener.remove();
            commentsListener = null;
        }
        super.onDestroy();
    }
}
