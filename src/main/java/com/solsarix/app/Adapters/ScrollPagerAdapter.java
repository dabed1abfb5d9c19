/*
 * Builds one ViewPager page per board tab. Each page shows a title, an add button and a list of
 * that tab's items, fed live from Firestore under Kanbanboard/{parentid}/tabs/{tabid}/items. When
 * canEdit is set, an extra last page offers a new tab: its first click writes a tab document,
 * appends the new id and title to the shared tabids and tabnames lists and to keys, and refreshes
 * the pager. instantiateItem records each page in views and starts getlistData, whose snapshot
 * listener rebuilds that page's list on every change; destroyItem detaches that listener. Tab
 * clicks, deletes and renames go to the caller's TabClickListener.
 */
package com.solsarix.app.Adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.solsarix.app.Activities.CollapsingActivity;
import com.solsarix.app.Activities.TopicFromActivity;
import com.solsarix.app.Dialogs.TitleDialogTabs;
import com.solsarix.app.Models.GroupModel;
import com.solsarix.app.R;
import com.solsarix.app.Utils.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.annotation.Nullable;

public class ScrollPagerAdapter extends PagerAdapter implements View.OnClickListener {

    /**
     * With this type, a new tab gets the default title "Tab N" and clicks on the extra page pass a
     * tab id; any other type uses "Folder N".
     */
    public static final int LIST_TYPE = 4;
    private Context context;
    private LayoutInflater layoutInflater;
    private List<String> keys;
    private ArrayList<String> tabnames,tabids;
    private int type;
    private TabClickListener listener;
    /**
     * When false there is no extra add-tab page, and every page hides its add button and edit
     * icon.
     */
    private boolean canEdit;
    /**
     * These widget fields are reassigned by each instantiateItem call, so they point at the most
     * recently built page only.
     */
    private Button addCard;
    private ImageView edit;
    private RecyclerView recyclerView;
    private TextView tabTitle;
    private String addPoint, addTab;
    private LinearLayout titleLayout;
    String parentid;
    GroupModel groupModel;
    /**
     * views maps a page position to its inflated page. params is applied to the list in read-only
     * mode.
     */
    SparseArray<View> views = new SparseArray<>(); private FrameLayout.LayoutParams params;
    /**
     * Holds one Firestore listener per page position; getlistData replaces it and destroyItem
     * removes it.
     */
    private SparseArray<ListenerRegistration> registrations = new SparseArray<>();
    /**
     * The "userid" entry here identifies the current user when items are claimed for editing.
     */
    SharedPreferences prefs;

    public ScrollPagerAdapter(Context context, List<String> keys, ArrayList<String> tabnames, int type,
                              TabClickListener listener, boolean canEdit, String parentid, ArrayList<String> tabids,
                              GroupModel groupModel) {
        this.context = context;
        this.keys = keys;
        this.tabnames = tabnames;
        this.type = type;
        this.canEdit = canEdit;
        this.parentid=parentid;
        this.tabids=tabids;
        this.groupModel=groupModel;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
        // Reorders the caller's keys list in place, ignoring case.
        Collections.sort(keys, String.CASE_INSENSITIVE_ORDER);
        addPoint = context.getString(R.string.add_point);
        addTab = context.getString(R.string.add_tab);
        prefs =  context.getSharedPreferences(
                "login", Context.MODE_PRIVATE);

        // Full width, wrap height and a 50dp top margin converted through Util.dpToPx, used where
        // the add button is hidden.
        params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = 0;
        params.topMargin = Util.dpToPx(50);

    }

