/*
 * Shows the comments of one group post in a RecyclerView. Each row holds the comment, an admin
 * reply line, an optional download link and a text box. The user id is read from the "login"
 * preferences when a holder is created. That id decides, per row, whether sent text is appended to
 * the reply (group admins) or replaces the comment message (others). Sending writes the whole
 * comment model to groups_data/{group}/posts/{post}/comments/{id}, where the id sits at the same
 * index in commentId as the model does in groupCommentModels, so the two lists must stay aligned.
 */
package com.solsarix.app.GroupTask.Adapter;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.solsarix.app.GroupTask.Model.GroupCommentModel;
import com.solsarix.app.GroupTask.Model.GroupTaskModel;
import com.solsarix.app.R;

import java.util.ArrayList;

public class GroupTaskCommentAdapter extends RecyclerView.Adapter<GroupTaskCommentAdapter.ViewHolder>{
    private static final String TAG = "GrpTskCommAdap";

    private ArrayList<GroupCommentModel> groupCommentModels = new ArrayList<>();
    /**
     * Document ids parallel to groupCommentModels. The row count comes from this list, so
     * groupCommentModels needs at least as many entries or binding throws.
     */
    private ArrayList<String> commentId = new ArrayList<>();
    Activity mActivity;
    SharedPreferences prefs;
    private String userid;
    private GroupTaskModel currGroupTaskModel;
    private String currPostId;

    /**
     * Both lists are kept by reference, so edits made on send change the caller's model objects
     * too.
     */
    public GroupTaskCommentAdapter(Activity mActivity, GroupTaskModel currGroupTaskModel, ArrayList<GroupCommentModel> groupCommentModels, ArrayList<String> commentId, String currPostId) {
        this.mActivity = mActivity;
        this.currGroupTaskModel = currGroupTaskModel;
        this.groupCommentModels = groupCommentModels;
        this.commentId = commentId;
        this.currPostId = currPostId;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_task_comment_item, parent, false);
        ViewHolder holder = new ViewHolder(view);

        // userid is only set here, so it is filled in before any bind, and every row uses the same
        // value.
        prefs = mActivity.getSharedPreferences("login", Context.MODE_PRIVATE);
        userid = prefs.getString("userid", "");

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Admins see the input box with a "Reply..." hint. For other users the box is GONE,
        // although the hint is still set.
        if (currGroupTaskModel.getAdmin().contains(userid)){
            holder.editTextAddComment.setHint("Reply...");
            holder.commentBoxRelLay.setVisibility(View.VISIBLE);
        }else {
            holder.editTextAddComment.setHint("Update comment...");
            holder.commentBoxRelLay.setVisibility(View.GONE);
        }

