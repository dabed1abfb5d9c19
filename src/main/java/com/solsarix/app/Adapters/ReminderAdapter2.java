/*
 * Shows a list of Reminder objects, either as event rows when type is 4 or as file rows for any
 * other type, and lets rows be reordered by drag. The list is the caller's and is changed in
 * place. Drag moves swap its entries and renumber each reminder's order, and check toggles set
 * completed on the reminder at the row's position. Taps go to one OnClickListener set by the
 * caller; file rows report a tap on the upload icon as a delete carrying the reminder's id. A
 * BroadcastReceiver keeps a queue of ids from new and upload-complete broadcasts and refreshes the
 * list when they arrive.
 */
package com.solsarix.app.Adapters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solsarix.app.Models.Reminder;
import com.solsarix.app.R;
import com.solsarix.app.Utils.ItemTouchHelperAdapter;
import com.solsarix.app.Utils.Util;
import com.solsarix.app.Views.CheckedView;
import com.solsarix.app.Views.FormatView;

import java.util.Collections;
import java.util.List;

public class ReminderAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperAdapter {
    /**
     * Action strings matched by uploadReceiver: NEW adds an id to the queue, UPLOAD_COMPLETE
     * removes it, DESTROY unregisters the receiver, and any other action is handled as a finished
     * download.
     */
    public static final String NEW_BROADCAST = "com.example.reminders.NEW";
    public static final String UPLOAD_COMPLETE_BROADCAST = "com.example.reminders.MY_ACTION";
    public static final String DESTROY_BROADCAST = "com.example.reminders.DESTROY";
    public static final String DOWNLOAD_COMPLETE_BROADCAST = "com.example.reminders.DOWNLOAD_COMPLETE";
    private Context context;
    private List<Reminder> sublist;
    /**
     * Ids between a NEW broadcast and their UPLOAD_COMPLETE; the NEW branch never adds an id
     * twice.
     */
    private List<Integer> queue;
    private OnClickListener clickListener;
    /**
     * Chooses the row layout for every item: 4 means event rows, any other value file rows.
     */
    private int type;
    /**
     * When false, the check box on event rows and the upload icon on file rows are hidden.
     */
    private boolean canEdit;

    public ReminderAdapter2(Context context, List<Reminder> sublist, int type, boolean canEdit) {
        this.context = context;
        this.sublist = sublist;
        this.type = type;
        this.canEdit = canEdit;
    }

