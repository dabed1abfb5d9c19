/*
 * Binds a list of Firestore document snapshots into a feed with three row kinds: a strip of notes
 * boards, short activity notices, and full posts. getItemViewType chooses the kind from the list
 * position, the from field and each document's type value. onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder fills it from the document fields. Post rows shorten link
 * text and fold titles over 200 characters behind a Read more toggle, which setString and
 * MyClickableSpan drive. Taps go to OnItemClickListener or start other activities, and menu
 * actions edit, delete or bookmark the post in the topic_database collection.
 */
package com.solsarix.app.Adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.solsarix.app.Activities.CollapsingActivity;
import com.solsarix.app.Activities.DiscussionActivity;
import com.solsarix.app.Activities.NotesActivity;
import com.solsarix.app.Activities.ReminderActivity;
import com.solsarix.app.Activities.TopicFromActivity;
import com.solsarix.app.Activities.WebViewActivity;
import com.solsarix.app.Dialogs.ImageSliderDialog;
import com.solsarix.app.MainActivity;
import com.solsarix.app.Models.GroupModel;
import com.solsarix.app.R;
import com.solsarix.app.Utils.Util;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

public class FeedsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used for Glide loads, popup menus, dialogs and starting activities. The single-image click
     * handler also casts it to MainActivity or NotesActivity.
     */
    Context context;
    /**
     * The constructor stores the caller's list reference as it is, so every read goes to that same
     * list. In feeds mode, position 0 binds the notes strip and never reads its own entry.
     */
    private List<DocumentSnapshot> topicModelList;
    /**
     * Both listeners start null and are set through the setters below. Every call site checks for
     * null first, so a tap with no listener does nothing.
     */
    OnItemClickListener onItemClickListener;
    OnImageClickListener onImageClickListener;
    FirebaseFirestore db;
    /**
     * Opened on the file named login. Its userid entry is compared with each post's userId to
     * decide whether the viewer owns the post.
     */
    SharedPreferences prefs;
    GroupModel groupModel;
    /**
     * When it equals "feeds", position 0 becomes the notes strip. It must not be null, because
     * getItemViewType calls equals on it.
     */
    String from = "";
    /**
     * Not read by the rows themselves; it is passed on to each NotesAdapter built for the notes
     * strip.
     */
    Boolean isAdmin;
    /**
     * Only stores references and opens preferences. No Firestore reads happen until rows are
     * bound.
     */
    public FeedsAdapter(Context context, ArrayList<DocumentSnapshot> topicModelList, GroupModel groupModel, String from, Boolean isAdmin) {
        this.topicModelList = topicModelList;
        db = FirebaseFirestore.getInstance();
        this.context = context;
        prefs = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        this.groupModel = groupModel;
        this.from = from;
        this.isAdmin = isAdmin;

    }




    /**
     * View type 0 inflates the notice layout and 2 inflates the notes strip. Any other value gets
     * the post layout. attachToRoot is false because RecyclerView attaches the view itself.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v1;
        if (viewType == 0) {
            v1 = inflater.inflate(R.layout.notificationadapter, parent, false);
            return new NotificationViewholder(v1);
        }else if(viewType == 2){
            v1 = inflater.inflate(R.layout.feedsnotesadapter, parent, false);
            return new NotesViewHolder(v1);
        }
        else {
            v1 = inflater.inflate(R.layout.feedsadapter, parent, false);
            return new ViewHolder(v1);
        }
    }
    /**
     * Wraps the text in single quotes for the notice sentences, so Trip becomes 'Trip'.
     */
    public static String quote(String str) {
        return "'" + str + "'";
    }
    /**
     * Text longer than 15 characters keeps its first 15 and gets "..." added. A 21-character title
     * such as "Weekly planning notes" becomes "Weekly planning...", and a 15-character title is
     * returned unchanged.
     */
    public static String smallLengthString(String str) {
        if (str.length() > 15) {
            return str.substring(0, 15) + "...";
        } else {
            return str;
        }
    }

    /**
     * Every listener made here captures the position as it was at bind time. The ViewHolder
     * constructor's listeners instead read getAdapterPosition when tapped.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        switch (holder.getItemViewType()) {
            case 0:
                NotificationViewholder viewholder = (NotificationViewholder) holder;
                // An editcount field marks an edit notice. Without it, the type value picks
                // between a list notice (12), a board notice (15) and the default board wording.
                if (topicModelList.get(position).get("editcount") != null) {
                    // A count of exactly "1" with itemsadded describes that single item by its own
                    // title. Only the first map in the list is read in this branch.
                    if (topicModelList.get(position).get("editcount").toString().equals("1")) {
                        if(topicModelList.get(position).contains("itemsadded")){
                            // itemsadded is read as a list of maps, where each map holds one
                            // item's title, uploadedImages and mediatypes.
                            ArrayList<HashMap<String,Object>> maps = (ArrayList<HashMap<String, Object>>) topicModelList.get(position).get("itemsadded");
                            List<String> uploadedimages = (List<String>) maps.get(0).get("uploadedImages");
                            List<String> mediatypes = (List<String>) maps.get(0).get("mediatypes");
                            // For an item titled "Weekly planning notes" in board Home, the
                            // sentence ends "added a post 'Weekly planning...' in 'Home' board."
                            viewholder.title.setText(topicModelList.get(position).getString("editorname") + " added a post " + quote(smallLengthString(maps.get(0).get("title").toString())) + " in " + quote(topicModelList.get(position).getString("title")) + " board.");
                            // Up to three thumbnails are shown. image1 is filled whenever there is
                            // any upload, while imagecard2 and imagecard3 appear only for a second
                            // and third entry. The GONE branches clear cards that a recycled row
                            // may still show from an earlier bind.
                            if (uploadedimages != null && uploadedimages.size() > 0) {
                                viewholder.images.setVisibility(View.VISIBLE);
                                // mediatypes runs parallel to the uploads, so index i describes
                                // upload i. A value of "2" shows the audio-track icon instead of
                                // loading that URL as an image.
                                if(mediatypes != null &&  mediatypes.get(0).equals("2")){
                                    Glide.with(context).load(R.drawable.ic_audiotrack_black_24dp).into(viewholder.image1);
                                }else {
                                    Glide.with(context).load(uploadedimages.get(0)).into(viewholder.image1);
                                }
                                if (uploadedimages.size() > 1) {
                                    viewholder.images.setVisibility(View.VISIBLE);
                                    viewholder.imagecard2.setVisibility(View.VISIBLE);
                                    if(mediatypes != null &&  mediatypes.get(1).equals("2")){
                                        Glide.with(context).load(R.drawable.ic_audiotrack_black_24dp).into(viewholder.image2);
                                    }else {
                                        Glide.with(context).load(uploadedimages.get(1)).into(viewholder.image2);
                                    }
                                } else {
                                    viewholder.imagecard2.setVisibility(View.GONE);

                                }
                                if (uploadedimages.size() > 2) {
                                    viewholder.imagecard3.setVisibility(View.VISIBLE);
                                    if(mediatypes != null &&  mediatypes.get(2).equals("2")){
                                        Glide.with(context).load(R.drawable.ic_audiotrack_black_24dp).into(viewholder.image3);
                                    }else {
                                        Glide.with(context).load(uploadedimages.get(2)).into(viewholder.image3);
                                    }                                } else {
                                    viewholder.imagecard3.setVisibility(View.GONE);
                                }
                            } else {
                                viewholder.images.setVisibility(View.GONE);

                            }
                        }else {
                            viewholder.title.setText(topicModelList.get(position).getString("editorname") + " added " + topicModelList.get(position).get("editcount") + " item(s) in " + quote(topicModelList.get(position).getString("title")) + " board.");
                        }
                    } else {
                      // For counts other than 1, the sentence gives the number of items. The
                      // uploads of all the items are then merged into one strip of thumbnails.
                      viewholder.title.setText(topicModelList.get(position).getString("editorname") + " added " + topicModelList.get(position).get("editcount") + " item(s) in " + quote(topicModelList.get(position).getString("title")) + " board.");
                        if(topicModelList.get(position).contains("itemsadded")){
                            ArrayList<HashMap<String,Object>> maps = (ArrayList<HashMap<String, Object>>) topicModelList.get(position).get("itemsadded");
                            List<String> uploadedimages = new ArrayList<>();
                            List<String> mediatypess = new ArrayList<>();
                            // Only items that have both uploadedImages and mediatypes add to the
                            // merged lists, and both lists are appended together so their indexes
                            // stay aligned. For example, item A has 2 uploads, B has none and C
                            // has 1: the merged list has 3 entries, and the thumbnails show A's
                            // two and then C's one.
                            for(int i = 0; i <maps.size();i++){
                                if( maps.get(i).get("uploadedImages") != null && maps.get(i).get("mediatypes") != null) {
                                    uploadedimages.addAll((List<String>) maps.get(i).get("uploadedImages"));
                                    mediatypess.addAll((List<String>) maps.get(i).get("mediatypes"));
                                }
                            }


                            if(uploadedimages.size() > 0){
                                List<String> mediatypes  = mediatypess;
                                viewholder.images.setVisibility(View.VISIBLE);
                                // No null check is needed here because the merged list always
                                // exists. Index i must still exist in it, so each item's
                                // mediatypes list needs at least as many entries as its
                                // uploadedImages list.
                                if(mediatypes.get(0).equals("2")){
                                    Glide.with(context).load(R.drawable.ic_audiotrack_black_24dp).into(viewholder.image1);
                                }else {
                                    Glide.with(context).load(uploadedimages.get(0)).into(viewholder.image1);
                                }
                                if (uploadedimages.size() > 1) {
                                    viewholder.images.setVisibility(View.VISIBLE);
                                    viewholder.imagecard2.setVisibility(View.VISIBLE);
                                    if(mediatypes.get(1).equals("2")){
                                        Glide.with(context).load(R.drawable.ic_audiotrack_black_24dp).into(viewholder.image2);
                                    }else {
                                        Glide.with(context).load(uploadedimages.get(1)).into(viewholder.image2);
                                    }
                                } else {
                                    viewholder.imagecard2.setVisibility(View.GONE);
                                }
                                if (uploadedimages.size() > 2) {
                                    viewholder.imagecard3.setVisibility(View.VISIBLE);
                                    if(mediatypes.get(2).equals("2")){
                                        Glide.with(context).load(R.drawable.ic_audiotrack_black_24dp).into(viewholder.image3);
                                    }else {
                                        Glide.with(context).load(uploadedimages.get(2)).into(viewholder.image3);
                                    }                                } else {
                                    viewholder.imagecard3.setVisibility(View.GONE);
                                }
                            }else {
                                viewholder.images.setVisibility(View.GONE);

                            }
                        }else {
                            // Reached only when there are several items and no itemsadded field,
                            // so no thumbnails are set here.
                            viewholder.title.setText(topicModelList.get(position).getString("editorname") + " added " + topicModelList.get(position).get("editcount") + " item(s) in " + quote(topicModelList.get(position).getString("title")) + " board.");
                        }
                    }
                } else if (topicModelList.get(position).get("type").toString().equals("12")) {
                    viewholder.images.setVisibility(View.GONE);

                    // List notices take the name from userName, while both board wordings below
                    // take it from ownername.
                    viewholder.title.setText(topicModelList.get(position).getString("userName") + " created a list " + quote(topicModelList.get(position).getString("title")));
                } else if (topicModelList.get(position).get("type").toString().equals("15")) {
                    viewholder.images.setVisibility(View.GONE);

                    viewholder.title.setText(topicModelList.get(position).getString("ownername") + " created a board " + " " + quote(topicModelList.get(position).getString("title")));
                } else {
                    viewholder.images.setVisibility(View.GONE);

                    viewholder.title.setText(topicModelList.get(position).getString("ownername") + " created a board " + quote(topicModelList.get(position).getString("title")));
                }
                break;
            // Post row. Each visibility below is set explicitly in both branches because holders
            // are recycled between posts.
            case 1:
                ViewHolder viewHolder = (ViewHolder) holder;
                // timeInMills must be present and its string form must parse as a long, or
                // parseLong throws.
                long millisecond = Long.parseLong(topicModelList.get(position).get("timeInMills").toString());
                Date cd2 = new Date(millisecond);
                Calendar cal = Calendar.getInstance();
                cal.setTime(cd2);
                // The menu, media and file setup runs only when Util.isValidContextForGlide
                // accepts the context. The title, time, avatar and name below are bound in either
                // case.
                if (Util.isValidContextForGlide(context)) {
                    viewHolder.feedmenu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PopupMenu popup = new PopupMenu(context, view);
                            MenuInflater inflater = popup.getMenuInflater();
                            inflater.inflate(R.menu.feedsmenu, popup.getMenu());
                            Menu menu = popup.getMenu();
                            // Edit and delete stay visible only when the post's userId equals the
                            // stored userid. A missing preference defaults to "", which matches no
                            // real id.
                            if (!topicModelList.get(position).getString("userId").equals(prefs.getString("userid", ""))) {
                                menu.findItem(R.id.edit).setVisible(false);
                                menu.findItem(R.id.delete).setVisible(false);
                            } else {
                                menu.findItem(R.id.delete).setVisible(true);
                                menu.findItem(R.id.edit).setVisible(true);
                            }

                            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    switch (item.getItemId()) {
                                        case R.id.edit:
                                            // The position captured at bind time picks the post
                                            // that is passed to the edit screen.
                                            editpost(position);

                                            popup.dismiss();

                                            break;
                                        case R.id.delete:
                                            deletepost(position);
                                            popup.dismiss();
                                            break;
                                        case R.id.bookmark:
                                            // Membership is tested by looking for the preference
                                            // userid inside the string form of the saved array.
                                            // The write uses the FirebaseAuth uid, and
                                            // getCurrentUser must be non-null here.
                                            if (topicModelList.get(position).get("saved") != null) {
                                                if (topicModelList.get(position).get("saved").toString().contains(prefs.getString("userid", ""))) {
                                                    // arrayRemove drops every copy of the uid from
                                                    // saved. arrayUnion adds it only when it is absent,
                                                    // so repeated taps never create duplicates.
                                                    db.collection("topic_database").document(topicModelList.get(position).getId()).update("saved", FieldValue.arrayRemove(FirebaseAuth.getInstance().getCurrentUser().getUid()));
                                                } else {
                                                    db.collection("topic_database").document(topicModelList.get(position).getId()).update("saved", FieldValue.arrayUnion(FirebaseAuth.getInstance().getCurrentUser().getUid()));
                                                }
                                            } else {
                                                // A post with no saved field gets the array created
                                                // by arrayUnion with just this uid.
                                                db.collection("topic_database").document(topicModelList.get(position).getId()).update("saved", FieldValue.arrayUnion(FirebaseAuth.getInstance().getCurrentUser().getUid()));

                                            }

                                            popup.dismiss();
                                            break;
                                    }
                                    // Returning true for every item tells PopupMenu the click was
                                    // handled.
                                    return true;
                                }
                            });

                            popup.show();

                        }
                    });
                    Log.i("11111111", "onBindViewHolder: " + topicModelList.get(position).contains("metaImageURls"));
                    // The file strip and the "+ n more" label start hidden on every bind. The
                    // blocks below show them only when the post needs them.
                    viewHolder.rl1.setVisibility(View.GONE);
                    viewHolder.more.setVisibility(View.GONE);
                    // A link preview shows the first entry of metaImageURls in the card. An empty
                    // or absent list hides both the card and its image.
                    if (topicModelList.get(position).contains("metaImageURls")) {

                        List<String> metaImages = (List<String>) topicModelList.get(position).get("metaImageURls");
                        if (metaImages != null && metaImages.size() > 0) {
                            viewHolder.card.setVisibility(View.VISIBLE);
                            viewHolder.image.setVisibility(View.VISIBLE);
                            Glide.with(context).load(metaImages.get(0)).into(viewHolder.image);
                        } else {
                            viewHolder.image.setVisibility(View.GONE);
                            viewHolder.card.setVisibility(View.GONE);

                        }
                    } else {
                        viewHolder.card.setVisibility(View.GONE);
                        viewHolder.image.setVisibility(View.GONE);

                    }
                    // Attached files appear as a vertical list in uploadedimagerecycler inside
                    // rl1. While they show, the link card and the single-image card are hidden.
                    if (topicModelList.get(position).contains("uploadedFiles")) {

                        List<String> uploadedFiles = (List<String>) topicModelList.get(position).get("uploadedFiles");
                        if (uploadedFiles != null && uploadedFiles.size() > 0) {
                            // filedetails is read as a raw list that runs parallel to
                            // uploadedFiles, one entry per file.
                            ArrayList fileModels =  (ArrayList)topicModelList.get(position).get("filedetails");
                            viewHolder.card1.setVisibility(View.GONE);
                            viewHolder.rl1.setVisibility(View.VISIBLE);
                            viewHolder.card.setVisibility(View.GONE);
                            List<String> uploadedfiles = uploadedFiles;
                            ArrayList fileModelsnew = fileModels;

                            // Only the first three files are listed, and the label counts the
                            // rest. With 5 files, indexes 0 to 2 are shown and the label reads "+
                            // 2 more". filedetails must then hold at least three entries, or
                            // subList throws. Copying the subList into a new ArrayList detaches it
                            // from the document's list.
                            if (uploadedfiles.size() > 3) {
                                viewHolder.more.setVisibility(View.VISIBLE);
                                viewHolder.more.setText("+ " + String.valueOf(uploadedfiles.size() - 3) + " more");
                                uploadedfiles = new ArrayList<>(uploadedfiles.subList(0, 3));
                                fileModelsnew = new ArrayList<>(fileModels.subList(0, 3));

                            }
                            // The adapter receives both the trimmed lists and the full lists, so
                            // it can use all files beyond the three that are displayed.
                            FileDisplayAdapter al = new FileDisplayAdapter((ArrayList<String>) uploadedfiles, context, topicModelList.get(position), fileModelsnew,"feeds",(ArrayList<String>)uploadedFiles,fileModels);
                            viewHolder.uploadedimagerecycler.setLayoutManager(new LinearLayoutManager(context));
                            viewHolder.uploadedimagerecycler.setAdapter(al);

                        } else {
                            viewHolder.card1.setVisibility(View.GONE);
                            viewHolder.rl1.setVisibility(View.GONE);

                        }
                        Log.i("11111111", "onBindViewHolder:there is an image " + topicModelList.get(position).get("metaImageURls"));
                    } else {
                        viewHolder.card1.setVisibility(View.GONE);
                        viewHolder.rl1.setVisibility(View.GONE);

                    }
                    // This block runs after the files block, so a post with files and a website
                    // title ends with the link card visible again, showing the first title.
                    if (topicModelList.get(position).contains("websiteTitles")) {

                        List<String> websiteTitles = (List<String>) topicModelList.get(position).get("websiteTitles");
                        if (websiteTitles != null && websiteTitles.size() > 0) {
                            viewHolder.card.setVisibility(View.VISIBLE);
                            viewHolder.linkheader.setVisibility(View.VISIBLE);
                            viewHolder.linkheader.setText(websiteTitles.get(0));
                        } else {
                            viewHolder.card.setVisibility(View.GONE);
                            viewHolder.linkheader.setVisibility(View.GONE);

                        }
                        Log.i("11111111", "onBindViewHolder:there is an image " + topicModelList.get(position).get("websiteTitles"));
                    } else {
                        viewHolder.card.setVisibility(View.GONE);
                        viewHolder.linkheader.setVisibility(View.GONE);

                    }
                    // Passed to ImageSliderDialog so the dialog knows whether the viewer wrote
                    // this post.
                    Boolean isUserPost=topicModelList.get(position).getString("userId").equals(prefs.getString("userid",""));
                    // One image is shown in card1 and opens a slider dialog when tapped. Two or
                    // more images fill the shared recycler horizontally.
                    if (topicModelList.get(position).contains("uploadedImages")) {

                        List<String> uploadImages = (List<String>) topicModelList.get(position).get("uploadedImages");

                        List<String> mediaTypes = (List<String>) topicModelList.get(position).get("mediatypes");
                        if (uploadImages != null && uploadImages.size() > 0) {
                            if (uploadImages.size() == 1) {
                                // A spinner with stroke width 5 and center radius 30 is shown as
                                // the placeholder while Glide fetches the image.
                                CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(context);
                                circularProgressDrawable.setStrokeWidth(5f);
                                circularProgressDrawable.setCenterRadius(30f);
                                circularProgressDrawable.start();
                                viewHolder.card1.setVisibility(View.VISIBLE);
                                viewHolder.rl1.setVisibility(View.GONE);
                                // The document with this fixed id loads the bundled howtovideo
                                // drawable instead of its first upload.
                                if (topicModelList.get(position).getId().equals("n1UvxaQDQ9wrnWtXA7C4")) {
                                    Glide.with(context).load(R.drawable.howtovideo).placeholder(circularProgressDrawable).into(viewHolder.image1);
                                } else {
                                    Glide.with(context).load(uploadImages.get(0)).placeholder(circularProgressDrawable).into(viewHolder.image1);
                                }
                                viewHolder.card1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        FragmentTransaction ft;
                                        Fragment prev;
                                        // The row's context must be MainActivity or
                                        // NotesActivity, because any other context fails the
                                        // cast. An existing "dialog" fragment is removed before a
                                        // new slider opens, so only one is ever tagged "dialog".
                                        if (context instanceof MainActivity) {
                                            ft = ((MainActivity) context).getSupportFragmentManager().beginTransaction();
                                            prev = ((MainActivity) context).getSupportFragmentManager().findFragmentByTag("dialog");
                                        } else {
                                            ft = ((NotesActivity) context).getSupportFragmentManager().beginTransaction();
                                            prev = ((NotesActivity) context).getSupportFragmentManager().findFragmentByTag("dialog");
                                        }
                                        if (prev != null) {
                                            ft.remove(prev);
                                        }
                                        ft.addToBackStack(null);
                                        // The dialog opens at index 0 with the full image and
                                        // media-type lists, and is tagged "dialog" so the next tap
                                        // can find and replace it.
                                        new ImageSliderDialog((ArrayList<String>) uploadImages, 0, (ArrayList<String>) mediaTypes,isUserPost,topicModelList.get(position),groupModel).show(ft, "dialog");
                                    }
                                });
                            } else {
                                // setAdapter here replaces any FileDisplayAdapter set above on the
                                // same recycler. A post with several images and files therefore
                                // lists only the images.
                                viewHolder.card1.setVisibility(View.GONE);
                                viewHolder.rl1.setVisibility(View.VISIBLE);
                                viewHolder.card.setVisibility(View.GONE);
                                ImageSliderAdapter imageadapter = new ImageSliderAdapter((ArrayList<String>) uploadImages, (ArrayList<String>) mediaTypes, context, topicModelList.get(position),groupModel);
                                viewHolder.uploadedimagerecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                                viewHolder.uploadedimagerecycler.setAdapter(imageadapter);
                            }
                        } else {
                            // When uploadedImages is empty, rl1 stays visible only if files exist.
                            // The cast requires uploadedFiles to be present, or size is called on
                            // null.
                            if(((List<String>)topicModelList.get(position).get("uploadedFiles")).size() > 0){
                                viewHolder.rl1.setVisibility(View.VISIBLE);
                            }else {
                                viewHolder.card1.setVisibility(View.GONE);
                                viewHolder.rl1.setVisibility(View.GONE);
                            }


                        }
                        Log.i("11111111", "onBindViewHolder:there is an image " + topicModelList.get(position).get("metaImageURls"));
                    } else {
                        viewHolder.card1.setVisibility(View.GONE);
                        viewHolder.rl1.setVisibility(View.GONE);

                    }
                }

                // Linkify adds a URLSpan to each web address in the title. The loop below rebuilds
                // the text into ssb with each link shortened and made clickable.
                SpannableString spannableString1 = new SpannableString(topicModelList.get(position).getString("title"));
                Linkify.addLinks(spannableString1, Linkify.WEB_URLS);
                // Linkify does not change the characters, so span offsets read from
                // spannableString1 index this plain copy directly.
                String str = topicModelList.get(position).getString("title");
                URLSpan[] urlSpans = spannableString1.getSpans(0, spannableString1.length(), URLSpan.class);
                SpannableStringBuilder ssb = new SpannableStringBuilder("");
                //iterate over every URLSpan
                if (urlSpans.length > 0) {
                    int numberIteration = 0;
                    int lastSpanEnd = 0;
                    // Text before each link is copied unchanged, then the link itself. For a link
                    // spanning 4 to 34 (30 characters), str[0,4) is appended, then the first 20
                    // link characters plus "...", and after the last link everything from 34 on.
                    for (final URLSpan urlSpan : urlSpans) {
                        //get the start and end points of the span
                        int spanStart = spannableString1.getSpanStart(urlSpan);
                        int spanEnd = spannableString1.getSpanEnd(urlSpan);
                        int spanFlags = spannableString1.getSpanFlags(urlSpan);
                        //append the text between the previous link and this one
                        ssb.append(str.substring(lastSpanEnd, spanStart));
                        //create the clickablespan object
                        SpannableString ss = null;
                        // Links over 20 characters show only their first 20 plus "...". The tap
                        // still opens the full URL kept in urlSpan.
                        if (spanEnd - spanStart > 20) {
                            ss = new SpannableString(str.substring(spanStart, spanStart + 20) + "...");

                        } else {
                            ss = new SpannableString(str.substring(spanStart, spanEnd));
                        }
                        // A tap opens WebViewActivity with the full address under the url extra,
                        // not the shortened text shown.
                        ClickableSpan clickableSpan = new ClickableSpan() {
                            @Override
                            public void onClick(View view) {
                                context.startActivity(new Intent(context, WebViewActivity.class).putExtra("url", urlSpan.getURL()));
                            }
                        };
                        //set the span
                        ss.setSpan(clickableSpan, 0, ss.toString().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        // lastSpanEnd moves to the end of this link, so the next iteration copies
                        // only the text between the two links.
                        ssb.append(ss);
                        lastSpanEnd = spanEnd;

                        numberIteration++;
                        //check is the last iteration
                        if (numberIteration == urlSpans.length) {
                            //append the remaining string (after the end position of the span) to the spannablestringbuilder
                            ssb.append(str.substring(spanEnd));
                        }
                        // Each pass replaces the card's listener, so the card opens the last link
                        // in the title. With two links, it opens the second.
                        viewHolder.card.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                context.startActivity(new Intent(context, WebViewActivity.class).putExtra("url", urlSpan.getURL()));
                            }
                        });
                    }
                    // LinkMovementMethod is what delivers taps to the ClickableSpans in the text.
                    viewHolder.textView.setMovementMethod(LinkMovementMethod.getInstance());

                } else {
                    // A title without links hides the preview image and keeps the text as it is.
                    viewHolder.image.setVisibility(View.GONE);
                    ssb.append(str);
                }
                // An empty or link-free empty title hides the text view, so no blank line is left.
                if (ssb.length() > 0) {
                    viewHolder.textView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.textView.setVisibility(View.GONE);
                }
                // The 200 limit applies to the rebuilt text, after links were shortened. A
                // 250-character result shows its first 200 characters and then " Read more".
                if (ssb.length() > 200) {
                    viewHolder.textView.setMovementMethod(LinkMovementMethod.getInstance());
                    setString(viewHolder.textView, false, ssb, ssb.toString(), position);
                } else {
                    viewHolder.textView.setText(ssb, TextView.BufferType.SPANNABLE);
                    // A tap is forwarded only when the text view reports no selection, with both
                    // ends at -1.
                    viewHolder.textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.i("[[[[[[", "onClick: " + viewHolder.textView.getSelectionStart() + " " + viewHolder.textView.getSelectionEnd());
                            if (viewHolder.textView.getSelectionStart() == -1 && viewHolder.textView.getSelectionEnd() == -1) {
                                Log.i("Constraints", "onClick: " + topicModelList.get(position).get("title"));
                                if (onItemClickListener != null) {
                                    onItemClickListener.onItemClickListener(topicModelList.get(position).getString("title"), topicModelList.get(position).getString("date"), topicModelList.get(position).getId(), getFormattedDate(Long.parseLong(topicModelList.get(position).get("timeInMills").toString())), topicModelList.get(position).getString("userId"), topicModelList.get(position).getString("userName"), topicModelList.get(position).get("timeInMills").toString(), topicModelList.get(position).get("privacy").toString(), getType(topicModelList.get(position)), topicModelList.get(position).getString("boardid"), topicModelList.get(position).getString("tabid"));
                                }
                            }
                        }
                    });
                }
                // Shown in the Today, Yesterday or full-date form that getFormattedDate returns.
                viewHolder.timeText.setText(getFormattedDate(Long.parseLong(topicModelList.get(position).get("timeInMills").toString())));
                // A stored userPic equal to the text "null" is treated like a missing field and
                // shows the bundled user drawable.
                if (topicModelList.get(position).contains("userPic")) {
                    if (!topicModelList.get(position).getString("userPic").equals("null")) {
                        Log.i("11111", "onBindViewHolder: here" + topicModelList.get(position).getString("title") + "   "  + topicModelList.get(position).getString("userPic"));
                        Glide.with(context).load(topicModelList.get(position).getString("userPic")).into(viewHolder.userProfile);

                    } else {
                        Log.i("11111", "onBindViewHolder: here123");

                        Glide.with(context).load(R.drawable.user).into(viewHolder.userProfile);
                    }
                } else {
                    Log.i("11111", "onBindViewHolder: here123");

                    Glide.with(context).load(R.drawable.user).into(viewHolder.userProfile);
                }
                viewHolder.post_user_name.setText(topicModelList.get(position).getString("userName"));

                break;
            // Notes strip. The old snapshot listener is removed first, so a rebound holder never
            // keeps two live queries that both set adapters.
            case 2:
                NotesViewHolder viewHolder1 = (NotesViewHolder) holder;
                if (viewHolder1.registration != null) {
                    viewHolder1.registration.remove();
                }
                // Watches boards of this group, newest first. Every snapshot builds a new
                // NotesAdapter, so the strip follows changes live until the listener is removed.
                viewHolder1.registration = FirebaseFirestore.getInstance().collection("board").whereEqualTo("groupId", groupModel.getGroupId()).orderBy("timeInMills", Query.Direction.DESCENDING).addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot value, @Nullable FirebaseFirestoreException error) {
                        // Errors and null snapshots are skipped, leaving whatever adapter the
                        // strip already shows.
                        if (error != null || value == null) {
                            return;
                        }
                        List<DocumentSnapshot> documentSnapshots = value.getDocuments();
                        viewHolder1.notesrv.setVisibility(View.VISIBLE);
                        viewHolder1.notesrv.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                        // A null entry is inserted at index 0 as a leading slot for NotesAdapter.
                        // The first four entries, the null plus the three newest boards, are
                        // shown. With 6 boards the list has 7 entries and the strip gets 4, while
                        // the full list is passed alongside.
                        documentSnapshots.add(0, null);
                        ArrayList<DocumentSnapshot> isosize;
                        if (documentSnapshots.size() > 4) {
                            isosize = new ArrayList<>(documentSnapshots.subList(0, 4));
                        } else {
                            // With four or fewer entries, the same list object is reused. The cast
                            // needs getDocuments to return an ArrayList at runtime.
                            isosize = (ArrayList<DocumentSnapshot>) documentSnapshots;
                        }
                        NotesAdapter adapter = new NotesAdapter(context, isosize, groupModel, documentSnapshots,isAdmin);
                        viewHolder1.notesrv.setAdapter(adapter);
                    }
                });
                break;
        }
    }

    /**
     * The type extra comes from getType, so a post without a type field sends "0". The timestamp
     * is sent as the raw timeInMills text.
     */
    private void editpost(int position) {
        Intent intent = new Intent(context, TopicFromActivity.class);
        intent.putExtra("Topic", topicModelList.get(position).getString("title"));
        intent.putExtra("post_id", topicModelList.get(position).getId());
        intent.putExtra("timestamp", topicModelList.get(position).get("timeInMills").toString());
        intent.putExtra("type", getType(topicModelList.get(position)));
        intent.putExtra("groupinfo", groupModel);
        context.startActivity(intent);
    }

    /**
     * In feeds mode position 0 is always the notes strip, whatever the document there holds.
     * Elsewhere, types 10, 11, 12 and 15 become notices and every other type a post. The type
     * field must be present here, since toString is called on it directly.
     */
    @Override
    public int getItemViewType(int position) {
            if (position == 0 && from.equals("feeds")) {
                return 2;
            } else {
                if (topicModelList.get(position).get("type").toString().equals("10") || topicModelList.get(position).get("type").toString().equals("11") || topicModelList.get(position).get("type").toString().equals("12") || topicModelList.get(position).get("type").toString().equals("15")) {
                    return 0;
                } else {
                    return 1;
                }
        }

    }

    /**
     * In feeds mode the count includes position 0, which shows as the notes strip.
     */
    @Override
    public int getItemCount() {
        return topicModelList.size();
    }

    /**
     * Replaces any earlier listener. Passing null turns tap forwarding off.
     */
    public void setOnItemClickListener(OnItemClickListener listener){
        this.onItemClickListener = listener;
    }

    /**
     * Set the listener that receives the poster's userId when a name is tapped.
     */
    public void setOnImgeClickListener(OnImageClickListener listener){
        this.onImageClickListener = listener;
    }

    /**
     * Receives eleven values read from the tapped post. formattedDate comes from getFormattedDate,
     * timestamp is the raw timeInMills text, and type comes from getType.
     */
    public interface OnItemClickListener{
        void onItemClickListener(String title, String date, String id,String formattedDate, String userid, String userName, String timestamp, String privacy, String type, String boardid, String tabid);
    }

    public interface OnImageClickListener{
        void onImageClick(String userId);
    }

    /**
     * Listeners are attached once in the constructor and read getAdapterPosition when tapped, so
     * they follow the row after moves. NO_POSITION guards taps that arrive while the row is being
     * removed.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView textView, timeText, likeText, commentText,post_user_name;

        ImageView userProfile,feedmenu,image;
        RecyclerView uploadedimagerecycler;
        private boolean isLikedClicked = false;
        TextView more,linkheader;
        CardView card,card1,pollrl3,pollrl4;
        RelativeLayout rl1,pollcard;
        ImageView image1;
        TextView option1,option2,option3,option4,percent1,percent2,percent3,percent4;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            textView = (TextView) itemView.findViewById(R.id.topic_name);
            timeText = (TextView) itemView.findViewById(R.id.topic_time);
            post_user_name = (TextView) itemView.findViewById(R.id.post_user_name);
            userProfile = (ImageView) itemView.findViewById(R.id.post_user_profile_photo);
            feedmenu = (ImageView) itemView.findViewById(R.id.feedmenu);
            more = (TextView) itemView.findViewById(R.id.more);
            image = (ImageView) itemView.findViewById(R.id.image);
            linkheader = (TextView) itemView.findViewById(R.id.linkheader);
            card = (CardView) itemView.findViewById(R.id.card);

            rl1 = (RelativeLayout) itemView.findViewById(R.id.rl1);
            pollrl3 = (CardView) itemView.findViewById(R.id.pollrl3);
            pollrl4 = (CardView) itemView.findViewById(R.id.pollrl4);
            card1 = (CardView) itemView.findViewById(R.id.card1);
            image1 = (ImageView) itemView.findViewById(R.id.image1);
            pollcard = (RelativeLayout) itemView.findViewById(R.id.pollcard);

            option1 = (TextView)itemView.findViewById(R.id.option1);
            option2 = (TextView)itemView.findViewById(R.id.option2);
            option3 = (TextView)itemView.findViewById(R.id.option3);
            option4 = (TextView)itemView.findViewById(R.id.option4);

            percent4 = (TextView)itemView.findViewById(R.id.percent4);
            percent3 = (TextView)itemView.findViewById(R.id.percent3);
            percent2 = (TextView)itemView.findViewById(R.id.percent2);
            percent1 = (TextView)itemView.findViewById(R.id.percent1);
            uploadedimagerecycler = (RecyclerView) itemView.findViewById(R.id.uploadedimagerecycler);

            // A tap on the author name reports that post's userId through onImageClickListener.
            post_user_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    if (onImageClickListener != null) {
                        onImageClickListener.onImageClick(topicModelList.get(getAdapterPosition()).getString("userId"));
                    }
                }
            });
            // A tap anywhere else on the row forwards the same eleven values as a tap on the short
            // title text.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClickListener(topicModelList.get(getAdapterPosition()).getString("title"), topicModelList.get(getAdapterPosition()).getString("date"), topicModelList.get(getAdapterPosition()).getId(), getFormattedDate(Long.parseLong(topicModelList.get(getAdapterPosition()).get("timeInMills").toString())), topicModelList.get(getAdapterPosition()).getString("userId"), topicModelList.get(getAdapterPosition()).getString("userName"), topicModelList.get(getAdapterPosition()).get("timeInMills").toString(), topicModelList.get(getAdapterPosition()).get("privacy").toString(), getType(topicModelList.get(getAdapterPosition())), topicModelList.get(getAdapterPosition()).getString("boardid"), topicModelList.get(getAdapterPosition()).getString("tabid"));
                    }
                }
            });
            // rl1 needs its own listener, because a view with a click listener handles taps itself
            // instead of passing them to itemView.
            rl1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClickListener(topicModelList.get(getAdapterPosition()).getString("title"), topicModelList.get(getAdapterPosition()).getString("date"), topicModelList.get(getAdapterPosition()).getId(), getFormattedDate(Long.parseLong(topicModelList.get(getAdapterPosition()).get("timeInMills").toString())), topicModelList.get(getAdapterPosition()).getString("userId"), topicModelList.get(getAdapterPosition()).getString("userName"), topicModelList.get(getAdapterPosition()).get("timeInMills").toString(), topicModelList.get(getAdapterPosition()).get("privacy").toString(), getType(topicModelList.get(getAdapterPosition())), topicModelList.get(getAdapterPosition()).getString("boardid"), topicModelList.get(getAdapterPosition()).getString("tabid"));
                    }
                }
            });
        }
    }

    /**
     * Notice row: a sentence plus up to three thumbnail cards. The images field holds the layout's
     * rl1 container.
     */
    class NotificationViewholder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView image1, image2, image3;
        CardView imagecard1, imagecard2, imagecard3;
        CardView cardView;
        RelativeLayout images;

        public NotificationViewholder(@NonNull View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            imagecard1 = (CardView) itemView.findViewById(R.id.imagecard1);
            imagecard2 = (CardView) itemView.findViewById(R.id.imagecard2);

            imagecard3 = (CardView) itemView.findViewById(R.id.imagecard3);

            image1 = (ImageView) itemView.findViewById(R.id.image1);
            image2 = (ImageView) itemView.findViewById(R.id.image2);

            image3 = (ImageView) itemView.findViewById(R.id.image3);

            images = (RelativeLayout) itemView.findViewById(R.id.rl1);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // Type 11 is compared on the raw stored value, so it matches only the string
                    // "11". The other checks go through toString.
                    if (topicModelList.get(getAdapterPosition()).get("type").equals("11")) {
                        Intent intent = new Intent(context, DiscussionActivity.class);
                        intent.putExtra("id", topicModelList.get(getAdapterPosition()).get("boardid").toString());
                        intent.putExtra("groupinfo", groupModel);
                        context.startActivity(intent);
                    }else if(topicModelList.get(getAdapterPosition()).get("type").toString().equals("12") || topicModelList.get(getAdapterPosition()).get("type").toString().equals("23")){
                        Intent intent = new Intent(context, ReminderActivity.class);
                        intent.putExtra("postId", topicModelList.get(getAdapterPosition()).get("postId").toString());
                        intent.putExtra("groupinfo", groupModel);
                        context.startActivity(intent);
                    }
                    else {
                        // Either branch opens NotesActivity keyed by the document's boarddid
                        // field, which must be present.
                        if (topicModelList.get(getAdapterPosition()).get("editcount") != null) {
                            Intent intent = new Intent(context, NotesActivity.class);
                            intent.putExtra("boardid", topicModelList.get(getAdapterPosition()).get("boarddid").toString());
                            intent.putExtra("groupinfo", groupModel);
                            context.startActivity(intent);
                        } else {
                            Intent intent = new Intent(context, NotesActivity.class);
                            intent.putExtra("boardid", topicModelList.get(getAdapterPosition()).get("boarddid").toString());
                            intent.putExtra("groupinfo", groupModel);
                            context.startActivity(intent);
                        }
                    }
                }
            });
        }
    }

    /**
     * registration holds this holder's live Firestore listener, so the next bind can remove it
     * before adding a new one.
     */
    class NotesViewHolder extends RecyclerView.ViewHolder {
        RecyclerView notesrv;
        ListenerRegistration registration;

        public NotesViewHolder(@NonNull View itemView) {
            super(itemView);
            notesrv = (RecyclerView) itemView.findViewById(R.id.notesrv);
        }
    }

    /**
     * Returns "0" for documents with no type field. Otherwise it returns the stored value's string
     * form, so a number 14 becomes "14".
     */
    String getType(DocumentSnapshot documentSnapshot) {
        if (documentSnapshot.contains("type")) {
            return documentSnapshot.get("type").toString();
        } else {
            return "0";
        }
    }

    /**
     * Dates are compared by calendar day. The current day gives "Today, ..." and the day before
     * gives "Yesterday, ...". Other dates show in full, for example "March 04 , 9:05
     * pm". AM and PM are lowercased in every form.
     */
    String getFormattedDate(long smsDateInMilis)  {
        // Two Calendars at the current time are compared with the post time, one of them moved
        // back a day.
        Calendar smsTime = Calendar.getInstance();
        smsTime.setTimeInMillis(smsDateInMilis);

        Calendar now = Calendar.getInstance();

        DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
        String[] amPmStrings = {"am", "pm"};
        symbols.setAmPmStrings(amPmStrings);
        Calendar yesterday = Calendar.getInstance();
        // add rolls back across month and year ends. On January 1, December 31 of the previous
        // year still counts as Yesterday, because YEAR is compared too.
        yesterday.add(Calendar.DATE, -1);
        // Both YEAR and DAY_OF_YEAR must match. Day 40 of last year therefore does not count as
        // Today.
        if (now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == smsTime.get(Calendar.DAY_OF_YEAR)) {
            String str = DateFormat.format("h:mm aa", smsTime).toString().replace("AM","am").replace("PM","pm");
            return "Today, " + str;
        } else if (yesterday.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR) && yesterday.get(Calendar.DAY_OF_YEAR) == smsTime.get(Calendar.DAY_OF_YEAR)) {
            String str = DateFormat.format("h:mm aa", smsTime).toString().replace("AM","am").replace("PM","pm");
            return "Yesterday, " + str;

        } else {

            // Older dates carry no year, so the same day a year apart gives the same text, for
            // example "March 04 , 9:05 pm".
            return DateFormat.format("MMMM dd , h:mm aa", smsTime).toString().replace("AM","am").replace("PM","pm");


        }

    }

    /**
     * The confirmation dialog deletes the document by its id. This method does not remove the
     * entry from topicModelList or notify the adapter.
     */
    private void deletepost(final int position) {

        new AlertDialog.Builder(context)
                .setTitle("Delete this post")
                .setMessage("Are you sure you want to delete?")

                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int which) {
                        // Continue with delete operation

                        db.collection("topic_database").document(topicModelList.get(position).getId())
                                .delete()
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        // A toast reports success or failure, and then the dialog
                                        // is dismissed either way.
                                        if (task.isSuccessful()) {
                                            Toast.makeText(context, "Post Deleted Sucessfully", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(context, "Could not delete post", Toast.LENGTH_SHORT).show();
                                        }
                                        dialog.dismiss();
                                    }
                                });
                    }
                })

                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        // No is pressed, so the dialog closes with nothing written.
                        dialog.cancel();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();


    }

    /**
     * Toggles between the folded and full title. A span made with clicked true expands the text,
     * and one made with false folds it back.
     */
    class MyClickableSpan extends ClickableSpan {
        Boolean clicked;
        TextView commentText;
        SpannableStringBuilder maintitle;
        String originalcomment;
        int position;

        public MyClickableSpan(TextView commentText, boolean clicked, SpannableStringBuilder maintitle, String originalcomment, int position) {

            this.clicked = clicked;
            this.commentText = commentText;
            this.maintitle = maintitle;
            this.originalcomment = originalcomment;
            this.position = position;
        }

        @Override
        public void onClick(View widget) {
            // Calls setString with the same flag the span was given. The Read more span therefore
            // expands the text, and the View Less span folds it.
            if (clicked == false) {
                setString(commentText, false, maintitle, originalcomment, position);
            } else {
                setString(commentText, true, maintitle, originalcomment, position);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Removes the underline but keeps the default link color for the Read more and View
            // Less labels.
            ds.setUnderlineText(false);
        }


    }

    /**
     * With clicked false, it shows the first 200 characters of maintitle followed by " Read more".
     * With clicked true, it shows originalcomment followed by " View Less". The body text carries
     * a ClickableSpan that forwards to the item listener and draws black with no underline.
     * maintitle must hold at least 200 characters for the folded form.
     */
    private void setString(final TextView commentText, boolean clicked, final SpannableStringBuilder maintitle, final String originalcomment, final int position) {
        Log.i("000", "setString: " + originalcomment);
        if (clicked == false) {


            // Copying maintitle into a new builder means the clear below empties only the copy, so
            // the caller's text stays whole for later toggles.
            SpannableStringBuilder spannableStringbuild = new SpannableStringBuilder(maintitle);


            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    setString(commentText, true, maintitle, originalcomment, position);
                }
            };

            // The label is drawn at 75 percent size in gray, and MyClickableSpan on it switches to
            // the full form.
            Spannable spannableString2 = new SpannableString(" Read more");
            spannableString2.setSpan(new RelativeSizeSpan(0.75f), 0, spannableString2.toString().length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            spannableString2.setSpan(new MyClickableSpan(commentText, true, maintitle, originalcomment, position), 0, spannableString2.toString().length(), Spanned.SPAN_INTERMEDIATE);
            spannableString2.setSpan(new ForegroundColorSpan(Color.GRAY), 0, spannableString2.toString().length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);


            // subSequence keeps the spans inside the first 200 characters, including clickable
            // shortened links. A 260-character title folds to 210 characters.
            Spannable spannableString1 = new SpannableString(spannableStringbuild.subSequence(0, 200));

            spannableString1.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClickListener(topicModelList.get(position).getString("title"), topicModelList.get(position).getString("date"), topicModelList.get(position).getId(), getFormattedDate(Long.parseLong(topicModelList.get(position).get("timeInMills").toString())), topicModelList.get(position).getString("userId"), topicModelList.get(position).getString("userName"), topicModelList.get(position).get("timeInMills").toString(), topicModelList.get(position).get("privacy").toString(), getType(topicModelList.get(position)), topicModelList.get(position).getString("boardid"), topicModelList.get(position).getString("tabid"));
                    }
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(ContextCompat.getColor(context, R.color.Black));
                    ds.setUnderlineText(false);
                }
            }, 0, spannableString1.toString().length(), Spanned.SPAN_INTERMEDIATE);
            spannableStringbuild.clear();
            spannableStringbuild.append(spannableString1);
            spannableStringbuild.append(spannableString2);


            commentText.setText(spannableStringbuild, TextView.BufferType.SPANNABLE);

        } else {

            SpannableStringBuilder spannableStringbuild = new SpannableStringBuilder(maintitle);


            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    setString(commentText, false, maintitle, originalcomment, position);

                }
            };

            Spannable spannableString2 = new SpannableString(" View Less");
            spannableString2.setSpan(new RelativeSizeSpan(0.75f), 0, spannableString2.toString().length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            spannableString2.setSpan(new ForegroundColorSpan(Color.GRAY), 0, spannableString2.toString().length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            spannableString2.setSpan(new MyClickableSpan(commentText, false, maintitle, originalcomment, position), 0, spannableString2.toString().length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            // originalcomment is plain text, so the full form carries no per-link spans. The whole
            // text forwards to the item listener instead.
            Spannable spannableString3 = new SpannableString(originalcomment);
            spannableString3.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClickListener(topicModelList.get(position).getString("title"), topicModelList.get(position).getString("date"), topicModelList.get(position).getId(), getFormattedDate(Long.parseLong(topicModelList.get(position).get("timeInMills").toString())), topicModelList.get(position).getString("userId"), topicModelList.get(position).getString("userName"), topicModelList.get(position).get("timeInMills").toString(), topicModelList.get(position).get("privacy").toString(), getType(topicModelList.get(position)), topicModelList.get(position).getString("boardid"), topicModelList.get(position).getString("tabid"));
                    }
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(ContextCompat.getColor(context, R.color.Black));
                    ds.setUnderlineText(false);
                }
            }, 0, spannableString3.toString().length(), Spanned.SPAN_INTERMEDIATE);
            spannableStringbuild.clear();
            // The full text comes first and the label is appended, so View Less always sits at the
            // end.
            spannableStringbuild.append(spannableString3);

            spannableStringbuild.append(spannableString2);


            commentText.setText(spannableStringbuild, TextView.BufferType.SPANNABLE);
        }

    }

    /**
     * Stores the text in the tag only once, so later calls restore from the first text they saw.
     * The work waits for layout, and the listener removes itself on first run so it fires once.
     * maxLine 0 cuts at the end of line one, a positive maxLine cuts at the end of that line once
     * the text reaches it, and any other case keeps all the text.
     */
    private static void makeTextViewResizable(final TextView tv, final int maxLine, final String expandText, final boolean viewMore) {

        if (tv.getTag() == null) {
            tv.setTag(tv.getText());
        }
        final int[] endIndex = new int[1];
        ViewTreeObserver vto = tv.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                ViewTreeObserver obs = tv.getViewTreeObserver();
                obs.removeGlobalOnLayoutListener(this);
                if (maxLine == 0) {
                    endIndex[0] = tv.getLayout().getLineEnd(0);
                    // The cut moves back by the label length minus one to make room for it. With
                    // "View More" (9 characters) and a line ending at 500, characters 0 to 491 are
                    // kept and " View More" is appended.
                    String text = tv.getText().subSequence(0, endIndex[0] - expandText.length() + 1) + " " + expandText;
                    tv.setText(text);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    // The new text is parsed with Html.fromHtml, and its label is made clickable.
                    // getLayout must be non-null when this listener runs.
                    tv.setText(
                            addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, endIndex[0],
                                    expandText, viewMore), TextView.BufferType.SPANNABLE);
                } else if (maxLine > 0 && tv.getLineCount() >= maxLine) {

                    endIndex[0] = tv.getLayout().getLineEnd(maxLine - 1);
                    String text = tv.getText().subSequence(0, endIndex[0] - expandText.length() + 1) + " " + expandText;
                    tv.setText(text);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    tv.setText(
                            addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, endIndex[0],
                                    expandText, viewMore), TextView.BufferType.SPANNABLE);
                } else {
                    // When there are fewer lines than the limit, everything up to the end of the
                    // last line is kept, and the label is appended without trimming.
                    endIndex[0] = tv.getLayout().getLineEnd(tv.getLayout().getLineCount() - 1);
                    String text = tv.getText().subSequence(0, endIndex[0]) + " " + expandText;
                    tv.setText(text);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    tv.setText(
                            addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, endIndex[0],
                                    expandText, viewMore), TextView.BufferType.SPANNABLE);
                }
            }
        });

    }

    /**
     * Makes the first occurrence of the label clickable. The endIndex parameter receives the cut
     * index and is not used here.
     */
    private static SpannableStringBuilder addClickablePartTextViewResizable(final Spanned strSpanned, final TextView tv,
                                                                            final int endIndex, final String spanableText, final boolean viewMore) {
        // The span goes on the first match of the label. If the same words appear earlier in the
        // text, that earlier spot becomes the clickable one.
        String str = strSpanned.toString();
        SpannableStringBuilder ssb = new SpannableStringBuilder(strSpanned);

        if (str.contains(spanableText)) {


            ssb.setSpan(new ClickableSpan() {

                @Override
                public void onClick(View widget) {

                    tv.setLayoutParams(tv.getLayoutParams());
                    // A tap restores the text stored in the tag, then resizes again in the other
                    // mode. viewMore true shows all lines with View Less, and false shows 10 lines
                    // with View More.
                    tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
                    tv.invalidate();
                    if (viewMore) {
                        makeTextViewResizable(tv, -1, "View Less", false);
                    } else {
                        makeTextViewResizable(tv, 10, "View More", true);
                    }

                }
            }, str.indexOf(spanableText), str.indexOf(spanableText) + spanableText.length(), 0);

        }
        return ssb;

    }

    /**
     * Reads a frame from the video at the given path and returns it, or null if the retriever
     * finds none. Any exception is rethrown as a Throwable whose message includes the cause.
     * release in finally frees the retriever whether or not reading succeeded.
     */
    public static Bitmap retriveVideoFrameFromVideo(String videoPath) throws Throwable {
        Bitmap bitmap = null;
        MediaMetadataRetriever mediaMetadataRetriever = null;
        try {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            // From API 14 on, the source is set with an empty headers map. Older versions use the
            // path-only form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                mediaMetadataRetriever.setDataSource(videoPath, new HashMap<String, String>());
            else
                mediaMetadataRetriever.setDataSource(videoPath);
            // With no time argument, the platform picks a representative frame to return.
            bitmap = mediaMetadataRetriever.getFrameAtTime();
        } catch (Exception e) {
            e.printStackTrace();
            throw new Throwable("Exception in retriveVideoFrameFromVideo(String videoPath)" + e.getMessage());

        } finally {
            if (mediaMetadataRetriever != null) {
                mediaMetadataRetriever.release();
            }
        }
        return bitmap;
    }
}
