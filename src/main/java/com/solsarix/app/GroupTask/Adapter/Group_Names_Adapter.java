/*
 * Lists group names from mData and reports a tapped row's position to an ItemClickListener. The id
 * list is stored beside the names but plays no part in display or counting.
 */
package com.solsarix.app.GroupTask.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solsarix.app.R;

import java.util.List;

public class Group_Names_Adapter extends RecyclerView.Adapter<Group_Names_Adapter.ViewHolder> {

    private List<String> mData;
    private List<String> mData_ids;
    private LayoutInflater mInflater;
    public ItemClickListener mClickListener;

    public Group_Names_Adapter(Context context, List<String> data, List<String> data_ids, ItemClickListener mClickListener) {
        this.mInflater = LayoutInflater.from(context);
        this.mData_ids = data_ids;
        this.mData = data;
        this.mClickListener = mClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.group_name_layout_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.group_name_text.setText(mData.get(position));
        // This listener replaces the one the ViewHolder set in its constructor. Taps therefore
        // report the position captured at bind time, and mClickListener is read at click time
        // without a null check.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mClickListener.onItemClick(view, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count comes from the names alone; mData_ids is never consulted.
        return mData.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView text_groups;
        TextView group_name_text;

        ViewHolder(View itemView) {
            super(itemView);
            group_name_text = itemView.findViewById(R.id.group_name_text);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Only reached if the bind listener is not set, since onBindViewHolder overwrites this
            // one.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    /**
     * position is a list index into mData. An out-of-range value throws.
     */
    String getItem(int position) {
        return mData.get(position);
    }

    /**
     * Since the bind listener reads the field at click time, a new listener takes effect on the
     * next tap without rebinding.
     */
    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }
}
