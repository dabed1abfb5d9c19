package com.solsarix.app.VideoModule.Fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.solsarix.app.R;
import com.solsarix.app.Services.DownloadService;
import com.solsarix.app.Services.QuestionVideoCreationService;
import com.solsarix.app.VideoModule.Models.QuestionsModel;
import com.solsarix.app.VideoModule.Models.TemplateModel;

/**
 * Shows one question ("question", of the set "template") on a background drawable for three
 * seconds, or until tapped, then removes itself. Meanwhile the question's clip of the same length
 * is made from that text and background, or downloaded when the question has its own video.
 */
public class QuestionsFragment extends Fragment {

    public interface OnDialogStateChangedListener {
        void onStart(QuestionsModel questionsModel);

        void onDismiss();
    }

    private static final long SHOW_MILLIS = 3000;

    private int assetresourceId;
    private OnDialogStateChangedListener dialogStateListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable close = this::close;

    public QuestionsFragment() {
    }

    public QuestionsFragment(int assetresourceId) {
        this.assetresourceId = assetresourceId;
    }

    public void setDialogStateListener(OnDialogStateChangedListener listener) {
        dialogStateListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_questions, container, false);
        // A question rebuilt after its screen was recreated has lost its background and its
        // listener, and the screen asks its questions again, so it closes.
        if (savedInstanceState != null) {
            close();
            return view;
        }
        QuestionsModel questionsModel = (QuestionsModel) getArguments().getSerializable("question");
        TemplateModel templateModel = (TemplateModel) getArguments().getSerializable("template");
        if (assetresourceId != 0) {
            view.setBackgroundResource(assetresourceId);
        }
        TextView question = view.findViewById(R.id.question);
        question.setText(questionsModel.getQuestion());
        view.setOnClickListener(v -> close());
        makeClip(questionsModel, templateModel);
        if (dialogStateListener != null) {
            dialogStateListener.onStart(questionsModel);
        }
        handler.postDelayed(close, SHOW_MILLIS);
        return view;
    }

    private void makeClip(QuestionsModel questionsModel, TemplateModel templateModel) {
        Context context = requireContext();
        Intent intent;
        if (!TextUtils.isEmpty(questionsModel.getVideourl())) {
            intent = new Intent(context, DownloadService.class);
        } else if (assetresourceId != 0) {
            intent = new Intent(context, QuestionVideoCreationService.class);
            intent.putExtra("id", String.valueOf(assetresourceId));
        } else {
            return;
        }
        intent.putExtra("template", templateModel);
        intent.putExtra("question", questionsModel);
        context.startService(intent);
    }

    private void close() {
        handler.removeCallbacks(close);
        if (isAdded()) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
        OnDialogStateChangedListener listener = dialogStateListener;
        dialogStateListener = null;
        if (listener != null) {
            listener.onDismiss();
        }
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacks(close);
        super.onDestroyView();
    }
}
