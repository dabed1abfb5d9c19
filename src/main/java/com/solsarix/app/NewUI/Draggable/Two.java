package com.solsarix.app.NewUI.Draggable;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.solsarix.app.R;

/**
 * Bottom part of the sponsor panel: the sponsor's description.
 */
public class Two extends Fragment {

    Context context;
    String description;

    /**
     * For the framework, which rebuilds the panel's fragments this way after a rotation or a
     * process restore.
     */
    public Two() {
    }

    public Two(Context context, String description) {
        this.context = context;
        this.description = description;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_two, container, false);
        TextView description_text = view.findViewById(R.id.description_text);
        if (description != null) {
            description_text.setText(description);
        }
        return view;
    }
}
