/*
 * Lists question models as numbered rows and reports a tap on a row's record area to a listener
 * set through setOnQuestionSelectedListener. Binding writes the 1-based index and the question
 * text. The click handler in each view holder looks the model up by the holder's current adapter
 * position, so the listener gets whichever question the row shows at tap time.
 */
package com.solsarix.app.VideoModule.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solsarix.app.R;
import com.solsarix.app.VideoModule.Models.QuestionsModel;

import java.util.List;

public class QuestionsAdapter extends RecyclerView.Adapter<QuestionsAdapter.QuestionsViewHolder> {
    /**
     * Must be set through setOnQuestionSelectedListener before any row is tapped, since the click
     * handler calls it without a null check.
     */
    getSelectedQuestionData getSelectedQuestionData;
    private Context context;

    List<QuestionsModel> questionsModels;

    public interface getSelectedQuestionData {
        void selectedQuestion(QuestionsModel questionsModel);
    }

    public QuestionsAdapter(Context context, List<QuestionsModel> questionsModels) {
        this.questionsModels = questionsModels;
        this.context = context;
    }

    @Override
    public QuestionsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.questionsadapter, parent, false);
        return new QuestionsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(QuestionsViewHolder holder, int position) {
        // Numbering is position + 1, so the question at position 0 shows as "1. " followed by its
        // text.
        holder.question.setText((position + 1) + ". " + questionsModels.get(position).getQuestion());
    }

    @Override
    public int getItemCount() {
        return questionsModels.size();
    }

    class QuestionsViewHolder extends RecyclerView.ViewHolder {
        TextView question;
        ImageView questionimage;
        RelativeLayout recordrl;


        QuestionsViewHolder(View view) {
            super(view);
            question = view.findViewById(R.id.question);
            questionimage = view.findViewById(R.id.questionimage);
            // The listener is attached once per holder, not per bind, which is why it reads the
            // position at click time.
            recordrl = view.findViewById(R.id.recordrl);
            recordrl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // NO_POSITION is returned while the row is being removed or before layout has
                    // placed it; returning here keeps -1 from being used as a list index.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    getSelectedQuestionData.selectedQuestion(questionsModels.get(getAdapterPosition()));
                }
            });
        }
    }

    public void setOnQuestionSelectedListener(getSelectedQuestionData listener) {
        this.getSelectedQuestionData = listener;
    }
}
