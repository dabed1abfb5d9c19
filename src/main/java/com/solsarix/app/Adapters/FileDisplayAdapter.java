/*
 * Shows a list of attached files as rows, each with a name and an icon picked from the file's
 * type. What a tap does depends on the mode string `from`. In "dialog" mode a tap goes to the
 * listener. Otherwise, when there is more than one file, a tap opens a FilesDialog over the full
 * lists, and a single file is passed to the listener unless the mode is "feeds". The number of
 * rows comes from fileNames, while the row content comes from filesdetails at the same index, so
 * the two lists must line up.
 */
package com.solsarix.app.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.solsarix.app.Dialogs.FilesDialog;
import com.solsarix.app.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class FileDisplayAdapter extends RecyclerView.Adapter<FileDisplayAdapter.ViewHolder> {
   /**
    * Receives the tapped file's name and its detail map; it must be set through
    * setOnItemClickListener before any tap reaches a branch that forwards to it.
    */
   OnItemClickListener onItemClickListener;
    /**
     * Drives getItemCount and supplies the name handed to the listener; index i here must match
     * index i of filesdetails.
     */
    ArrayList<String> fileNames;
    Context context;
    DocumentSnapshot topicModel;
    /**
     * One map per row, read with the keys "name" and "type".
     */
    private ArrayList<HashMap<String,String>> filesdetails;
    /**
     * Mode string compared against "collapsing", "dialog" and "feeds"; any other value falls
     * through to the multi-file or listener path on tap.
     */
    private String from;
    /**
     * Handed whole to FilesDialog, together with allfilesdetails, when a tap lands on a list of
     * more than one file.
     */
    ArrayList<String> originallist;
    private ArrayList<HashMap<String,String>> allfilesdetails;

    /**
     * Keeps references to the caller's lists as given, so later changes the caller makes to them
     * show up here.
     */
    public FileDisplayAdapter(ArrayList<String> fileNames, Context context, DocumentSnapshot topicModel, ArrayList<HashMap<String, String>> filesdetails, String from, ArrayList<String> strings, ArrayList<HashMap<String, String>> allfilesdetails) {
        this.fileNames = fileNames;
        this.context = context;
        this.topicModel = topicModel;
        this.filesdetails = filesdetails;
        this.from = from;
        this.allfilesdetails=allfilesdetails;
        this.originallist=strings;
    }
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


    /**
     * Leaves originallist and allfilesdetails at their default null and stores filesdetails from a
     * raw list.
     */
    public FileDisplayAdapter(ArrayList<String> fileNames, Context context, Object topic, ArrayList filesdetails, String from) {
        this.fileNames = fileNames;
        this.context = context;
        this.topicModel = topicModel;
        this.filesdetails = filesdetails;
        this.from =from;
    }


    @NonNull
    @Override
    public FileDisplayAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // attachToRoot is false because the RecyclerView attaches the row itself.
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.filedisplayaapter, parent, false);

        return new ViewHolder(view);
    }

    @SuppressLint({"UseCompatLoadingForDrawables", "NewApi"})
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // "collapsing" mode sets white text and a generic file icon first; a recognised type
        // further down replaces that icon. In other modes the icon is left as it is unless the
        // type matches below.
        if(from.equals("collapsing")){
            holder.name.setTextColor(context.getResources().getColor(R.color.White));
            Drawable drawable = context.getResources().getDrawable(R.drawable.ic_file_interface_symbol);
            holder.filetype.setImageDrawable(drawable);
        }
        else{
            holder.name.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        }
        holder.name.setText(filesdetails.get(position).get("name"));

        // Matching is exact and case-sensitive, so "PDF" matches none of the branches and only
        // "pdf" gets the PDF icon.
        String type = filesdetails.get(position).get("type");
        // Both the old and the newer Office extension share one icon; for example "docx" shows
        // ic_doc.
        if (type.equals("doc") || type.equals("docx")) {
            Drawable iconDrawable = ContextCompat.getDrawable(context, R.drawable.ic_doc);
            holder.filetype.setImageDrawable(iconDrawable);
        } else if (type.equals("pdf")) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.ic_pdf);
            holder.filetype.setImageDrawable(drawable);
        } else if (type.equals("txt")) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.ic_txt);
            holder.filetype.setImageDrawable(drawable);
        } else if (type.equals("ppt")|| type.equals("pptx")) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.ic_ppt);
            holder.filetype.setImageDrawable(drawable);

        }
        else if (type.equals("zip")) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.ic_zip);
            holder.filetype.setImageDrawable(drawable);

        }
        else if (type.equals("xls")|| type.equals("xlsx")) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.ic_xls);
            holder.filetype.setImageDrawable(drawable);

        }




    }

    @Override
    public int getItemCount() {
        // The count comes from fileNames, so filesdetails needs at least as many entries for bind
        // and tap lookups to succeed.
        return fileNames.size();
    }

    public interface OnItemClickListener{

        /**
         * May throw IOException; the row's click handler catches it, logs it and shows a short
         * "Could not open file" toast.
         */
        void onFileClickListener(String file, HashMap<String,String> filedetails) throws IOException;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView filetype;
        TextView name;

        @SuppressLint({"UseCompatLoadingForDrawables", "NewApi"})
        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            filetype = itemView.findViewById(R.id.filetype);
            name = itemView.findViewById(R.id.name);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Skips taps on a row that no longer has an adapter position, for example one
                    // being removed, so the list lookups below get a valid index.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    if(from.equals("from")){

                    }

                    // "dialog" mode always forwards the tapped file, whatever the list size.
                    if(from.equals("dialog")){
                        try {
                            onItemClickListener.onFileClickListener(fileNames.get(getAdapterPosition()), filesdetails.get(getAdapterPosition()));
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(context, "Could not open file", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else{
                        // With two or more files, every row opens the same FilesDialog built from
                        // the full lists, whichever row was tapped.
                        if(fileNames.size()>1){
                            FilesDialog filesDialog = new FilesDialog(context,originallist, allfilesdetails,null);
                            filesDialog.show();
                        }
                        else{
                            // A lone file in "feeds" mode does nothing on tap.
                            if(from.equals("feeds")){

                            }
                            else{
                                // A lone file in any remaining mode, including "collapsing", is
                                // passed straight to the listener.
                                try {
                                    onItemClickListener.onFileClickListener(fileNames.get(getAdapterPosition()), filesdetails.get(getAdapterPosition()));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    Toast.makeText(context, "Could not open file", Toast.LENGTH_SHORT).show();
                                }
                            }

                        }
                    }

                }
            });


        }
    }


}