    @Override
    public int getCount() {
        // With 3 keys and editing on there are 4 pages, and page 3 is the add-tab page.
        return canEdit ? keys.size() + 1 : keys.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = layoutInflater.inflate(R.layout.item_draft2, container, false);
        // One-based number of the tab, used as the add button's tag and in default titles; page
        // position 0 gives tag 1.
        final int tabPosition = position + 1;
        addCard = (Button) view.findViewById(R.id.add);
        tabTitle = (TextView) view.findViewById(R.id.title);
        titleLayout = (LinearLayout) view.findViewById(R.id.titleLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        edit = (ImageView) view.findViewById(R.id.edit);

        if(!canEdit){
            recyclerView. setLayoutParams(params);
            addCard.setVisibility(View.GONE);
            edit.setVisibility(View.GONE);

        }
        // Existing tab: the title comes from tabnames and the items from tabids at the same
        // position, so both lists need at least keys.size() entries.
        if (position < keys.size()) {
            tabTitle.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.VISIBLE);
            addCard.setText(addPoint);
            tabTitle.setText(tabnames.get(position));
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            getlistData(tabids.get(position),position);

        } else {
            // The extra page at position keys.size() shows only the add-tab button.
            tabTitle.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            titleLayout.setVisibility(View.GONE);
            addCard.setText(addTab);
        }
        // The menu receives the zero-based page position.
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inflateMenu(view, position);
            }
        });

        addCard.setTag(tabPosition);
        if (position < keys.size()) {
            addCard.setOnClickListener(this);
        } else {
            // The first click turns the add-tab page into a tab page in place: it shows the title
            // and list, sets a default title and creates the tab document.
            addCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    ((Button) v).setText(addPoint);
                    view.findViewById(R.id.title).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.list).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.titleLayout).setVisibility(View.VISIBLE);
                    // For example, tabPosition 4 gives "Tab 4" for LIST_TYPE and "Folder 4"
                    // otherwise.
                    final String title = type == LIST_TYPE ? "Tab " + tabPosition : "Folder " + tabPosition;
                    ((TextView) view.findViewById(R.id.title)).setText(title);

                    // The new tab document stores the title, the creation time in milliseconds, a
                    // date formatted by Util and the user id from the login preferences ("" if
                    // absent).
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("title", title);
                    map.put("timestamp", System.currentTimeMillis());
                    map.put("createdon", Util.parseDateToStore(new Date()));
                    map.put("userid",context.getSharedPreferences("login", Context.MODE_PRIVATE).getString("userid", ""));

                    FirebaseFirestore.getInstance().collection("Kanbanboard").document(parentid)
                            .collection("tabs").add(map).addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
                        @Override
                        public void onComplete(@NonNull Task<DocumentReference> task) {
                            // When the write fails or returns no reference, none of the lists
                            // change.
                            if (!task.isSuccessful() || task.getResult() == null) {
                                return;
                            }
                            // After these appends, this page's position indexes the new id and
                            // title. Adding a key makes notifyDataSetChanged report one more page,
                            // which brings back an add-tab page at the end.
                            tabids.add(task.getResult(). getId());
                            tabnames.add(title);
                            Log.i("hhg", "onComplete: "+tabids.size());
                            getlistData(task.getResult().getId(),position);
                            keys.add("Tab "+(position+1));
                            notifyDataSetChanged();

                        }
                    }) ;

                    // Later clicks on this button go to onClick, which reads the one-based tag.
                    v.setOnClickListener(ScrollPagerAdapter.this);
                }
            });
        }
        container.addView(view);
        // getlistData looks up pages here by page position; a page made again replaces its old view.
        views.put(position, view);

        return view;
    }

    /**
     * Shows menu_draft without its past and info entries. Edit opens the rename dialog and delete
     * hands pos to the listener; returning false leaves the click unconsumed.
     */
    private void inflateMenu(View view, final int pos) {
        PopupMenu popupMenu = new PopupMenu(context, view);
        popupMenu.inflate(R.menu.menu_draft);
        popupMenu.getMenu().removeItem(R.id.past);
        popupMenu.getMenu().removeItem(R.id.info);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                switch (item.getItemId()) {
                    case R.id.edit:
                        showDialog(pos);
                        break;

                    case R.id.delete:      listener.onTabDelete(pos);
                        break;
                }
                return false;
            }
        });
        popupMenu.show();
    }

    private void showDialog(final int pos) {

        // Only existing tabs can be renamed. The dialog is prefilled from keys, and the new title
        // is forwarded with this page position rather than the position the dialog reports.
        if (pos < keys.size()) {
            String oldtitle = keys.get(pos);
            new TitleDialogTabs(context, new TitleDialogTabs.TitleChange() {
                @Override
                public void onTitleChange(String title, int position) {
                    listener.onTitleChange(pos, title);

                }
            }, oldtitle).show();
        } else {
            Toast.makeText(context, "Please add a note, then change the title.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        ListenerRegistration registration = registrations.get(position);
        if (registration != null) {
            registration.remove();
            registrations.remove(position);
        }
    }

    @Override
    public void onClick(View view) {
        try {
            // The tag is one-based, so tag 2 maps to tabids.get(1). A missing tag or a bad index
            // throws and is only printed.
            int position = (int) view.getTag();
            if (position-1 < keys.size()) {
                listener.onTabClick(position,tabids.get(position-1));


            } else {
                // Reached when the tag points past keys; LIST_TYPE still reads tabids, and other
                // types pass a name such as "Folder 5".
                listener.onTabClick(position,  type == LIST_TYPE ? tabids.get(position-1) : "Folder " + position);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Drops any earlier listener for this page and listens to the tab's items, newest first by
     * timeInMills. Every snapshot builds a fresh KanbanFeedsAdapter over the documents and sets it
     * on the page's list.
     */
    void   getlistData(final String tabid, final int position){

        ListenerRegistration old = registrations.get(position);
        if (old != null) {
            old.remove();
        }
        ListenerRegistration registration = FirebaseFirestore.getInstance().collection("Kanbanboard").document(parentid).collection("tabs").document(tabid).collection("items").orderBy("timeInMills",Query.Direction.DESCENDING).addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot queryDocumentSnapshots, @Nullable FirebaseFirestoreException e) {

                // A null snapshot comes with an error; that event is ignored and the error is not
                // inspected.
                if (queryDocumentSnapshots == null) {
                    return;
                }

                Log.i("qqq", "onEvent: "+queryDocumentSnapshots.getDocuments());

                // Finds the page through views, which instantiateItem fills after starting this
                // listener.
                RecyclerView recyclerView = views.get(position).findViewById(R.id.list);
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                KanbanFeedsAdapter  adapter = new KanbanFeedsAdapter(context, (ArrayList<DocumentSnapshot>)
                        queryDocumentSnapshots.getDocuments(),null);
                recyclerView.setAdapter(adapter);

                adapter.setOnEditItemClickListener(new KanbanFeedsAdapter.OnEditItemClickListener() {
                    @Override
                    public void onEditItemClickListener(String post, String date, String postId, String time, String userId, String name, String timestamp, String privacy, String used_by, String pos) {

                        // Editing is allowed when nobody holds the item or used_by equals this
                        // user's id. The item is then claimed for this user before the editor
                        // opens.
                        if (used_by==null||used_by.equals(prefs.getString("userid",""))){
                            // Writes the current user's id (or "" when none is stored) into
                            // used_by before the form opens.
                            FirebaseFirestore.getInstance().collection("Kanbanboard").document(parentid).collection("tabs").document(tabid).collection("items").document(postId).update("used_by", prefs.getString("userid",""));
                            Intent intent1 = new Intent(context, TopicFromActivity.class);
                            intent1.putExtra("post", post);
                            // The form prefills its text from "Topic" and loads and saves the item named by "post_id".
                            intent1.putExtra("Topic", post);
                            intent1.putExtra("post_id", postId);
                            intent1.putExtra("date", date);
                            intent1.putExtra("time", time);
                            intent1.putExtra("postId", postId);
                            intent1.putExtra("userId", userId);
                            intent1.putExtra("name", name);
                            intent1.putExtra("timestamp", timestamp);
                            intent1.putExtra("privacy", privacy);
                            intent1.putExtra("edit", "1");
                            intent1.putExtra("type", "10");
                            // "pos" carries this page's tab id, not a number.
                            intent1.putExtra("pos", tabids.get(position));
                            intent1.putExtra("parentid", parentid);
                            intent1.putExtra("groupinfo",groupModel);
                            context.startActivity(intent1);
                        }else {
                            Toast.makeText(context, "This item is currently edit by a user", Toast.LENGTH_LONG).show();

                        }



                    }
                });

                adapter.setOnItemClickListener(new KanbanFeedsAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClickListener(String msg, String date, String postId, String time, String userId, String name, String timestamp, String privacy, String type, String boardId, String tabId) {
                        // Opens the item view with the fields the item adapter reports, including
                        // its board and tab ids.
                        Intent intent = new Intent(context, CollapsingActivity.class);
                        intent.putExtra("post", msg);
                        Log.i("", "onItemClickListener: "+date);
                        intent.putExtra("date", date);
                        intent.putExtra("time", time);
                        intent.putExtra("postId", postId);
                        intent.putExtra("userId", userId);
                        intent.putExtra("name", name);
                        intent.putExtra("timestamp", timestamp);
                        intent.putExtra("privacy", privacy);
                        intent.putExtra("type", type);
                        intent.putExtra("boardid", boardId);
                        intent.putExtra("tabid", tabId);

                        context.startActivity(intent);
                    }
                });
                adapter.notifyDataSetChanged();
            }
        });
        // Stored under the page position so that destroyItem or a later call for the same page can
        // remove it.
        registrations.put(position, registration);

    }

    /**
     * Host callbacks. This adapter passes a one-based position to onTabClick and zero-based
     * positions to onTabDelete and onTitleChange.
     */
    public interface TabClickListener {
        void onTabClick(int position, String tabId);
        void onTabDelete(int position);
        void onTitleChange(int position, String title);
        void onItemCLick(int tapPosition, int itemPosition, View... views);
        void onItemDelete(int position);
    }
}
