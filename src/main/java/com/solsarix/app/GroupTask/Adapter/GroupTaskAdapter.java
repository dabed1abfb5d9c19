// SCAFFOLD: the shape its callers need, no behaviour yet; its issue replaces it with the real class.
package com.solsarix.app.GroupTask.Adapter;

import android.app.Activity;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import com.solsarix.app.GroupTask.Model.GroupTaskModel;
import java.util.List;

public class GroupTaskAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public GroupTaskAdapter(Activity activity, List<String> postId, List<String> posts, List<Boolean> postedByAdmin, List<String> fileUrls, List<String> fileNames, GroupTaskModel groupTaskModel) {
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return 0;
    }
}