    public void setOnItemClickListener(OnClickListener listener) {
        clickListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row in the adapter uses the same layout, chosen by type rather than by viewType.
        if (type == 4)
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_tab_event, parent, false));
        else return new Holder2(LayoutInflater.from(context).inflate(R.layout.item_file, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Reminder reminder = sublist.get(position);
        // Only event rows get data filled in here.
        if (holder instanceof Holder) {
            Holder h = (Holder) holder;
            h.title.setText(reminder.getTitle());
            // Active reminders show their date and time, joined with a space and formatted for
            // display; inactive ones hide the time view.
            if (Util.isReminderActive(reminder.getActive())) {
                h.time.setVisibility(View.VISIBLE);
                h.time.setText(Util.parseDateToDisplay(reminder.getDate() + " " + reminder.getTime()));
            } else {
                h.time.setVisibility(View.GONE);
                h.time.setText("No alarm set");
            }
            h.checked.setChecked(reminder.isCompleted());
        }

    }

    @Override
    public int getItemCount() {
        return sublist.size();
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Moves the item by swapping it with each neighbour in turn, which shifts everything
        // between by one place; moving from 1 to 4 swaps (1,2), (2,3) and (3,4), so the item ends
        // at 4 and the items formerly at 2 to 4 end at 1 to 3.
        int step = 1;
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i += step) {
                Collections.swap(sublist, i, i + step);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i -= step) {
                Collections.swap(sublist, i, i - step);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
        // After the move, each reminder's order is set to its list index plus one, so the first
        // item gets 1; this runs on AsyncTask's background executor, not on the main thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                int order = 1;
                for (Reminder r : sublist)
                    r.setOrder(order++);
            }
        });
    }

    /**
     * Set through setOnItemClickListener; onDelete receives the reminder's own id, not its
     * position.
     */
    public interface OnClickListener {
        void onClick(int position, View view);

        void onDelete(View view, int id);
    }

    private BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
           // Unregistering throws if the receiver is not registered with this context, and the
           // empty catch ignores that.
           if(intent.getAction().equals(DESTROY_BROADCAST)){
               try { context.unregisterReceiver(uploadReceiver); } catch (Exception e) { }
           } else if (intent.getAction().equals(UPLOAD_COMPLETE_BROADCAST)) {
               // -1 stands in for a broadcast that carries no id.
               int id = intent.getIntExtra("id", -1);
               int pos = 0;
               for (int i : queue){
                   if(i == id)
                   {
                       // remove(int) removes by index, which is why pos is tracked; the loop
                       // breaks at once because changing the list during a for-each would throw on
                       // the next step, so only the first match is removed.
                       queue.remove(pos);
                       break;
                   }
                   pos++;
               }
               notifyDataSetChanged();
           }else if(intent.getAction().equals(NEW_BROADCAST)){
               int id = intent.getIntExtra("id", -1);
               // Keeps the queue free of duplicates when the same id is announced more than once.
               if(!queue.contains(id)){
                   queue.add(intent.getIntExtra("id", -1));
               }
               notifyDataSetChanged();
           }
           else { //if file downloaded
               // Any other action counts as a finished download; a null "path" extra means it
               // failed.
               notifyDataSetChanged();
               String path = intent.getStringExtra("path");
               if(path==null)
                   Toast.makeText(context, "Failed to download file!", Toast.LENGTH_SHORT).show();
           }
        }
    };
    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener, CheckedView.OnCheckedChangeListener {
        TextView title;
        TextView time;
        CheckedView checked;
        ImageView newLabel, pin;

        Holder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            time = itemView.findViewById(R.id.time);
            newLabel = itemView.findViewById(R.id.newLabel);
            pin = itemView.findViewById(R.id.pin);
            itemView.setOnClickListener(this);
            checked = itemView.findViewById(R.id.checked);
            // Shown first and hidden again right after when editing is not allowed, so the box
            // never appears on read-only lists.
            checked.setVisibility(View.VISIBLE);
            checked.addOnCheckedChangeListener(this);
            if(!canEdit) checked.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View v) {
            int pos = getAdapterPosition();
            if (clickListener != null)
                clickListener.onClick(pos, v);
        }

        @Override
        public void onChecked(boolean checked) {
            int pos = getAdapterPosition();
            // Writes the flag straight into the caller's Reminder; nothing here saves it or
            // refreshes the row.
            if (pos != RecyclerView.NO_POSITION) sublist.get(pos).setCompleted(checked);
        }
    }

    class Holder2 extends RecyclerView.ViewHolder implements View.OnClickListener, CheckedView.OnCheckedChangeListener {
        FormatView format;
        TextView name;
        ImageView upload;
        ProgressBar progressBar;

        Holder2(View itemView) {
            super(itemView);
            format = itemView.findViewById(R.id.format);
            upload = itemView.findViewById(R.id.upload);
            name = itemView.findViewById(R.id.text);
            progressBar = itemView.findViewById(R.id.progress);
            itemView.setOnClickListener(this);
            // The row and the upload icon share this listener; onClick tells them apart by view
            // id.
            upload.setOnClickListener(this);
            if (!canEdit) {
                upload.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            if (clickListener != null) {
                // The upload icon reports a delete with the reminder's id; any other tap reports
                // the row position.
                if (v.getId() == R.id.upload) {
                    clickListener.onDelete(v, sublist.get(pos).getID());
                } else
                    clickListener.onClick(pos, v);
            }
        }

        @Override
        public void onChecked(boolean checked) {
            sublist.get(getAdapterPosition()).setCompleted(checked);
        }
    }

}
