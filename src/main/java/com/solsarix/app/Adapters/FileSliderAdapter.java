/*
 * Shows a strip of file entries held as JSON objects, with an icon chosen from each entry's
 * "extension" and a label from its "name". The constructor reverses the given list in place, so
 * entries are shown in the reverse of their incoming order. In "form" mode the adapter adds one
 * trailing row with a different layout, and tapping it asks the OpenFilePicker callback to open a
 * picker. getItemCount and getItemViewType both rely on that extra row sitting at index
 * list.size().
 */
package com.solsarix.app.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.solsarix.app.Fragments.TopicFormFragment;
import com.solsarix.app.R;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class FileSliderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * View type for a normal file row.
     */
    private static final int VIEW_TYPE_CELL = 0;
    /**
     * View type for the trailing add row shown only in "form" mode.
     */
    private static final  int  VIEW_TYPE_ADD=1 ;



    Context context;
    ArrayList<String> fileNames;
    DocumentSnapshot topicModel;
    /**
     * Each entry is read with the keys "name" and "extension".
     */
    ArrayList<JSONObject> list;
    /**
     * Compared with "form" to decide whether the add row exists.
     */
    String from =  "";
    /**
     * The constructor accepts a TopicFormFragment here, so that fragment type implements this
     * interface.
     */
    OpenFilePicker openFilePicker;





    public FileSliderAdapter(ArrayList<JSONObject> list, Context context, DocumentSnapshot topicModel, String from, TopicFormFragment openFilePicker) {
        // Reverses the caller's own list, not a copy, so the caller also sees the new order: [a,
        // b, c] becomes [c, b, a] for both.
        Collections.reverse(list);
        this.list = list;
        this.context = context;
        this.topicModel = topicModel;
        this.from = from;
        this.openFilePicker=openFilePicker;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // The view type from getItemViewType picks the layout and the matching holder class.
        if(viewType==VIEW_TYPE_CELL) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fileslideradapter, parent, false);

            return new ViewHolder(view);
        }
        else{
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.addbuttonfile, parent, false);
            return  new SliderViewHolder(view);

        }


    }

    @SuppressLint({"UseCompatLoadingForDrawables", "NewApi"})
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder h, int position) {
        // The add row is bound by giving its container a click listener that calls back to the
        // picker.
        if(h.getItemViewType()==VIEW_TYPE_ADD) {
            SliderViewHolder holder = (SliderViewHolder) h;
            holder.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFilePicker.openFilePicker();
                }
            });
        }
        else{
            ViewHolder holder = (ViewHolder) h;
            try {
                // JSONObject.get throws JSONException when the key is absent; the exception is
                // only logged, and the label keeps whatever text it had.
                holder.name.setText(list.get(position).get("name").toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String type = null;
            try {
                // The "extension" value decides the icon below.
                type = list.get(position).get("extension").toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Matching is exact and case-sensitive; "docx", for example, shows ic_doc.
            if (type.equals("doc") || type.equals("docx")) {
                Drawable iconDrawable = ContextCompat.getDrawable(context, R.drawable.ic_doc);
                holder.filetype.setImageDrawable(iconDrawable);
            } else if (type.equals("pdf")) {
                Drawable drawable = context.getResources().getDrawable(R.drawable.ic_pdf);
                holder.filetype.setImageDrawable(drawable);
            } else if (type.equals("txt")) {
                Drawable drawable = context.getResources().getDrawable(R.drawable.ic_txt);
                holder.filetype.setImageDrawable(drawable);
            } else if (type.equals("ppt") || type.equals("pptx")) {
                Drawable drawable = context.getResources().getDrawable(R.drawable.ic_ppt);
                holder.filetype.setImageDrawable(drawable);

            } else if (type.equals("zip")) {
                Drawable drawable = context.getResources().getDrawable(R.drawable.ic_zip);
                holder.filetype.setImageDrawable(drawable);

            } else if (type.equals("xls") || type.equals("xlsx")) {
                Drawable drawable = context.getResources().getDrawable(R.drawable.ic_xls);
                holder.filetype.setImageDrawable(drawable);

            }
        }



    }

    @Override
    public int getItemCount() {
        // In form mode, one row more than there are files, reserved for the add button: three
        // files give four rows.
        return list.size() + (from.equals("form") ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // The add row is the position just past the last file; with three files it is position 3.
        if (from.equals("form") && position == list.size()) {
            return VIEW_TYPE_ADD;
        } else {
            return VIEW_TYPE_CELL;
        }
    }

        public interface OpenFilePicker{
            /**
             * Called when the add row is tapped.
             */
            void openFilePicker();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView filetype;
        TextView name;
        LinearLayout ll;


        @SuppressLint({"UseCompatLoadingForDrawables", "NewApi"})
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ll = itemView.findViewById(R.id.ll);
            filetype = itemView.findViewById(R.id.filetype);
            name = itemView.findViewById(R.id.name);



        }
    }

    /**
     * Holder for the add row, keeping only the container that receives the click listener.
     */
    class SliderViewHolder  extends RecyclerView.ViewHolder{

        LinearLayout ll;

        public SliderViewHolder(@NonNull View itemView) {
            super(itemView);

            ll = itemView.findViewById(R.id.ll);




        }
    }


}