        holder.addFileAdminBtn.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setType("*/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // Request code 71 only tags the chooser; the picked file comes back to the activity's
            // result handler, not to this adapter.
            mActivity.startActivityForResult(Intent.createChooser(intent, "Select File"), 71);
        });

        // Both a null and an empty file_url hide the download row.
        if (groupCommentModels.get(position).getFile_url() == null){
            holder.downloadFileRelLay.setVisibility(View.GONE);
        }else {
            if (groupCommentModels.get(position).getFile_url().equals("")){
                holder.downloadFileRelLay.setVisibility(View.GONE);
            }else {
                holder.downloadFileRelLay.setVisibility(View.VISIBLE);
                holder.fileNameTextView.setText("File: "+groupCommentModels.get(position).getFile_name());

                // The click uses the position captured at bind time, and the file is saved under
                // the public Downloads folder with its name passed through downloadFileName.
                holder.downloadIcon.setOnClickListener(view -> {
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(groupCommentModels.get(position).getFile_url()));
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,downloadFileName(groupCommentModels.get(position).getFile_name()));
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    request.allowScanningByMediaScanner();
                    DownloadManager downloadManager = (DownloadManager) mActivity.getSystemService(Context.DOWNLOAD_SERVICE);
                    downloadManager.enqueue(request);
                });
            }
        }

        StringBuilder commentAndReply = new StringBuilder(groupCommentModels.get(position).getUser_name()+": "+groupCommentModels.get(position).getComment_msg());
        if (!groupCommentModels.get(position).getComment_reply().equals("")){
            commentAndReply.append("\nAdmin: ").append(groupCommentModels.get(position).getComment_reply());
        }

        // The reply line is always shown with its "Admin: " prefix, even when the reply is empty.
        holder.textViewComment.setText(groupCommentModels.get(position).getUser_name()+": "+groupCommentModels.get(position).getComment_msg()+"\n");
        holder.textViewReply.setText("Admin: "+groupCommentModels.get(position).getComment_reply());

        holder.imageViewSend.setOnClickListener(v -> {
            String currUserComment = holder.editTextAddComment.getText().toString();

            // The box is cleared before the empty check, so an empty send only shows the toast.
            holder.editTextAddComment.setText("");

            if (currUserComment.isEmpty()){
                Toast.makeText(mActivity, "Write a comment first", Toast.LENGTH_SHORT).show();
            }else {
                ProgressDialog pd = new ProgressDialog(mActivity);
                pd.setMessage("Please Wait...");
                pd.setCanceledOnTouchOutside(false);
                pd.show();

                DocumentReference docRef = FirebaseFirestore.getInstance().collection("groups_data")
                        .document(currGroupTaskModel.getId()).collection("posts")
                        .document(currPostId).collection("comments").document(commentId.get(position));

                // changedModel is the same object held in the list. The old reply and message are
                // kept so onFailure can restore them.
                GroupCommentModel changedModel = groupCommentModels.get(position);
                String oldReply = changedModel.getComment_reply();
                String oldMsg = changedModel.getComment_msg();
                if (currGroupTaskModel.getAdmin().contains(userid)){
                    // Admin replies accumulate one per line: an existing reply "ok\n" plus "done"
                    // becomes "ok\ndone\n".
                    groupCommentModels.get(position).setComment_reply(groupCommentModels.get(position).getComment_reply()+currUserComment+"\n");
                }else {
                    groupCommentModels.get(position).setComment_msg(currUserComment);
                }

                // The local model is changed before the write and set() overwrites the whole
                // document with it. On failure the change is undone in the model and the row is
                // not redrawn.
                docRef.set(groupCommentModels.get(position)).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        pd.dismiss();
                        Log.d(TAG, "onSuccess: Comment added");
                        // A recycled holder may show another row by the time the write finishes,
                        // so it is only redrawn if it still shows this position.
                        if (holder.getAdapterPosition() == position) {
                            holder.textViewComment.setText(groupCommentModels.get(position).getUser_name()+": "+groupCommentModels.get(position).getComment_msg()+"\n");
                            holder.textViewReply.setText("Admin: "+groupCommentModels.get(position).getComment_reply());
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        pd.dismiss();
                        Log.e(TAG, "onFailure: ", e);
                        changedModel.setComment_reply(oldReply);
                        changedModel.setComment_msg(oldMsg);
                        Toast.makeText(mActivity, "Oops... Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Turns a stored file name into one flat name for the Downloads folder. Slashes and
     * backslashes become underscores, so "a/b.pdf" gives "a_b.pdf", and the names "." and ".."
     * become "_" and "__". A null name returns null.
     */
    private static String downloadFileName(String name) {
        if (name == null) {
            return null;
        }
        String fileName = name.replace('/', '_').replace('\\', '_');
        if (fileName.equals(".") || fileName.equals("..")) {
            fileName = fileName.replace('.', '_');
        }
        return fileName;
    }

    @Override
    public int getItemCount() {
        return commentId.size();
    }

    /**
     * Looks up the row's views once per inflated layout so binding does not search the tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView textViewComment, textViewReply;
        EditText editTextAddComment;
        ImageView imageViewSend;
        RelativeLayout commentBoxRelLay, downloadFileRelLay, downloadFileAdminRelLay;
        TextView fileNameTextView, fileNameAdminTextView;
        ImageView downloadIcon, downloadAdminIcon;
        MaterialButton addFileAdminBtn;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            textViewComment = itemView.findViewById(R.id.textViewComment);
            textViewReply = itemView.findViewById(R.id.textViewReply);
            editTextAddComment = itemView.findViewById(R.id.editTextAddComment);
            imageViewSend = itemView.findViewById(R.id.imageViewSend);
            commentBoxRelLay = itemView.findViewById(R.id.commentBoxRelLay);
            downloadFileRelLay = itemView.findViewById(R.id.downloadFileRelLay);
            fileNameTextView = itemView.findViewById(R.id.fileNameTextView);
            downloadIcon = itemView.findViewById(R.id.downloadIcon);
            downloadFileAdminRelLay = itemView.findViewById(R.id.downloadFileAdminRelLay);
            fileNameAdminTextView = itemView.findViewById(R.id.fileNameAdminTextView);
            downloadAdminIcon = itemView.findViewById(R.id.downloadAdminIcon);
            addFileAdminBtn = itemView.findViewById(R.id.addFileAdminBtn);
        }
    }
}
