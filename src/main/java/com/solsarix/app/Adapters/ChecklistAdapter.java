/*
 * Shows editable, numbered checklist rows backed by either a List of ChecklistModel or a list of
 * String maps, depending on the constructor used. Exactly one backing list is non-null, and every
 * method chooses its source by checking list for null. Typing writes the text straight back into
 * the backing row. Delete taps go to the owning fragment through DeleteChecklistItem.
 */
package com.solsarix.app.Adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.solsarix.app.Fragments.TopicFormFragment;
import com.solsarix.app.Models.ChecklistModel;
import com.solsarix.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChecklistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<ChecklistModel> list;
    ArrayList<HashMap<String, String>> list1;
    DeleteChecklistItem deleteChecklistItem;
    Context context;
    String from = "";

    public ChecklistAdapter(Context context, List<ChecklistModel> my_Acc_list, Fragment fragment) {
        this.list = my_Acc_list;
        this.context = context;
        // The fragment must be a TopicFormFragment; any other fragment throws ClassCastException
        // here.
        this.deleteChecklistItem = (TopicFormFragment) fragment;
    }

    /**
     * list stays null, so this adapter reads and writes the "title" entry of each map in list1.
     */
    public ChecklistAdapter(Context context, ArrayList<HashMap<String, String>> my_Acc_list1, Fragment fragment, String from) {

        this.context = context;
        this.deleteChecklistItem = (TopicFormFragment) fragment;
        this.list1 = my_Acc_list1;
        this.from = from;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.checklistslideradapter, parent, false);
        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, int position) {
        final ViewHolder viewHolder = (ViewHolder) holder1;
        // The old watcher is removed first. Otherwise setText below would fire it, and each rebind
        // would stack one more watcher on the same EditText.
        if (viewHolder.watcher != null) {
            viewHolder.title.removeTextChangedListener(viewHolder.watcher);
        }
        // Rows given as the stored maps read and write their "title" entry.
        viewHolder.title.setText(list != null ? list.get(position).getTitle() : list1.get(position).get("title"));
        // Row numbers shown to the user start at 1.
        int count = position + 1;
        viewHolder.position.setText(count + "");
        viewHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the holder's current adapter position: rows below a deleted one are not
                // bound again, so the position captured at bind time goes stale.
                if (viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION)
                    deleteChecklistItem.ondelete(viewHolder.getAdapterPosition());
            }
        });
        // Empty text is never written back, so the stored title keeps its last non-empty value.
        // Example: erasing "Milk" one letter at a time stores "Mil", "Mi" and then "M"; the final
        // empty text is ignored, so "M" remains.
        viewHolder.watcher = new TextWatcher() {

            public void afterTextChanged(Editable s) {
                if (viewHolder.title.getText().length() != 0 && viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    if (list != null) list.get(viewHolder.getAdapterPosition()).setTitle(viewHolder.title.getText().toString());
                    else list1.get(viewHolder.getAdapterPosition()).put("title", viewHolder.title.getText().toString());
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };
        viewHolder.title.addTextChangedListener(viewHolder.watcher);

    }


    @Override
    public int getItemCount() {
        // A null list means the map-backed constructor was used.
        return list != null ? list.size() : list1.size();
    }

    /**
     * Implemented by TopicFormFragment. ondelete receives the row's current adapter position;
     * onEdit is not called from this adapter.
     */
    public interface DeleteChecklistItem {
        void ondelete(int pos);

        void onEdit(int pos, String type);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        EditText title;
        LinearLayout ll;
        ImageView addlist;
        TextView position;
        ImageView delete;
        /**
         * Kept on the holder so the next bind can detach it.
         */
        TextWatcher watcher;

        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            delete = itemView.findViewById(R.id.delete);
            position = itemView.findViewById(R.id.position);

        }
    }
}
