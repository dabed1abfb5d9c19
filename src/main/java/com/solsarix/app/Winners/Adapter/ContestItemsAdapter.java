/*
 * Shows one row per TemplateModel, displaying its name. Tapping a row opens ContestWinnersActivity
 * and passes the model's id as "questionSetId", which that activity uses to choose which vote
 * collection to list.
 */
package com.solsarix.app.Winners.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.solsarix.app.R;
import com.solsarix.app.VideoModule.Models.TemplateModel;
import com.solsarix.app.Winners.ContestWinnersActivity;

import java.util.ArrayList;
import java.util.List;

public class ContestItemsAdapter extends RecyclerView.Adapter<ContestItemsAdapter.ViewHolder> {

    /**
     * The constructor replaces this empty list with the caller's own list reference, so the rows
     * follow that list.
     */
    private List<TemplateModel> templateModels = new ArrayList<>();
    private Context mContext;

    public ContestItemsAdapter(Context mContext, List<TemplateModel> templateModels) {
        this.mContext = mContext;
        this.templateModels = templateModels;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contest_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        holder.textViewContestName.setText(templateModels.get(position).getName());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent  intent = new Intent(mContext, ContestWinnersActivity.class);
                // The id is read at click time, using the position captured when the row was
                // bound.
                intent.putExtra("questionSetId",templateModels.get(position).getId());
                mContext.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {

        // The row count is the current size of the list passed in.
        return templateModels.size();
    }

    public  class ViewHolder extends RecyclerView.ViewHolder{

        TextView textViewContestName;
        CardView cardView;

        public ViewHolder(View itemView) {
            super(itemView);

            textViewContestName = itemView.findViewById(R.id.textViewContestName);
            cardView = itemView.findViewById(R.id.cardView);
        }
    }
}
