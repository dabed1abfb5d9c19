/*
 * Binds a list of files to RecyclerView rows that show name, size, date and a type icon, and
 * tracks which files the user picks. The selected list and the selectionMode flag live here. Each
 * tap reports the selected list to the hosting activity through SelectedItems.itemList and passes
 * the mode, so the activity can return at once or wait. A long press switches to selection mode
 * without reporting, and after that taps toggle files in and out.
 */
package com.solsarix.app.ImageAndFilePicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solsarix.app.R;
import com.solsarix.app.Utils.Util;

import java.io.File;
import java.util.ArrayList;

public class FilePickerAdapter extends RecyclerView.Adapter<FilePickerAdapter.ViewHolder> {

    ArrayList<File> list;
    Context context;
    /**
     * Passed to the activity by reference, so the activity's list changes with later taps.
     * Membership uses File.equals, which compares paths.
     */
    ArrayList<File> selected = new ArrayList<>();
    /**
     * Set by the first long press and stays set for the adapter's life.
     */
    boolean selectionMode = false;
    SelectedItems selectedItems;

    public FilePickerAdapter(ArrayList<File> list, Context context) {
        this.list = list;
        this.context = context;
        // The context must implement SelectedItems, or this cast throws ClassCastException.
        selectedItems = (SelectedItems) context;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.filepickeradapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        holder.name.setText(list.get(position).getName().toString());

        holder.size.setText(Util.getFileSize(list.get(position)));

        holder.date.setText(Util.getLastModified(list.get(position)));
        // The highlight is recomputed on every bind because recycled rows keep the background of
        // their previous file.
        if (selected.contains(list.get(position)))
            highlightView(holder.itemView);
        else
            unhighlightView(holder.itemView);


        // An extension with no case here, such as odt or html, shows no icon.
        String extension = Util.getFileExtension(list.get(position).getAbsolutePath()) ;
        // Matching is exact string equality on the extension returned by Util.getFileExtension.
        // doc and docx share an icon, as does each pair below.
        if (extension.equals("doc") || extension.equals("docx")) {

            holder.filetype.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_doc));
        }
        else if (extension.equals("pdf"))
        {
            holder.filetype.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_pdf));
        }
        else if (extension.equals("txt")){
            holder.filetype.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_txt));
        }
        else if (extension.equals("ppt") || extension.equals("pptx")){
            holder.filetype.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_ppt));
        }
        else if (extension.equals("zip") || extension.equals("rar")){
            holder.filetype.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_zip));
        }
        else if (extension.equals("xls") || extension.equals("xlsx")){
            holder.filetype.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_xls));
        }
        else {
            holder.filetype.setImageDrawable(null);
        }



    }

    private void highlightView(final View v) {

        // Selected rows use the grey_200 colour, and unselected rows go transparent.
        v.setBackgroundColor(ContextCompat.getColor(context, R.color.grey_200));

    }

    private void unhighlightView(final View v) {

      v.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));


    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the row views and installs click handlers. They read the adapter position when clicked
     * rather than the position bound earlier, so they stay correct after rows move.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView filetype;
        TextView name,size,date;
        LinearLayout background;

        public ViewHolder(final View itemView) {
            super(itemView);

            filetype = itemView.findViewById(R.id.filetype);
            name = itemView.findViewById(R.id.name);
            size = itemView.findViewById(R.id.size);
            date = itemView.findViewById(R.id.date);
            background = itemView.findViewById(R.id.background);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // NO_POSITION means the row is no longer bound to an item, as during removal
                    // or a pending layout, so the tap is ignored.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    if (!selectionMode){
                        // A tap outside selection mode adds the file and reports with multi false,
                        // so the activity returns it. Example: a tap on row 2 with nothing
                        // selected makes selected hold that one file, and FilePicker finishes.
                        selected.add(list.get(getAdapterPosition()));
                        selectedItems.itemList(selected,selectionMode);

                       }
                     else {
                        // In selection mode the tap toggles both the file and its highlight, then
                        // reports the whole list with multi true.
                        if (selected.contains(list.get(getAdapterPosition()))){
                            selected.remove(list.get(getAdapterPosition()));
                            unhighlightView(itemView);

                        }
                        else
                        {
                            selected.add(list.get(getAdapterPosition()));
                            highlightView(itemView);


                        }
                        selectedItems.itemList(selected,selectionMode);

                    }

                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {


                    // A long press adds the file unless it is already selected. The activity is not
                    // told until the next tap reports the list.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return false;
                    if (!selected.contains(list.get(getAdapterPosition())))
                        selected.add(list.get(getAdapterPosition()));

                    selectionMode = true;
                    highlightView(itemView);

                    // Returning true consumes the long press, so the row's click handler does not
                    // also run.
                    return true;

                }
            });
        }
    }

    interface SelectedItems {
        /**
         * multiSelect carries the adapter's selectionMode at the time of the call.
         */
        void itemList(ArrayList<File> files,Boolean multiSelect);
    }
}
