// SCAFFOLD: the shape its callers need, no behaviour yet; its issue replaces it with the real class.
package com.solsarix.app.VideoModule.Fragments;

import androidx.fragment.app.Fragment;
import com.solsarix.app.VideoModule.Models.QuestionsModel;

public class QuestionsFragment extends Fragment {
    public interface OnDialogStateChangedListener {
        void onStart(QuestionsModel questionsModel);

        void onDismiss();
    }

    public QuestionsFragment(int assetresourceId) {
    }

    public void setDialogStateListener(OnDialogStateChangedListener listener) {
    }
}
