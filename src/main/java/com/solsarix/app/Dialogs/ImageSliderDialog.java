/*
 * Shows a post's media full screen in a swipeable pager with dot indicators, starting at a chosen
 * index, and can offer edit and delete for the post. MyAdapter renders each page from the images
 * and mediatypes lists and holds a player. That player is released when a page of another type is
 * selected and when the fragment is destroyed. Edit opens TopicFromActivity with fields read from
 * the post snapshot. Delete asks for confirmation, removes the Firestore document and closes the
 * fragment. Callers create it through one of the argument constructors, since the lists and the
 * post are held only in fields.
 */
package com.solsarix.app.Dialogs;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.solsarix.app.Activities.TopicFromActivity;
import com.solsarix.app.Adapters.MyAdapter;
import com.solsarix.app.Models.GroupModel;
import com.solsarix.app.R;

import java.util.ArrayList;

public class ImageSliderDialog extends DialogFragment {
    ViewPager pager;
    TabLayout tabDots;
    private ArrayList<String> images, mediatypes;
    private int position;
    Boolean canEdit=false;
    DocumentSnapshot topicModel;
    GroupModel groupModel;
    MyAdapter adapter;

    /**
     * For the framework, which recreates the dialog this way after a rotation or a process
     * restore; onCreate then closes it.
     */
    public ImageSliderDialog() {
    }

    /**
     * View-only form: canEdit stays false, so the code never makes the edit icon visible, and the
     * post fields stay null.
     */
    public ImageSliderDialog(ArrayList<String> images, int position, ArrayList<String> mediatypes)
    {
        this.images = images;
        this.position = position;
        this.mediatypes = mediatypes;
    }

    /**
     * Editable form; topicModel and groupModel are what the edit and delete actions read.
     */
    public ImageSliderDialog(ArrayList<String> images, int position, ArrayList<String> mediatypes,Boolean canEdit,DocumentSnapshot topicModel,GroupModel groupModel)
    {
        this.images = images;
        this.position = position;
        this.mediatypes = mediatypes;
        this.canEdit=canEdit;
        this.topicModel=topicModel;
        this.groupModel=groupModel;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses a full-screen black theme without a title bar; setStyle has to run here, before the
        // dialog is created, to take effect.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // A recreated dialog has lost its pictures and post, which were never saved, so it closes.
        if (savedInstanceState != null)
            dismiss();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // The null check covers a fragment destroyed before onCreateView made an adapter, such as
        // one closed right after a restore.
        if(adapter != null)
            adapter.releasePlayer();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.imagesslider, container, false);
        tabDots = root.findViewById(R.id.tabDots);
        ImageView edit=root.findViewById(R.id.edit);
        // canEdit is a boxed Boolean, so it is checked for null before it is unboxed.
        if(canEdit!=null&&canEdit){
            edit.setVisibility(View.VISIBLE);
        }
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(getContext(), view);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.feedsmenu, popup.getMenu());
                Menu menu=popup.getMenu();
                // The shared feeds menu is reused with its bookmark entry hidden, leaving edit and
                // delete as the handled items; any other item is consumed without action.
                menu.findItem(R.id.bookmark).setVisible(false);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.edit:
                                editpost();
                                popup.dismiss();
                                return true;
                            case R.id.delete:
                                deletepost();
                                popup.dismiss();
                                return true;

                            default:
                                return true;
                        }
                    }
                });

                popup.show();
            }
        });

        pager = (ViewPager) root.findViewById(R.id.pager);

        images.size();
        pager.setOffscreenPageLimit(0);

        // images must not be null here, because it is dereferenced just above.
        adapter = new MyAdapter(getActivity(), images, mediatypes);
        pager.setAdapter(adapter);

        // Release the player when the selected page is neither type "3" nor type "2"
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // For example, selecting a page typed "1", or one with no type, releases the
                // player, while a "2" or "3" page keeps it. When mediatypes is given, it must have
                // an entry at index i.
                if((mediatypes == null || mediatypes.get(i) == null || !mediatypes.get(i).equals("3"))
                && (mediatypes == null || mediatypes.get(i) == null || !mediatypes.get(i).equals("2")))
                    adapter.releasePlayer();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Jumps to the starting index with smooth scrolling requested.
        pager.setCurrentItem(position, true);
        return root;
    }

    private void editpost() {
        Intent in = new Intent(getContext(), TopicFromActivity.class);
        in.putExtra("Topic",topicModel.getString("title"));// Which heading to show in the screeen
        in.putExtra("post_id",topicModel.getId());
        // timeInMills and type are read with toString, so both fields must exist on the post or
        // this throws a NullPointerException; both travel to the activity as strings.
        in.putExtra("timestamp",topicModel.get("timeInMills").toString());
        in.putExtra("type",topicModel.get("type").toString());
        in.putExtra("parentid", topicModel.getString("boardid"));
        in.putExtra("groupinfo", groupModel);
        in.putExtra("pos",topicModel.getString("tabid"));
        startActivity(in);
    }

    /**
     * Asks for confirmation first. Yes deletes the post's document and, whether or not that
     * succeeds, shows a toast and closes both the prompt and this viewer; no only cancels the
     * prompt.
     */
    private void deletepost() {
        new AlertDialog.Builder(getContext())
                .setTitle("Delete this post")
                .setMessage("Are you sure you want to delete?")

                // Specifying a listener allows you to take an action before dismissing the dialog.
                // The dialog is automatically dismissed when a dialog button is clicked.
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int which) {
                        // Continue with delete operation
                        topicModel.getReference().delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful()) {
                                    Toast.makeText(getContext(), "Post Deleted Sucessfully", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getContext(), "Could not delete post", Toast.LENGTH_SHORT).show();
                                }
                                dialog.dismiss();
                                dismiss();
                            }
                        });
                    }
                })

                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }
}
