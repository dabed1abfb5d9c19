/*
 * Binds each post's text, an admin label and an optional file row from parallel lists held by
 * reference. getItemCount uses postId's size, so every other list must be at least that long. The
 * download icon queues the file URL with the system DownloadManager into the public Downloads
 * folder. A tap elsewhere on the row starts GroupTaskCommentActivity with the post id and the
 * group model. The lists are not copied, so the owner's changes show after a notify call.
 */
package com.solsarix.app.GroupTask.Adapter;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solsarix.app.GroupTask.GroupTaskCommentActivity;
import com.solsarix.app.GroupTask.Model.GroupTaskModel;
import com.solsarix.app.R;

import java.util.List;

/**
 * The posts of a group task. postId, posts, postedByAdmin, fileUrls and fileNames are parallel
 * lists: index i of each is the same post. A tap on a row opens its comments.
 */
public class GroupTaskAdapter extends RecyclerView.Adapter<GroupTaskAdapter.ViewHolder> {

    private Activity mActivity;
    private List<String> postId, posts, fileUrls, fileNames;
    private List<Boolean> postedByAdmin;
    /**
     * Passed unchanged to every comments screen as the currGroupTaskModel extra.
     */
    private GroupTaskModel currGroupTaskModel;

    public GroupTaskAdapter(Activity mActivity, List<String> postId, List<String> posts, List<Boolean> postedByAdmin, List<String> fileUrls, List<String> fileNames, GroupTaskModel currGroupTaskModel) {
        this.mActivity = mActivity;
        this.postId = postId;
        this.posts = posts;
        this.postedByAdmin = postedByAdmin;
        this.fileUrls = fileUrls;
        this.fileNames = fileNames;
        this.currGroupTaskModel = currGroupTaskModel;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_task_post_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.postNameTextView.setText(posts.get(position));
        // Each post's Boolean decides the admin label; rows are recycled, so both VISIBLE and GONE
        // must be set.
        holder.adminTextView.setVisibility(postedByAdmin.get(position) ? View.VISIBLE : View.GONE);

        // A null URL and an empty URL both mean the post has no file.
        String fileUrl = fileUrls.get(position);
        if (fileUrl == null || fileUrl.equals("")) {
            // Hidden explicitly because a recycled row may still show an earlier post's file.
            holder.downloadFileRelLay.setVisibility(View.GONE);
        } else {
            holder.downloadFileRelLay.setVisibility(View.VISIBLE);
            holder.fileNameTextView.setText("File: " + fileNames.get(position));
            holder.downloadIcon.setOnClickListener(view -> {
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(fileUrl));
                // Slashes in the stored name become underscores, so the name cannot add folders
                // under Downloads; "a/b.pdf" is saved as "a_b.pdf".
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileNames.get(position).replace('/', '_'));
                // The system notification shows while the file downloads and stays after it
                // completes.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                DownloadManager downloadManager = (DownloadManager) mActivity.getSystemService(Context.DOWNLOAD_SERVICE);
                // enqueue returns at once; the download runs in the system service, and nothing
                // here tracks it.
                downloadManager.enqueue(request);
            });
        }

        // Set on each bind, replacing the listener left by the row's previous post.
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(mActivity, GroupTaskCommentActivity.class);
            intent.putExtra("currPostId", postId.get(position));
            intent.putExtra("currGroupTaskModel", currGroupTaskModel);
            mActivity.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return postId.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView postNameTextView, adminTextView, fileNameTextView;
        RelativeLayout downloadFileRelLay;
        ImageView downloadIcon;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            postNameTextView = itemView.findViewById(R.id.postNameTextView);
            adminTextView = itemView.findViewById(R.id.adminTextView);
            downloadFileRelLay = itemView.findViewById(R.id.downloadFileRelLay);
            fileNameTextView = itemView.findViewById(R.id.fileNameTextView);
            downloadIcon = itemView.findViewById(R.id.downloadIcon);
        }
    }
}
