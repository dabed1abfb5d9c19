// SCAFFOLD: the shape its callers need, no behaviour yet; its issue replaces it with the real class.
package com.solsarix.app.TagModule.Adapter;

import android.content.Context;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import com.solsarix.app.Models.ContactModel;
import com.solsarix.app.TagModule.interfaces.SomeOneClickListener;
import java.util.ArrayList;
import java.util.List;

public class SomeOneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public SomeOneAdapter(List<ContactModel> contacts, Context context, SomeOneClickListener listener, List<ContactModel> selected) {
    }

    public List<ContactModel> getSelected() {
        return new ArrayList<>();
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
