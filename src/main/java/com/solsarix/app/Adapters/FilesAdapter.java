/*
 * Shows folders and files in one list, with all folders first. The first foldersize positions hold
 * folder DocumentSnapshots and are labelled by document id. Each later position is a file whose
 * details come from filedetails at the position minus foldersize. Taps on either kind go to the
 * OnItemClickListener, which must be set before the first tap. Callers must fill items with
 * folders first, then files, and give foldersize as the number of folders.
 */
package com.solsarix.app.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.solsarix.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FilesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_FILE = 0;
    private static final  int  VIEW_TYPE_FOLDER =1 ;
    List<Object>  items ;
    Context context;
    /**
     * Number of leading folder rows; it is also the offset subtracted to reach a file's index in
     * filedetails.
     */
    int foldersize;
    OnItemClickListener onItemClickListener;
    /**
     * One map per file row, read with the keys "size", "name" and "type".
     */
    private ArrayList<HashMap<String,String>> filedetails;




    public FilesAdapter(Context context, ArrayList<Object> items, int size, ArrayList<HashMap<String,String>> filedetails) {
        this.items =items;
        this.context = context;
        this.filedetails=filedetails;
        this.foldersize =size;
    }
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }



    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // The view type decides between the folder layout and the file layout.
        if(viewType==VIEW_TYPE_FOLDER){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.folderadapter, parent, false);

            return new FolderViewHolder(view);
        }
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fileadapter, parent, false);

        return new ViewHolder(view);
    }

    @SuppressLint("NewApi")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder h, int position) {

        if(h.getItemViewType()==VIEW_TYPE_FOLDER){
            FolderViewHolder holder = (FolderViewHolder) h;
            // The cast assumes every position below foldersize holds a DocumentSnapshot.
            DocumentSnapshot documentSnapshot = (DocumentSnapshot) items.get(position);
            // A folder whose id is "111111" is shown as "Default"; any other folder shows its raw
            // id.
            if(documentSnapshot.getId().equals("111111")){
                holder.type.setText("Default");
            }
            else{
                holder.type.setText(documentSnapshot.getId());
            }
        }
        else{
            ViewHolder holder = (ViewHolder) h;

            // File rows index filedetails by offset; with foldersize 2, position 5 reads
            // filedetails[3].
            holder.size.setText(filedetails.get(position-foldersize).get("size"));


            holder.name.setText(filedetails.get(position-foldersize).get("name"));


            holder.type.setText(filedetails.get(position-foldersize).get("type"));
        }




    }

    @Override
    public int getItemCount() {
        // Counts every entry in items, so filedetails needs items.size() minus foldersize entries.
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With foldersize 2, positions 0 and 1 are folders and 2 onward are files.
        if(position<foldersize){
            return VIEW_TYPE_FOLDER;
        }
        else{
            return VIEW_TYPE_FILE;
        }


    }

    public interface OnItemClickListener{

        /**
         * Receives the raw item at the tapped position together with its detail map.
         */
        void onFileClickListener(Object documentSnapshot, HashMap<String,String> filedetails);
        /**
         * Receives the folder's item from items.
         */
        void onFolderClickListener(Object documentSnapshot);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView type;
        TextView size;
        TextView name;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            type = itemView.findViewById(R.id.type);
            size = itemView.findViewById(R.id.filesize);
            name =itemView.findViewById(R.id.filename);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                            // Reads the position again at click time and applies the same
                            // foldersize offset used when binding.
                            onItemClickListener.onFileClickListener(items.get(getAdapterPosition()),filedetails.get(getAdapterPosition()-foldersize));


                }
            });
        }
    }
    public class FolderViewHolder extends RecyclerView.ViewHolder {
        TextView type;

        public FolderViewHolder(@NonNull View itemView) {
            super(itemView);

            type = itemView.findViewById(R.id.type);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // Folder taps pass only the item; folders have no detail map.
                    onItemClickListener.onFolderClickListener(items.get(getAdapterPosition()));


                }
            });
        }
    }
}
