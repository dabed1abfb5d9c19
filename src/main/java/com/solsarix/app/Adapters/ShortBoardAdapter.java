/*
 * Binds a list of Firestore board documents to three row kinds, image posts, video posts and
 * reshares, picking one per item from the reshare field and the first media type. Each bind method
 * fills the title with clickable hashtags, the time label and the images, shows an options menu to
 * owners and moderators, and sets handlers. These handlers open the notes, profile and tag
 * screens, write follow and like records, share the post or open a group picker. The adapter
 * shares its document list with the caller and changes it in removeItem, restoreItem, deletepost
 * and visibility_of_pod, each followed by a notify call; the moderator ids load asynchronously in
 * the constructor, and the login preferences supply the current user's id, name and phone. Sharing
 * renders a layout into a cached PNG, exposes it through a FileProvider, builds a short Firebase
 * dynamic link and sends an ACTION_SEND intent, while like and comment counts come from Firestore
 * snapshot listeners in the holders.
 */
package com.solsarix.app.Adapters;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.google.gson.Gson;
import com.solsarix.app.Activities.GroupActivity;
import com.solsarix.app.Activities.HashTagsActivity;
import com.solsarix.app.Activities.Notes2Activity;
import com.solsarix.app.Activities.NotesActivity;
import com.solsarix.app.Activities.ProfileActivity;
import com.solsarix.app.CustomViews.CircleProgressBar;
import com.solsarix.app.Dialogs.TitleDialog;
import com.solsarix.app.R;
import com.solsarix.app.TagModule.TagActivity;
import com.solsarix.app.TagModule.instatag.InstaTag;
import com.solsarix.app.TagModule.utilities.DataSnapTemp;
import com.solsarix.app.VideoModule.Models.TemplateModel;
import com.volokh.danylo.hashtaghelper.HashTagHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nullable;

/**
 * Holders are created per view type and bound by position. Click listeners are set anew on every
 * bind and capture that bind's position, so at click time they read list.get(position) rather than
 * a stored document.
 */
public class ShortBoardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Ids of reshare documents whose tags are currently shown. It lives on the adapter and is
     * keyed by document id, so the shown-or-hidden state follows the document rather than
     * whichever recycled ReshareViewHolder displays it. ReshareViewHolder.onClick adds an id when
     * it shows tags and removes it when it hides them.
     */
    private final ArrayList<String> mTaggedPhotoTagsVisibilityStatusHelper;
    /**
     * Moderator user ids. The list starts empty and is replaced when the constructor's
     * Moderators/Users read succeeds, so a row bound before that read finishes treats a non-owner
     * as an ordinary user. No notify call follows the load, so those rows change only when they
     * are bound again.
     */
    List<String> SuperUsers = new ArrayList<>();
    /**
     * When true, the options popup hides its visibility item. It starts false and is read only
     * inside the three options click handlers.
     */
    Boolean is_User_In_SuperUser = false;
    FirebaseFirestore db = FirebaseFirestore.getInstance();
    /**
     * The "login" preferences. Keys read here are userid (the current user, compared with ownerid
     * and used as the like and follow document id), fullname, phone and id. Reads default to ""
     * except where null is passed as the default.
     */
    SharedPreferences prefs;
    CollectionReference boards;
    private Context context;
    private List<DocumentSnapshot> list;
    /**
     * One flag per position, sized once from the list length at construction. removeItem clears
     * and restoreItem sets the flag at a position. The array is never resized or shifted, so its
     * indexes stay tied to positions rather than documents, and any position passed in must be
     * below the original list size.
     */
    private boolean[] restored;
    /**
     * Set only by the three-argument constructor. Video rows use it to hide the time, title and
     * share row, to show the thumbnail in its own ImageView instead of as the player background,
     * and to leave out the "shots" extra when opening notes.
     */
    boolean from_celebs = false;

    /**
     * The list is kept by reference, not copied. Removals and insertions made here by removeItem,
     * restoreItem, deletepost and visibility_of_pod therefore change the caller's list too, and a
     * caller that changes the list directly must notify the adapter itself.
     */
    public ShortBoardAdapter(Context context, List<DocumentSnapshot> list) {
        this.context = context;
        this.list = list;
        restored = new boolean[list.size()];
        mTaggedPhotoTagsVisibilityStatusHelper = new ArrayList<>();
        prefs = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        // The moderator read is asynchronous and its callback only assigns the field. A failed
        // task leaves the empty list in place, so until a later bind nobody but owners sees the
        // options button.
        db.collection("Moderators").document("Users").get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    DocumentSnapshot document = task.getResult();
                    SuperUsers = (List<String>) document.get("Ids");
                }
            }
        });
    }

    /**
     * Same setup as the two-argument constructor, with from_celebs stored before anything else
     * reads it.
     */
    public ShortBoardAdapter(Context context, List<DocumentSnapshot> list, boolean from_celebs) {
        this.context = context;
        this.list = list;
        this.from_celebs = from_celebs;
        restored = new boolean[list.size()];
        mTaggedPhotoTagsVisibilityStatusHelper = new ArrayList<>();
        prefs = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        db.collection("Moderators").document("Users").get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    DocumentSnapshot document = task.getResult();
                    SuperUsers = (List<String>) document.get("Ids");
                }
            }
        });
    }

    /**
     * Chooses a layout from document content. Any document containing a reshare field gets 1,
     * whatever the field's value; otherwise a first mediatypes entry of "3" gets 2 and everything
     * else gets 0. For example, mediatypes ["3","1"] without reshare gives 2, and a document with
     * no mediatypes field gives 0. When present, mediatypes must hold at least one String, since
     * get(0) is cast to String.
     */
    @Override
    public int getItemViewType(int position) {
        ArrayList mediatypes = (ArrayList) list.get(position).get("mediatypes");
        // Logs each call, tagged with the document id, together with its media types and title.
        Log.i(list.get(position).getId(), "getItemViewType: " + list.get(position).get("mediatypes") + " " + list.get(position).getString("title"));

        // Checked before the media type, so a reshare of a video still uses the reshare layout.
        if (list.get(position).contains("reshare")) {
            return 1;
        }
        if (mediatypes != null && ((String) mediatypes.get(0)).equals("3")) {
            return 2;
        } else {
            return 0;
        }
    }

    /**
     * Maps view types to layouts and holder classes. 0 gives podiumadapter with ViewHolder, 2
     * gives podiumvideoadapter with ShortBoardPlayerViewHolder, and any other value, which from
     * getItemViewType can only be 1, gives resharepodiumadapter with ReshareViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootview;
        if (viewType == 0) {
            rootview = LayoutInflater.from(parent.getContext()).inflate(R.layout.podiumadapter, parent, false);
            return new ViewHolder(rootview);
        } else if (viewType == 2) {
            rootview = LayoutInflater.from(parent.getContext()).inflate(R.layout.podiumvideoadapter, parent, false);
            return new ShortBoardPlayerViewHolder(rootview);
        } else {
            rootview = LayoutInflater.from(parent.getContext()).inflate(R.layout.resharepodiumadapter, parent, false);
            return new ReshareViewHolder(rootview);
        }
    }

    /**
     * Dispatches on the holder's class rather than the view type. This works because
     * onCreateViewHolder pairs each type with exactly one holder class.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder mainHolder, int i) {
        if (mainHolder instanceof ViewHolder) {
            setViewHolderData((ViewHolder) mainHolder, i);
        } else if (mainHolder instanceof ShortBoardPlayerViewHolder) {
            ArrayList mediatypes = (ArrayList) list.get(i).get("mediatypes");
            List imageurls = (List<String>) list.get(i).get("uploadedImages");
            ShortBoardPlayerViewHolder holder = (ShortBoardPlayerViewHolder) mainHolder;
            // Video rows get their text and handlers first, then the cover image through onBind. A
            // document without uploaded images skips onBind, so no cover load is started for it.
            setVideoPlayerViewHolderData(holder, i);
            RequestOptions options = new RequestOptions();
            if (imageurls != null && imageurls.size() > 0) {
                // The position is passed so onBind can leave the first row's cover at its layout
                // size. The RequestManager carries an empty default RequestOptions.
                holder.onBind((String) imageurls.get(0), Glide.with(context).setDefaultRequestOptions(options), i);
            }
        } else {
            setReshareViewHolderData((ReshareViewHolder) mainHolder, i);
        }
    }

    /**
     * Binds an image row: the lifetime ring for temporary boards, the title with clickable
     * hashtags, the owner or moderator options, the time label and images, and the handlers for
     * notes, profile, follow and the two share buttons.
     */
    private void setViewHolderData(ViewHolder holder, int position) {

        // Only boardtype "0" computes a lifetime progress. The value is compared through toString,
        // so a stored String "0" and a stored number 0 both match. A later boardtype "1" check
        // decides the ring's visibility for every row.
        if (list.get(position).get("boardtype").toString().equalsIgnoreCase("0")) {
            Long createdOn = Long.valueOf(0);
            // Fall back to timeInMills when createdon is not a number
            Boolean isLongParsed = false;
            // The try only probes whether createdon parses; the real assignment happens in
            // finally, so it runs in both cases. A Firestore integer reads back as a Long whose
            // toString is plain digits and parses. A value stored as a Double prints with a
            // decimal point, fails the probe and sends the code to timeInMills, which must then
            // parse, or the exception leaves the finally block.
            try {
                Long.parseLong(list.get(position).get("createdon").toString());
            } catch (NumberFormatException e) {
                isLongParsed = true;
            } finally {
                if (isLongParsed) {
                    createdOn = Long.parseLong(list.get(position).get("timeInMills").toString());
                } else {
                    createdOn = Long.parseLong(list.get(position).get("createdon").toString());
                }
            }
            Date createdDate = new Date(createdOn);
            // Milliseconds since creation. It is negative when createdon lies in the future, which
            // makes the ring's progress negative too.
            long elapsedMillis = (new Date().getTime()) - (createdDate.getTime());
            long lifetimeMillis, duration;
            // duration selects the lifetime: "0" means one hour, "2" reads a custom length from
            // durationtime, and any other value, or no duration field at all, falls back to 24
            // hours. contains is checked first so a missing field never reaches toString.
            if (list.get(position).contains("duration") && list.get(position).get("duration").toString().equals("0")) {
                //1Hour
                lifetimeMillis = 1 * 60 * 60 * 1000;
            } else if (list.get(position).contains("duration") && list.get(position).get("duration").toString().equals("2")) {
                // The pattern "#" has no grouping separator, so a whole-number durationtime such
                // as 7200000.0 formats as 7200000 and parses as a long. Raising the maximum
                // fraction digits means a fractional value keeps its fraction, which parseLong
                // rejects with NumberFormatException. durationtime must be stored as a floating
                // value, since it is cast to Double.
                DecimalFormat df = new DecimalFormat("#");
                df.setMaximumFractionDigits(10);
                String myString = df.format((Double) list.get(position).get("durationtime"));
                lifetimeMillis = Long.parseLong(myString);
            } else {
                //24Hour
                lifetimeMillis = 24 * 60 * 60 * 1000;
            }
            duration = lifetimeMillis;
            holder.elapsedtime.invalidate();
            holder.elapsedtime.setVisibility(View.VISIBLE);
            // Progress is the elapsed share of the lifetime as a whole percentage, truncated by
            // the int cast. Thirty minutes into a one-hour board gives 0.5 * 100 = 50, and an
            // expired board passes a value above 100 to the ring.
            holder.elapsedtime.setProgress((int) (((double) elapsedMillis / (double) duration) * 100));
        }


        // Opens the notes screen for this board with isAdmin true. The instanceof check keeps rows
        // shown inside NotesActivity from launching another notes screen on top of it.
        holder.main_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!(context instanceof NotesActivity)) {
                    Intent gotoNotes = new Intent(context, Notes2Activity.class);
                    gotoNotes.putExtra("boardid", list.get(position).getId());
                    gotoNotes.putExtra("groupid", list.get(position).getString("groupId"));
                    gotoNotes.putExtra("isAdmin", true);
                    context.startActivity(gotoNotes);
                }
            }
        });
        // A null title does not equal "", so it takes the else branch and is set as the text with
        // the title row shown.
        if ("".equals(list.get(position).getString("title"))) {
            holder.ll.setVisibility(View.GONE);

        } else {
            holder.textView.setText(list.get(position).getString("title"));
            holder.ll.setVisibility(View.VISIBLE);
        }


        // '_' and '$' are passed as extra characters allowed inside a hashtag, so they do not end
        // a tag. A tapped tag opens HashTagsActivity with the tag lowercased.
        HashTagHelper mTextHashTagHelper = HashTagHelper.Creator.create(ContextCompat.getColor(context, R.color.hashtags), new HashTagHelper.OnHashTagClickListener() {
            @Override
            public void onHashTagClicked(String hashTag) {
                Intent in = new Intent(context, HashTagsActivity.class);
                in.putExtra("hashtags", hashTag.toLowerCase());
                context.startActivity(in);
            }
        }, '_', '$');
        mTextHashTagHelper.handle(holder.textView);

        // Owners and moderators always see the options button and the title row, even when the
        // title is empty. Everyone else keeps the title row as set above and has the options
        // hidden. ownerid is compared by equals against the stored user id.
        String currentuserid = prefs.getString("userid", "");
        if (list.get(position).get("ownerid").equals(currentuserid)) {
            holder.options.setVisibility(View.VISIBLE);
            if ("".equals(list.get(position).getString("title"))) {
                holder.ll.setVisibility(View.VISIBLE);
                holder.textView.setText("");
            } else {
                holder.textView.setText(list.get(position).getString("title"));
                holder.ll.setVisibility(View.VISIBLE);
            }

        } else {
            if (CheckContain(currentuserid, SuperUsers)) {
                holder.options.setVisibility(View.VISIBLE);
                if ("".equals(list.get(position).getString("title"))) {
                    holder.ll.setVisibility(View.VISIBLE);
                    holder.textView.setText("");
                } else {
                    holder.textView.setText(list.get(position).getString("title"));
                    holder.ll.setVisibility(View.VISIBLE);
                }
            } else {
                holder.options.setVisibility(View.GONE);
            }
        }


        // The popup is built on every tap from postmenu. Each item acts on the position captured
        // at bind time, so it relies on the row having been rebound after any list change above
        // it. Returning true marks every click, unknown items included, as handled.
        holder.options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final PopupMenu popup = new PopupMenu(context, view);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.postmenu, popup.getMenu());
                MenuItem menuItem = popup.getMenu().findItem(R.id.visiblity);
                if (is_User_In_SuperUser) {
                    menuItem.setVisible(false);
                } else {
                    menuItem.setVisible(true);
                }
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.edit:
                                edit(list.get(position));
                                return true;
                            case R.id.delete:
                                deletepost(list.get(position));
                                return true;
                            case R.id.visiblity:
                                visibility_of_pod(list.get(position), position);
                                return true;

                            default:

                                return true;
                        }

                    }
                });
                popup.show();

            }
        });
        long postTime = Long.parseLong(list.get(position).get("timeInMills").toString());


        Date messageDate = new Date(postTime);
        Calendar postCalendar = Calendar.getInstance(Locale.US);
        postCalendar.setTime(messageDate);
        // The label comes from getFormattedDate on timeInMills, for example "Today, 3:05 pm".
        // timeInMills must be present and parse as a long, or binding throws.
        String messageText = getFormattedDate(Long.parseLong(list.get(position).get("timeInMills").toString()));


        holder.timeText.setText(messageText);
        holder.post_user_name.setText(list.get(position).getString("ownername"));


        // Fills either the single-image card or the multi-image preview from uploadedImages,
        // following the ViewHolder overload of showuploadedimages.
        showuploadedimages(list.get(position), holder);


        // boardtype "1" hides the ring and every other value shows it, although only boardtype "0"
        // gave it a progress value above.
        if (list.get(position).get("boardtype").toString().equalsIgnoreCase("1")) {
            holder.elapsedtime.setVisibility(View.GONE);
        } else {
            holder.elapsedtime.setVisibility(View.VISIBLE);
        }

        // Comments open the same notes screen as a tap on the row, with the same NotesActivity
        // check.
        holder.comments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!(context instanceof NotesActivity)) {
                    Intent gotoNotes = new Intent(context, Notes2Activity.class);
                    gotoNotes.putExtra("boardid", list.get(position).getId());
                    gotoNotes.putExtra("groupid", list.get(position).getString("groupId"));
                    gotoNotes.putExtra("isAdmin", true);
                    context.startActivity(gotoNotes);
                }
            }
        });


        holder.post_user_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isOwnProfile = false;
                // The profile opens in own-profile mode when the stored user id matches the board
                // owner.
                if (prefs.getString("userid", "").equals(list.get(position).getString("ownerid"))) {
                    isOwnProfile = true;
                } else {
                    isOwnProfile = false;
                }
                Intent profile = new Intent(context, ProfileActivity.class);
                profile.putExtra("ownProfile", isOwnProfile);
                profile.putExtra("userid", list.get(position).getString("ownerid"));
                context.startActivity(profile);
            }
        });


        // A one-element array so the anonymous listener can change it. The first tap after a bind
        // writes the follow records and later taps are ignored. A new bind creates a new array, so
        // the guard resets whenever the row is rebound.
        final int[] i = {0};
        holder.follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (i[0] == 0) {
                    i[0] = 1;
                    // Two mirrored writes: followers/<me>/followed/<owner> holds the owner's name,
                    // then followers/<owner>/followed/<me> holds this user's name and phone. The
                    // same map is reused, with name overwritten and phone added before the second
                    // write. The current id is read with a null default.
                    String currentuid = prefs.getString("userid", null);
                    Map<String, Object> followed = new HashMap<>();
                    followed.put("name", list.get(position).getString("ownername"));
                    FirebaseFirestore.getInstance().collection("followers").document(currentuid).collection("followed").document(list.get(position).getString("ownerid")).set(followed);
                    followed.put("name", prefs.getString("fullname", ""));
                    followed.put("phone", prefs.getString("phone", ""));

                    // Only the second write's completion is observed. On success the board
                    // snapshot is stored in DataSnapTemp before TagActivity is started.
                    FirebaseFirestore.getInstance().collection("followers").document(list.get(position).getString("ownerid")).collection("followed").document(currentuid).set(followed).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {
                                Intent in = new Intent(context, TagActivity.class);
                                DataSnapTemp.setDocumentSnapshot(list.get(position));
                                context.startActivity(in);


                            }
                        }
                    });

                }

            }
        });


        // Shares an image row through the com.whatsapp package. It renders the first image inside
        // the sharelayout view, saves that render as a PNG in the cache, gets a content Uri and
        // hands it to shareImageAndLink with wantwhatsapp true.
        holder.whatsappshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ProgressDialog shareDialog = new ProgressDialog(context);

                shareDialog.setTitle("Sharing");
                // Touching outside also cancels the dialog. Otherwise it is dismissed when the
                // image is ready or fails to load, or when there is nothing to share.
                shareDialog.setCanceledOnTouchOutside(true);
                shareDialog.show();

                // Both lists are read at click time from the bind-time position. mediatypes must
                // have an entry whenever uploadedImages is non-empty, since its first entry is
                // cast to String.
                ArrayList arrayList = (ArrayList)list.get(position).get("mediatypes");
                List imageurls = (List) list.get(position).get("uploadedImages");

                // Three outcomes: no uploadedImages closes the dialog silently; an empty list or a
                // first media type other than "1" shows a toast and closes it; an image post
                // starts the load.
                if (imageurls != null) {
                    if (!imageurls.isEmpty() && ((String) arrayList.get((0))).equals("1")) {

                        LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                        // Inflated without a parent, so it is never shown on screen; it serves
                        // only as the template that createBitmapFromView measures and draws.
                        final View v = inflator.inflate(R.layout.sharelayout,null);


                        final ImageView image= (ImageView) v.findViewById(R.id.image);


                        // Glide loads the first image as a Bitmap into a CustomTarget, so the
                        // result arrives in onResourceReady instead of being placed into a
                        // displayed view.
                        Glide.with(context)
                                .asBitmap()
                                .load((String) imageurls.get(0))
                                .into(new CustomTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

                                        image.setImageBitmap(resource);

                                        // The view is rendered after the bitmap is set, so the
                                        // capture includes the loaded image.
                                        Bitmap bitmap=createBitmapFromView(v);
                                        try {
                                            // Writes to images/image.png under the app cache. The
                                            // name is fixed, so each share overwrites the previous
                                            // file. A failed write is only printed, and the Uri
                                            // below is still built for that path.
                                            File file = new File(context.getCacheDir(), "images");
                                            file.mkdirs();
                                            FileOutputStream out = new FileOutputStream(file + "/image"+ ".png");
                                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                                            out.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }

                                        File imagePath = new File(context.getCacheDir(), "images");
                                        File newFile = new File(imagePath, "image" + ".png");
                                        // FileProvider turns the cache file into a content Uri
                                        // under the app's provider authority. The authority string
                                        // must match the provider declared for the app.
                                        Uri uri = FileProvider.getUriForFile(context, "com.solsarix.app.provider", newFile);

                                        if(uri != null)
                                        {
                                            // The board's snapshot is passed along because
                                            // shareImageAndLink also reads it to update the share
                                            // counter.
                                            shareImageAndLink(uri,true,list.get(position).getId(),list.get(position),"Check this meme on Pods");

                                        }
                                        // Dismissed right after handing off. The dynamic link and
                                        // the share intent follow asynchronously inside
                                        // shareImageAndLink.
                                        shareDialog.dismiss();
                                    }

                                    @Override
                                    public void onLoadCleared(@Nullable Drawable placeholder) {

                                    }

                                    @Override
                                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                        // A failed load closes the dialog without any message.
                                        shareDialog.dismiss();
                                    }

                                });
                    }
                    else
                    {
                        Toast.makeText(context,"Cannot share image",Toast.LENGTH_LONG).show();
                        shareDialog.dismiss();
                    }
                } else {
                    shareDialog.dismiss();
                }

            }
        });

        // In image rows the share button opens the group picker instead of building a share image.
        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showListDialog(list.get(position));


            }
        });

    }


    /**
     * Binds a video row: from_celebs hiding, the background thumbnail, title, options, time,
     * share-row visibility for question sets, and the click handlers. Unlike image rows, notes
     * open with isAdmin false, a url extra and FLAG_ACTIVITY_NEW_TASK.
     */
    private void setVideoPlayerViewHolderData(ShortBoardPlayerViewHolder holder, int position) {

        if(from_celebs)
        {
            holder.timeText.setVisibility(View.GONE);
            holder.textView.setVisibility(View.GONE);

            holder.share_linear.setVisibility(View.GONE);
        }

        RequestOptions options = new RequestOptions();
        options.isMemoryCacheable();
        List imageurls = (List<String>) list.get(position).get("uploadedImages");
        // Background source in order: a non-null thumbnail field; the bundled temp_thumbnail when
        // the field exists but is null; or the first uploaded image when there is no thumbnail
        // field. With none of these the background is left alone.
        if (list.get(position).contains("thumbnail")) {
            if (list.get(position).getString("thumbnail") != null) {
                Glide.with(context).setDefaultRequestOptions(options)
                        .load(list.get(position).getString("thumbnail"))
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                // setBackground needs API 16, hence the JELLY_BEAN check; on older
                                // devices the loaded drawable is discarded.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    // In from_celebs mode the player container is hidden and the
                                    // thumbnail URL is loaded a second time, straight into the
                                    // thumb ImageView.
                                    if(from_celebs)
                                    {
                                        holder.mediaContainer.setVisibility(View.GONE);
                                        holder.thumb.setVisibility(View.VISIBLE);

                                        Glide.with(context).load(list.get(position).getString("thumbnail")).into(holder.thumb);

                                    }
                                    else
                                    {
                                        holder.mediaContainer.setBackground(resource);
                                    }
                                }
                            }

                        });
            } else {
                Glide.with(context).setDefaultRequestOptions(options)
                        .load(R.drawable.temp_thumbnail)
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    holder.mediaContainer.setBackground(resource);
                                }
                            }
                        });
            }

        } else {
            if (imageurls != null && imageurls.size() > 0) {

                Glide.with(context).setDefaultRequestOptions(options)
                        .load((String) imageurls.get(0))
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    holder.mediaContainer.setBackground(resource);
                                }
                            }
                        });

            }

        }


        // Same createdon-or-timeInMills fallback and duration rules as setViewHolderData, with the
        // same parse requirements on createdon, timeInMills and durationtime.
        Long createdOn = Long.valueOf(0);
        if (list.get(position).get("boardtype").toString().equalsIgnoreCase("0")) {
            Boolean isLongParsed = false;
            try {
                Long.parseLong(list.get(position).get("createdon").toString());
            } catch (NumberFormatException e) {
                isLongParsed = true;
            } finally {
                if (isLongParsed) {
                    createdOn = Long.parseLong(list.get(position).get("timeInMills").toString());
                } else {
                    createdOn = Long.parseLong(list.get(position).get("createdon").toString());
                }
            }
            Date createdDate = new Date(createdOn);
            long elapsedMillis = (new Date().getTime()) - (createdDate.getTime());
            long lifetimeMillis, duration;
            if (list.get(position).contains("duration") && list.get(position).get("duration").toString().equals("0")) {
                //1Hour
                lifetimeMillis = 1 * 60 * 60 * 1000;

            } else if (list.get(position).contains("duration") && list.get(position).get("duration").toString().equals("2")) {
                DecimalFormat df = new DecimalFormat("#");
                df.setMaximumFractionDigits(10);
                String myString = df.format((Double) list.get(position).get("durationtime"));
                lifetimeMillis = Long.parseLong(myString);

            } else {
                //24Hour
                lifetimeMillis = 24 * 60 * 60 * 1000;

            }
            duration = lifetimeMillis;

        }


        if ("".equals(list.get(position).getString("title"))) {
            holder.ll.setVisibility(View.GONE);

        } else {
            holder.textView.setText(list.get(position).getString("title"));
            holder.ll.setVisibility(View.VISIBLE);
        }


        HashTagHelper mTextHashTagHelper = HashTagHelper.Creator.create(ContextCompat.getColor(context, R.color.hashtags), new HashTagHelper.OnHashTagClickListener() {
            @Override
            public void onHashTagClicked(String hashTag) {
                Intent in = new Intent(context, HashTagsActivity.class);
                in.putExtra("hashtags", hashTag.toLowerCase());
                context.startActivity(in);
            }
        }, '_', '$');
        // Opens notes only outside NotesActivity and only when uploadedImages exists. imageurls is
        // the list read at bind time, and its first entry is sent as url, so the list must not be
        // empty. The thumbnail extra is added only when the field exists, and is sent as "" when
        // blank.
        holder.main_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!(context instanceof NotesActivity)) {
                    if (imageurls != null) {
                        Intent gotoNotes = new Intent(context, Notes2Activity.class);
                        gotoNotes.putExtra("url", (String) imageurls.get(0));
                        if (list.get(position).contains("thumbnail")) {
                            // trim makes a whitespace-only thumbnail count as blank, so "  " is
                            // sent as "".
                            if (list.get(position).getString("thumbnail") != null && list.get(position).getString("thumbnail").trim().length() > 0) {
                                gotoNotes.putExtra("thumbnail", list.get(position).getString("thumbnail"));
                            } else {
                                gotoNotes.putExtra("thumbnail", "");
                            }
                        }
                        // The "shots" extra is left out for from_celebs rows.
                        if(!from_celebs)
                        {
                            gotoNotes.putExtra("shots", "shots");
                        }

                        gotoNotes.putExtra("boardid", list.get(position).getId());
                        gotoNotes.putExtra("groupid", list.get(position).getString("groupId"));
                        gotoNotes.putExtra("isAdmin", false);

                        // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the adapter's
                        // context is not an Activity.
                        gotoNotes.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(gotoNotes);

                    }
                }
            }
        });
        mTextHashTagHelper.handle(holder.textView);

        // Same owner-or-moderator rule as image rows, deciding the options button and title row.
        String currentuserid = prefs.getString("userid", "");
        if (list.get(position).get("ownerid").equals(currentuserid)) {
            holder.options.setVisibility(View.VISIBLE);
            if ("".equals(list.get(position).getString("title"))) {
                holder.ll.setVisibility(View.VISIBLE);
                holder.textView.setText("");
            } else {
                holder.textView.setText(list.get(position).getString("title"));
                holder.ll.setVisibility(View.VISIBLE);
            }

        } else {
            if (CheckContain(currentuserid, SuperUsers)) {
                holder.options.setVisibility(View.VISIBLE);
                if ("".equals(list.get(position).getString("title"))) {
                    holder.ll.setVisibility(View.VISIBLE);
                    holder.textView.setText("");
                } else {
                    holder.textView.setText(list.get(position).getString("title"));
                    holder.ll.setVisibility(View.VISIBLE);
                }
            } else {
                holder.options.setVisibility(View.GONE);
            }
        }


        holder.options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final PopupMenu popup = new PopupMenu(context, view);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.postmenu, popup.getMenu());
                MenuItem menuItem = popup.getMenu().findItem(R.id.visiblity);
                if (is_User_In_SuperUser) {
                    menuItem.setVisible(false);
                } else {
                    menuItem.setVisible(true);
                }

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.edit:
                                edit(list.get(position));
                                return true;
                            case R.id.delete:
                                deletepost(list.get(position));
                                return true;
                            case R.id.visiblity:
                                visibility_of_pod(list.get(position), position);
                                return true;
                            default:

                                return true;
                        }

                    }
                });
                popup.show();

            }
        });
        long postTime = Long.parseLong(list.get(position).get("timeInMills").toString());


        Date messageDate = new Date(postTime);
        Calendar postCalendar = Calendar.getInstance(Locale.US);
        postCalendar.setTime(messageDate);
        String messageText = getFormattedDate(Long.parseLong(list.get(position).get("timeInMills").toString()));


        holder.timeText.setText(messageText);
        holder.post_user_name.setText(list.get(position).getString("ownername"));

        // A question set is converted by turning the Firestore map into a Gson tree and reading
        // that tree as a TemplateModel, with its id taken from questionsetId. Both branches hide
        // share_linear, so any row carrying a question set hides the share row, challenge or not.
        if (list.get(position).contains("questionset")) {
            Gson gson = new Gson();
            TemplateModel templateModel = gson.fromJson(gson.toJsonTree(list.get(position).get("questionset")), TemplateModel.class);
            templateModel.setId(list.get(position).getString("questionsetId"));
            if (templateModel.getChallenge() == 1) {
                holder.share_linear.setVisibility(View.GONE);
            } else {
               holder.share_linear.setVisibility(View.GONE);

            }

        }

        if (list.get(position).get("boardtype").toString().equalsIgnoreCase("1")) {
            holder.elapsedtime.setVisibility(View.GONE);
        } else {
            holder.elapsedtime.setVisibility(View.VISIBLE);
        }


        // Unlike the row tap, comments skip the NotesActivity and null checks. uploadedImages must
        // be present and non-empty, and the thumbnail is passed as stored whenever the field
        // exists.
        holder.comments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent gotoNotes = new Intent(context, Notes2Activity.class);
                gotoNotes.putExtra("url", (String) imageurls.get(0));
                if (list.get(position).contains("thumbnail")) {
                    gotoNotes.putExtra("thumbnail", list.get(position).getString("thumbnail"));
                }
                if(!from_celebs)
                {
                    gotoNotes.putExtra("shots", "shots");
                }
                gotoNotes.putExtra("boardid", list.get(position).getId());
                gotoNotes.putExtra("groupid", list.get(position).getString("groupId"));
                gotoNotes.putExtra("isAdmin", false);

                gotoNotes.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(gotoNotes);
            }
        });

        holder.post_user_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isOwnProfile = false;
                if (prefs.getString("userid", "").equals(list.get(position).getString("ownerid"))) {
                    isOwnProfile = true;
                } else {
                    isOwnProfile = false;
                }
                Intent profile = new Intent(context, ProfileActivity.class);
                profile.putExtra("ownProfile", isOwnProfile);
                profile.putExtra("userid", list.get(position).getString("ownerid"));
                context.startActivity(profile);
            }
        });


        // No one-shot guard here: each tap repeats both set calls on the same two documents, which
        // overwrite rather than add, and each success opens TagActivity again.
        holder.follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String currentuid = prefs.getString("userid", null);
                Map<String, Object> followed = new HashMap<>();
                followed.put("name", list.get(position).getString("ownername"));
                FirebaseFirestore.getInstance().collection("followers").document(currentuid).collection("followed").document(list.get(position).getString("ownerid")).set(followed);
                followed.put("name", prefs.getString("fullname", ""));
                followed.put("phone", prefs.getString("phone", ""));
                FirebaseFirestore.getInstance().collection("followers").document(list.get(position).getString("ownerid")).collection("followed").document(currentuid).set(followed).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            Intent in = new Intent(context, TagActivity.class);
                            DataSnapTemp.setDocumentSnapshot(list.get(position));
                            context.startActivity(in);


                        }
                    }
                });
            }
        });


        // Video shares need a first media type of "3" and send no image. The null Uri makes
        // shareImageAndLink send text only, with its extra closing line. uploadedImages must
        // exist, since isEmpty is called on it directly.
        holder.whatsappshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ArrayList arrayList = (ArrayList)list.get(position).get("mediatypes");
                List imageurls = (List) list.get(position).get("uploadedImages");

                if (!imageurls.isEmpty() && ((String) arrayList.get((0))).equals("3")) {
                    shareImageAndLink(null,true,list.get(position).getId(),list.get(position), "Check out my cool ‘Shots’ on Pods app.");

                }
                else
                {
                    Toast.makeText(context,"Cannot share image",Toast.LENGTH_LONG).show();
                }


            }
        });
        // Opens the group picker for this board, as in image rows.
        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showListDialog(list.get(position));
            }
        });


    }

    /**
     * Shows a dialog listing the current user's groups from groups_data, newest first by
     * timeInMills. The dialog appears at once and the list fills when the query finishes; if the
     * query fails, the list stays empty.
     */
    private void showListDialog(DocumentSnapshot document) {

        Dialog listDialog = new Dialog(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View view = inflater.inflate(R.layout.listdialog, null, false);


        RecyclerView lists = (RecyclerView) view.findViewById(R.id.lists);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        lists.setLayoutManager(linearLayoutManager);

        FirebaseFirestore.getInstance().collection("groups_data").whereArrayContains("users", prefs.getString("userid", null)).orderBy("timeInMills", Query.Direction.DESCENDING).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {

                    // A null entry is inserted at index 0, ahead of the groups, so
                    // SavedGroupListAdapter receives one more item than the query returned.
                    List<DocumentSnapshot> documents = task.getResult().getDocuments();
                    DocumentSnapshot document1=null;
                    documents.add(0,document1);

                    // The adapter gets the "dialog" mode string and the board being shared, and
                    // calls close() through DialogStatus to dismiss this dialog.
                    SavedGroupListAdapter savedGroupListAdapter = new SavedGroupListAdapter(context,documents,"dialog",document);
                    lists.setAdapter(savedGroupListAdapter);
                    savedGroupListAdapter.setOnDismissListener(new SavedGroupListAdapter.DialogStatus() {
                        @Override
                        public void close() {
                            listDialog.dismiss();
                        }
                    });

                }
            }
        });

        listDialog.setContentView(view);

        // The window is configured after the content is set: it wraps its content, uses the
        // little_transparent color as background and sits centered.
        Window window = listDialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawableResource(R.color.little_transparent);
        window.setGravity(Gravity.CENTER);

        // Making dialog box visible.
        listDialog.show();

    }

    /**
     * Binds a reshare row: the resharer's title plus the Originaltitle of the shared board, both
     * with clickable hashtags, then the same options, time and handler pattern as image rows. It
     * also starts the comment and like listeners, which remove this holder's previous registration
     * first.
     */
    private void setReshareViewHolderData(ReshareViewHolder holder, int position) {
        if ("".equals(list.get(position).getString("title"))) {
            holder.ll.setVisibility(View.GONE);

        } else {
            holder.textView.setText(list.get(position).getString("title"));
            holder.ll.setVisibility(View.VISIBLE);
        }
        // Originaltitle is set unconditionally; a missing field sets null text, which shows as
        // empty.
        holder.originaltitle.setText(list.get(position).getString("Originaltitle"));


        // One char array of extra hashtag characters serves both helpers. Each helper is attached
        // to one of the two text views and reacts to a tap in the same way.
        char[] include = {'_', '$'};
        HashTagHelper mTextHashTagHelper = HashTagHelper.Creator.create(ContextCompat.getColor(context, R.color.hashtags), new HashTagHelper.OnHashTagClickListener() {
            @Override
            public void onHashTagClicked(String hashTag) {
                Intent in = new Intent(context, HashTagsActivity.class);
                in.putExtra("hashtags", hashTag.toLowerCase());
                context.startActivity(in);

            }
        }, include);
        HashTagHelper tagHelper = HashTagHelper.Creator.create(ContextCompat.getColor(context, R.color.hashtags), new HashTagHelper.OnHashTagClickListener() {
            @Override
            public void onHashTagClicked(String hashTag) {
                Intent in = new Intent(context, HashTagsActivity.class);
                in.putExtra("hashtags", hashTag.toLowerCase());
                context.startActivity(in);

            }
        }, include);
        mTextHashTagHelper.handle(holder.textView);
        tagHelper.handle(holder.originaltitle);

        String currentuserid = prefs.getString("userid", "");
        if (list.get(position).get("ownerid").equals(currentuserid)) {
            holder.options.setVisibility(View.VISIBLE);
            if ("".equals(list.get(position).getString("title"))) {
                holder.ll.setVisibility(View.VISIBLE);
                holder.textView.setText("");
            } else {
                holder.textView.setText(list.get(position).getString("title"));
                holder.ll.setVisibility(View.VISIBLE);
            }

        } else {
            if (CheckContain(currentuserid, SuperUsers)) {
                holder.options.setVisibility(View.VISIBLE);
                if ("".equals(list.get(position).getString("title"))) {
                    holder.ll.setVisibility(View.VISIBLE);
                    holder.textView.setText("");
                } else {
                    holder.textView.setText(list.get(position).getString("title"));
                    holder.ll.setVisibility(View.VISIBLE);
                }
            } else {
                holder.options.setVisibility(View.GONE);
            }
        }


        holder.options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final PopupMenu popup = new PopupMenu(context, view);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.postmenu, popup.getMenu());
                MenuItem menuItem = popup.getMenu().findItem(R.id.visiblity);
                if (is_User_In_SuperUser) {
                    menuItem.setVisible(false);
                } else {
                    menuItem.setVisible(true);
                }

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.edit:
                                edit(list.get(position));
                                return true;
                            case R.id.delete:
                                deletepost(list.get(position));
                                return true;
                            case R.id.visiblity:
                                visibility_of_pod(list.get(position), position);
                                return true;

                            default:

                                return true;
                        }

                    }
                });
                popup.show();

            }
        });
        long postTime = Long.parseLong(list.get(position).get("timeInMills").toString());


        Date messageDate = new Date(postTime);
        Calendar postCalendar = Calendar.getInstance(Locale.US);
        postCalendar.setTime(messageDate);
        String messageText = getFormattedDate(Long.parseLong(list.get(position).get("timeInMills").toString()));


        holder.timeText.setText(messageText);
        holder.post_user_name.setText(list.get(position).getString("ownername"));


        // Listens to this board's items subcollection and shows its document count; any listener
        // this holder had for a previous board is removed first.
        holder.updateCommentsCount();
        if (list.get(position).get("boardtype").toString().equalsIgnoreCase("1")) {
            holder.elapsedtime.setVisibility(View.GONE);
        } else {
            holder.elapsedtime.setVisibility(View.VISIBLE);
        }

        holder.main_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!(context instanceof NotesActivity)) {
                    Intent gotoNotes = new Intent(context, Notes2Activity.class);
                    gotoNotes.putExtra("boardid", list.get(position).getId());
                    gotoNotes.putExtra("groupid", list.get(position).getString("groupId"));
                    gotoNotes.putExtra("isAdmin", true);
                    context.startActivity(gotoNotes);
                }
            }
        });

        // The reshare overload reads the Original* fields and the locationdata tags into the
        // InstaTag view.
        showuploadedimages(list.get(position), holder);


        // Comments open the notes screen as admin even inside NotesActivity, unlike the row tap.
        holder.comments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent gotoNotes = new Intent(context, Notes2Activity.class);
                gotoNotes.putExtra("boardid", list.get(position).getId());
                gotoNotes.putExtra("groupid", list.get(position).getString("groupId"));
                gotoNotes.putExtra("isAdmin", true);
                context.startActivity(gotoNotes);
            }
        });

        holder.post_user_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isOwnProfile = false;
                if (prefs.getString("userid", "").equals(list.get(position).getString("ownerid"))) {
                    isOwnProfile = true;
                } else {
                    isOwnProfile = false;
                }
                Intent profile = new Intent(context, ProfileActivity.class);
                profile.putExtra("ownProfile", isOwnProfile);
                profile.putExtra("userid", list.get(position).getString("ownerid"));
                context.startActivity(profile);
            }
        });


        // Same two mirrored follow writes as image rows, with no guard against repeated taps.
        holder.follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String currentuid = prefs.getString("userid", null);
                Map<String, Object> followed = new HashMap<>();
                followed.put("name", list.get(position).getString("ownername"));
                FirebaseFirestore.getInstance().collection("followers").document(currentuid).collection("followed").document(list.get(position).getString("ownerid")).set(followed);
                followed.put("name", prefs.getString("fullname", ""));
                followed.put("phone", prefs.getString("phone", ""));
                FirebaseFirestore.getInstance().collection("followers").document(list.get(position).getString("ownerid")).collection("followed").document(currentuid).set(followed).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            Intent in = new Intent(context, TagActivity.class);
                            DataSnapTemp.setDocumentSnapshot(list.get(position));
                            context.startActivity(in);


                        }
                    }
                });

            }
        });


        holder.whatsappshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ProgressDialog shareDialog = new ProgressDialog(context);

                shareDialog.setTitle("Sharing");
                shareDialog.setCanceledOnTouchOutside(true);
                shareDialog.show();

                ArrayList arrayList = (ArrayList)list.get(position).get("mediatypes");
                List imageurls = (List) list.get(position).get("uploadedImages");

                // Here a null uploadedImages is checked before isEmpty, so it falls into the toast
                // branch. The shared image comes from uploadedImages and mediatypes, not from the
                // Original* fields that the row displays.
                if (imageurls!=null && !imageurls.isEmpty() && ((String) arrayList.get((0))).equals("1")) {
                    LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    final View v = inflator.inflate(R.layout.sharelayout,null);


                    final ImageView image= (ImageView) v.findViewById(R.id.image);
                    Glide.with(context)
                            .asBitmap()
                            .load((String) imageurls.get(0))
                            .into(new CustomTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

                                    image.setImageBitmap(resource);

                                    Bitmap bitmap=createBitmapFromView(v);
                                    try {
                                        File file = new File(context.getCacheDir(), "images");
                                        file.mkdirs();
                                        FileOutputStream out = new FileOutputStream(file + "/image"+ ".png");
                                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                                        out.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }

                                    File imagePath = new File(context.getCacheDir(), "images");
                                    File newFile = new File(imagePath, "image" + ".png");
                                    Uri uri = FileProvider.getUriForFile(context, "com.solsarix.app.provider", newFile);

                                    if(uri != null)
                                    {
                                        shareImageAndLink(uri,true,list.get(position).getId(),list.get(position),"Check this meme on Pods");

                                    }
                                    shareDialog.dismiss();
                                }

                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {

                                }

                                @Override
                                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                    shareDialog.dismiss();
                                }

                            });

                }
                else
                {
                    Toast.makeText(context,"Cannot share image",Toast.LENGTH_LONG).show();
                    shareDialog.dismiss();

                }


            }
        });

        // Attaches the like listener and the like click handler for this row.
        holder.updateLikes();
        // In reshare rows the share button builds the same share image but passes wantwhatsapp
        // false, so the system chooser opens. There is no progress dialog and no onLoadFailed
        // override, so a failed load shows nothing. uploadedImages must exist, since isEmpty is
        // called directly.
        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ArrayList arrayList = (ArrayList)list.get(position).get("mediatypes");
                List imageurls = (List) list.get(position).get("uploadedImages");

                if (!imageurls.isEmpty() && ((String) arrayList.get((0))).equals("1")) {

                    LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    final View v = inflator.inflate(R.layout.sharelayout,null);


                    final ImageView image= (ImageView) v.findViewById(R.id.image);
                    Glide.with(context)
                            .asBitmap()
                            .load((String) imageurls.get(0))
                            .into(new CustomTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

                                    image.setImageBitmap(resource);

                                    Bitmap bitmap=createBitmapFromView(v);
                                    try {
                                        File file = new File(context.getCacheDir(), "images");
                                        file.mkdirs();
                                        FileOutputStream out = new FileOutputStream(file + "/image"+ ".png");
                                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                                        out.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }

                                    File imagePath = new File(context.getCacheDir(), "images");
                                    File newFile = new File(imagePath, "image" + ".png");
                                    Uri uri = FileProvider.getUriForFile(context, "com.solsarix.app.provider", newFile);

                                    if(uri != null)
                                    {
                                        shareImageAndLink(uri,false,list.get(position).getId(),list.get(position),"Check this meme on Pods");

                                    }

                                }

                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {

                                }

                            });


                }
                else
                {
                    Toast.makeText(context,"Cannot share image",Toast.LENGTH_LONG).show();
                }


            }
        });

    }

    /**
     * Linear scan comparing each stored id with the current one by equals. An empty list, as
     * before the moderator read completes, gives false; an empty current id matches only an empty
     * stored id.
     */
    private boolean CheckContain(String currentuserid, List<String> SuperUsers) {
        for (String Id_User : SuperUsers) {
            if (Id_User.equals(currentuserid)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Clears the restored flag at the position, then removes the item and announces the shift with
     * notifyItemRemoved so the rows below move up. position must be a valid list index and below
     * the restored array's length.
     */
    public void removeItem(int position, DocumentSnapshot posmodel) {

        restored[position] = false;

        list.remove(position);
        notifyItemRemoved(position);

    }

    /**
     * Removes the current user id from the board's users array with arrayRemove, which removes
     * every matching element and leaves the rest of the document unchanged. The local list and
     * rows are not touched.
     */
    public void unfollowPod(DocumentSnapshot posmodel){

        FirebaseFirestore.getInstance().collection("board").document(posmodel.getId()).update("users", FieldValue.arrayRemove(prefs.getString("userid", "")));

    }

    /**
     * Inverse of removeItem. position may range from 0 up to the current size and must also be
     * below the restored array's length.
     */
    public void restoreItem(DocumentSnapshot posmodel, int position) {

        list.add(position, posmodel);
        restored[position] = true;
        notifyItemInserted(position);

    }

    /**
     * Returns the live list, so changes made through it are shared with this adapter.
     */
    public List<DocumentSnapshot> getData() {

        return list;

    }

    /**
     * Holder for image rows. Every field is looked up once from the podiumadapter layout and
     * reused across binds.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView options;
        LinearLayout main_layout;
        TextView textView;
        ImageView like;
        ImageView follow;
        ImageView share;
        TextView timeText;
        TextView commentscount;
        TextView post_user_name;
        TextView likescount;
        ImageView userProfile;
        ImageView feedmenu;
        private boolean isLikedClicked = false;
        TextView more;
        CircleProgressBar elapsedtime;
        ImageView whatsappshare;
        ImageView image;
        TextView linkheader;
        CardView card;
        RelativeLayout rl1;
        CardView pollrl3;
        CardView pollrl4;
        CardView card1;
        ImageView image1;
        RelativeLayout pollcard;
        TextView option1;
        TextView option2;
        ImageView comments;
        TextView option3;
        TextView option4;
        TextView percent4;
        LinearLayout ll;
        TextView percent3;
        TextView percent2;
        TextView percent1;
        TextView commentText;
        TextView likeText;
        RecyclerView uploadedimagerecycler;

        public ViewHolder(View mainview) {
            super(mainview);
            options = (ImageView) mainview.findViewById(R.id.options);
            main_layout = (LinearLayout) mainview.findViewById(R.id.main_layout);
            textView = (TextView) mainview.findViewById(R.id.topic_name);
            like = (ImageView) mainview.findViewById(R.id.like);
            follow = (ImageView) mainview.findViewById(R.id.follow);
            share = (ImageView) mainview.findViewById(R.id.share);
            timeText = (TextView) mainview.findViewById(R.id.topic_time);
            commentscount = mainview.findViewById(R.id.commentscount);
            post_user_name = mainview.findViewById(R.id.post_user_name);
            likescount = mainview.findViewById(R.id.likescount);
            userProfile = mainview.findViewById(R.id.post_user_profile_photo);
            feedmenu = mainview.findViewById(R.id.feedmenu);
            more = mainview.findViewById(R.id.more);
            elapsedtime = mainview.findViewById(R.id.elapsedtime);
            whatsappshare = mainview.findViewById(R.id.whatsappshare);
            image = mainview.findViewById(R.id.image);
            linkheader = mainview.findViewById(R.id.linkheader);
            card = mainview.findViewById(R.id.card);
            rl1 = mainview.findViewById(R.id.rl1);
            pollrl3 = mainview.findViewById(R.id.pollrl3);
            pollrl4 = mainview.findViewById(R.id.pollrl4);
            card1 = mainview.findViewById(R.id.card1);
            image1 = mainview.findViewById(R.id.image1);
            pollcard = mainview.findViewById(R.id.pollcard);
            option1 = mainview.findViewById(R.id.option1);
            option2 = mainview.findViewById(R.id.option2);
            comments = mainview.findViewById(R.id.comments);
            option3 = mainview.findViewById(R.id.option3);
            option4 = mainview.findViewById(R.id.option4);
            percent4 = mainview.findViewById(R.id.percent4);
            ll = mainview.findViewById(R.id.ll);
            percent3 = mainview.findViewById(R.id.percent3);
            percent2 = mainview.findViewById(R.id.percent2);
            percent1 = mainview.findViewById(R.id.percent1);
            uploadedimagerecycler = mainview.findViewById(R.id.uploadedimagerecycler);
        }

        /**
         * Shows the number of documents in this board's items subcollection, or blank when there
         * are none. The board is chosen by getAdapterPosition at call time. No registration is
         * kept, so this listener cannot be removed from here.
         */
        void updateCommentsCount(){
            FirebaseFirestore.getInstance().collection("board").document(list.get(getAdapterPosition()).getId())
                    .collection("items").addSnapshotListener(new EventListener<QuerySnapshot>() {
                @Override
                public void onEvent(@Nullable QuerySnapshot querySnapshot, @Nullable FirebaseFirestoreException e) {
                    if ( querySnapshot.getDocuments().size()>0) {
                        commentscount.setText(querySnapshot.getDocuments().size() + "");
                    }else{
                        commentscount.setText("");
                    }
                }
            });
        }

        /**
         * Keeps the like icon and count in step with this board's likes subcollection and wires
         * the like button. isLiked is a one-element array shared by the snapshot listener and the
         * click handler, so a tap acts on the state from the latest snapshot.
         */
        void updateLikes(){
            Boolean[] isLiked = {false};

            FirebaseFirestore.getInstance().collection("board").document(list.get(getAdapterPosition()).getId())
                    .collection("likes").addSnapshotListener(new EventListener<QuerySnapshot>() {
                @Override
                public void onEvent(@Nullable QuerySnapshot querySnapshots, @Nullable FirebaseFirestoreException e) {
                    // The scan stops at the current user's like document with the filled icon.
                    // When no document matches, each pass sets the light icon, so the scan ends
                    // light. For likes from users a and b viewed by b: the count shows 2, a sets
                    // light, then b sets filled and stops.
                    if (!(querySnapshots.isEmpty())) {

                        likescount.setText(querySnapshots.size() + "");
                        for (DocumentSnapshot document : querySnapshots) {
                            if (document.getId().equals(prefs.getString("userid", ""))) {
                                isLiked[0] = true;
                                like.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_like_filled));
                                break;
                            } else {
                                isLiked[0] = false;
                                like.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_like_light));
                            }
                        }

                    } else {
                        likescount.setText("");
                        isLiked[0] = false;
                        like.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_like_light));
                    }

                }
            });
            like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap writes or deletes likes/<userid>. The document id is always the stored
                    // userid, while the userid field inside prefers the "id" preference and falls
                    // back to userid. The snapshot listener then updates the icon and count when
                    // the change arrives.
                    if (!isLiked[0]) {
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("timeInMills", System.currentTimeMillis());
                        map.put("name", prefs.getString("fullname", ""));
                        map.put("userid",prefs.getString("id",prefs.getString("userid","")));
                        like.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_like_light));
                        FirebaseFirestore.getInstance().collection("board").document(list.get(getAdapterPosition()).getId())
                                .collection("likes").document(prefs.getString("userid", "")).set(map).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                            }
                        });
                    } else {
                        like.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_like_filled));
                        FirebaseFirestore.getInstance().collection("board").document(list.get(getAdapterPosition()).getId())
                                .collection("likes").document(prefs.getString("userid", "")).delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                            }
                        });

                    }
                }
            });


        }

        /**
         * Records a vote for a post made in the current week, in the month bucket Votes_Count/<M
         * month>/board/<boardId>; posts from earlier weeks change nothing. On an existing tally
         * document, var 1 adds one and any other value subtracts one. A missing tally document is
         * created with vote 1, whatever var is.
         */
        public void voting(int var) {
            long postTime = Long.parseLong(list.get(getAdapterPosition()).get("timeInMills").toString());

            Calendar postCalendar = Calendar.getInstance(Locale.US);
            postCalendar.setTimeInMillis(postTime);

            boolean isDateInCurrentWeek = isDateInCurrentWeek(postCalendar.getTime());
            if (isDateInCurrentWeek) {
                DocumentSnapshot document = list.get(getAdapterPosition());

                HashMap<String, Object> data1 = new HashMap<>();
                data1.put("boardid", document.getId());
                data1.put("boardtitle", document.get("title"));
                data1.put("ownername", document.get("ownername"));
                // The From field copies the board's meme field.
                data1.put("From", document.get("meme"));
                data1.put("userid", document.get("ownerid"));
                data1.put("vote", 1);
                // Calendar.MONTH is zero-based, hence the + 1: a post in March gives "3 month".
                // The week field holds the week within that month, for example "2 week".
                String postMonth = String.valueOf(postCalendar.get(Calendar.MONTH) + 1) + " month";
                data1.put("week", String.valueOf(postCalendar.get(Calendar.WEEK_OF_MONTH)) + " week");

                FirebaseFirestore.getInstance().collection("Votes_Count").document(postMonth).collection("board").document(document.getId()).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        DocumentSnapshot weekdoc = task.getResult();
                        if (weekdoc.exists()) {
                            if (var == 1) {
                                FirebaseFirestore.getInstance().collection("Votes_Count").document(postMonth).collection("board").document(document.getId()).update("vote", FieldValue.increment(1l)).addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        if(task.isSuccessful())
                                        {
                                        }
                                    }
                                });
                            } else {
                                FirebaseFirestore.getInstance().collection("Votes_Count").document(postMonth).collection("board").document(document.getId()).update("vote", FieldValue.increment(-1l)).addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        if(task.isSuccessful())
                                        {
                                        }
                                    }
                                });
                            }
                        } else {
                            FirebaseFirestore.getInstance().collection("Votes_Count").document(postMonth).collection("board").document(document.getId()).set(data1).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if(task.isSuccessful())
                                    {
                                        // A toast appears only when a tally document is created,
                                        // not on increments or decrements.
                                        Toast.makeText(context, "Week created ", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    }
                });

            }
        }
    }

    /**
     * Holder for reshare rows. image1 is an InstaTag view, and the holder acts as its own click
     * listener so the tag indicator can toggle the tags on it. It keeps its Firestore listener
     * registrations so a rebind can replace them.
     */
    public class ReshareViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        ImageView options;
        LinearLayout main_layout;
        TextView textView;
        ImageView like;
        ImageView follow;
        ImageView share;
        TextView timeText;
        TextView commentscount;
        TextView post_user_name;
        TextView likescount;
        ImageView userProfile;
        ImageView feedmenu;
        private boolean isLikedClicked = false;
        TextView more;
        CircleProgressBar elapsedtime;
        ImageView whatsappshare;
        TextView originaltitle;
        ImageView image;
        TextView linkheader;
        CardView card;
        RelativeLayout rl1;
        CardView pollrl3;
        CardView pollrl4;
        CardView card1;
        InstaTag image1;
        RelativeLayout pollcard;
        TextView option1;

        @Override
        public void onClick(View v) {

            // NO_POSITION means the holder no longer maps to an item, so the click is ignored.
            // Otherwise the board id decides: if it is absent, the tags are shown and the id is
            // remembered; if present, they are hidden and the id is forgotten.
            if (v.getId() == R.id.tag_indicator && getAdapterPosition() != RecyclerView.NO_POSITION) {
                if (!mTaggedPhotoTagsVisibilityStatusHelper.contains(list.get(getAdapterPosition()).getId())) {
                    image1.showTags();
                    mTaggedPhotoTagsVisibilityStatusHelper.add(list.get(getAdapterPosition()).getId());
                }else{
                    image1.hideTags();
                    mTaggedPhotoTagsVisibilityStatusHelper.remove(list.get(getAdapterPosition()).getId());
                }
            }

        }

        TextView option2;
        ImageView comments;
        TextView option3;
        TextView option4;
        TextView percent4;
        LinearLayout ll;
        TextView percent3;
        TextView percent2;
        TextView percent1;
        TextView commentText;
        TextView likeText;
        final ImageView tagIndicator;
        ListenerRegistration commentsRegistration;
        ListenerRegistration likesRegistration;

        RecyclerView uploadedimagerecycler;
        /**
         * Looks up the reshare layout's views. tagIndicator is assigned exactly once here, and the
         * holder registers itself as its click listener.
         */
        public ReshareViewHolder(View mainview) {
            super(mainview);
            main_layout = (LinearLayout) mainview.findViewById(R.id.main_layout);

            options = mainview.findViewById(R.id.options);
            textView = (TextView) mainview.findViewById(R.id.topic_name);
            like = (ImageView) mainview.findViewById(R.id.like);
            follow = (ImageView) mainview.findViewById(R.id.follow);
            share = (ImageView) mainview.findViewById(R.id.share);
            timeText = (TextView) mainview.findViewById(R.id.topic_time);
            commentscount = mainview.findViewById(R.id.commentscount);

            post_user_name = mainview.findViewById(R.id.post_user_name);
            likescount = mainview.findViewById(R.id.likescount);
            userProfile = mainview.findViewById(R.id.post_user_profile_photo);
            feedmenu = mainview.findViewById(R.id.feedmenu);
            more = mainview.findViewById(R.id.more);
            elapsedtime = mainview.findViewById(R.id.elapsedtime);
            whatsappshare = mainview.findViewById(R.id.whatsappshare);
            originaltitle=(TextView)mainview.findViewById(R.id.originaltitle);
            tagIndicator = (ImageView) mainview.findViewById(R.id.tag_indicator);
            tagIndicator.setOnClickListener(this);
            image = mainview.findViewById(R.id.image);
            linkheader = mainview.findViewById(R.id.linkheader);
            card = mainview.findViewById(R.id.card);
            rl1 = mainview.findViewById(R.id.rl1);
            pollrl3 = mainview.findViewById(R.id.pollrl3);
            pollrl4 = mainview.findViewById(R.id.pollrl4);
            card1 = mainview.findViewById(R.id.card1);
            image1 = mainview.findViewById(R.id.image1);
            pollcard = mainview.findViewById(R.id.pollcard);
            option1 = mainview.findViewById(R.id.option1);
            option2 = mainview.findViewById(R.id.option2);
            comments = mainview.findViewById(R.id.comments);
            option3 = mainview.findViewById(R.id.option3);
            option4 = mainview.findViewById(R.id.option4);
            percent4 = mainview.findViewById(R.id.percent4);
            ll = mainview.findViewById(R.id.ll);
            percent3 = mainview.findViewById(R.id.percent3);
            percent2 = mainview.findViewById(R.id.percent2);
            percent1 = mainview.findViewById(R.id.percent1);
            uploadedimagerecycler = mainview.findViewById(R.id.uploadedimagerecycler);
            tagIndicator.setOnClickListener(this);
        }

        void updateCommentsCount(){
            if (commentsRegistration != null) {
                commentsRegistration.remove();
            }
            commentsRegistration = FirebaseFirestore.getInstance().collection("board").document(list.get(getAdapterPosition()).getId())
                    .collection("items").addSnapshotListener(new EventListener<QuerySnapshot>() {
                @Override
                public void onEvent(@Nullable QuerySnapshot querySnapshot, @Nullable FirebaseFirestoreException e) {
                    // A null snapshot, which the listener receives together with an error, is
                    // skipped so the previous count stays on screen.
                    if (querySnapshot == null) {
                        return;
                    }
                    if ( querySnapshot.getDocuments().size()>0) {
                        commentscount.setText(querySnapshot.getDocuments().size() + "");
                    }else{
                        commentscount.setText("");
                    }
                }
            });
        }

        /**
         * Same like logic as ViewHolder.updateLikes, except that the previous registration is
         * removed first, a null snapshot is skipped, and the tap writes without a completion
         * listener. The filled icon is set on like and the light one on unlike before the write
         * returns.
         */
        void updateLikes(){
            Boolean[] isLiked = {false};

            if (likesRegistration != null) {
                likesRegistration.remove();
            }
            likesRegistration = FirebaseFirestore.getInstance().collection("board").document(list.get(getAdapterPosition()).getId())
                    .collection("likes").addSnapshotListener(new EventListener<QuerySnapshot>() {
                @Override
                public void onEvent(@Nullable QuerySnapshot querySnapshots, @Nullable FirebaseFirestoreException e) {
                    if (querySnapshots == null) {
                        return;
                    }
                    if (!(querySnapshots.isEmpty())) {

                        likescount.setText(querySnapshots.size() + "");
                        for (DocumentSnapshot document : querySnapshots) {
                            if (document.getId().equals(prefs.getString("userid", ""))) {
                                isLiked[0] = true;
                                like.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_like_filled));
                                break;
                            } else {
                                isLiked[0] = false;
                                like.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_like_light));

                            }
                        }

                    } else {
                        likescount.setText("");
                        isLiked[0] = false;
                        like.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_like_light));
                    }

                }
            });

            like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores taps after the row has been removed, when getAdapterPosition has no
                    // item to read.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    if (!isLiked[0]) {


                        HashMap<String, Object> map = new HashMap<>();
                        map.put("timeInMills", System.currentTimeMillis());
                        map.put("name", prefs.getString("fullname", ""));
                        map.put("userid",prefs.getString("id",prefs.getString("userid","")));
                        like.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_like_filled));

                        FirebaseFirestore.getInstance().collection("board").document(list.get(getAdapterPosition()).getId())
                                .collection("likes").document(prefs.getString("userid", "")).set(map);
                    } else {
                        like.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_like_light));

                        FirebaseFirestore.getInstance().collection("board").document(list.get(getAdapterPosition()).getId())
                                .collection("likes").document(prefs.getString("userid", "")).delete();

                    }
                }
            });

        }
    }

    /**
     * Holder for video rows. Besides the usual post views it holds the player container, cover
     * image, volume control, progress bar and thumb view. onBind tags the root view with this
     * holder so code that has only the view can reach it.
     */
    public class ShortBoardPlayerViewHolder extends RecyclerView.ViewHolder{
        private View parent;

        TextView commentText;
        TextView likeText;
        private boolean isLikedClicked = false;

        public AspectRatioFrameLayout mediaContainer;
        public ImageView volumeControl, video_overlay, thumb;
        ImageView options,like,follow,share,comments,userProfile,feedmenu,image,whatsappshare,image1;
        TextView textView,commentscount,post_user_name,likescount,timeText,more,linkheader,option1,option2,option3,option4,percent4,percent3,percent2,percent1;
        public RequestManager requestManager;
        LinearLayout main_layout,post_profile_layout,share_linear;
        CircleProgressBar elapsedtime;
        RecyclerView uploadedimagerecycler;
        RelativeLayout rl1,pollcard;
        LinearLayout ll;
        CardView card,pollrl3,pollrl4,card1;
        public ProgressBar progressBar;
        public ImageView mediaCoverImage;
        public ConstraintLayout constraintLayout;
        int pos=0;

        public ShortBoardPlayerViewHolder(View item) {
            super(item);
            parent = item;
            thumb = parent.findViewById(R.id.thumb);
            share_linear=(LinearLayout)item.findViewById(R.id.share_linear);
            post_profile_layout=(LinearLayout)item.findViewById(R.id.post_profile_layout);
            main_layout=(LinearLayout)item.findViewById(R.id.main_layout);
            video_overlay = parent.findViewById(R.id.video_overlay);
            mediaContainer = item.findViewById(R.id.mediaContainer);
            mediaCoverImage =item.findViewById(R.id.ivMediaCoverImage);
            progressBar = itemView.findViewById(R.id.progressBar);
            volumeControl = itemView.findViewById(R.id.ivVolumeControl);
            // The volume control shows only when the adapter's context is NotesActivity.
            if(context instanceof NotesActivity)
            {
                volumeControl.setVisibility(View.VISIBLE);
            }
            else
            {
                volumeControl.setVisibility(View.GONE);
            }
            constraintLayout=(ConstraintLayout)item.findViewById(R.id.constarintlayout);
            options=(ImageView)item.findViewById(R.id.options);
            textView=(TextView)item.findViewById(R.id.topic_name);
            like=(ImageView)item.findViewById(R.id.like);
            follow=(ImageView)item.findViewById(R.id.follow);
            share=(ImageView)item.findViewById(R.id.share);
            timeText=(TextView)item.findViewById(R.id.topic_time);
            commentscount=item.findViewById(R.id.commentscount);
            post_user_name=item.findViewById(R.id.post_user_name);
            likescount=item.findViewById(R.id.likescount);
            userProfile=item.findViewById(R.id.post_user_profile_photo);
            feedmenu=item.findViewById(R.id.feedmenu);
            more=item.findViewById(R.id.more);
            elapsedtime=item.findViewById(R.id.elapsedtime);
            whatsappshare=item.findViewById(R.id.whatsappshare);
            image=item.findViewById(R.id.image);
            linkheader=item.findViewById(R.id.linkheader);
            card=item.findViewById(R.id.card);
            rl1=item.findViewById(R.id.rl1);
            pollrl3=item.findViewById(R.id.pollrl3);
            pollrl4=item.findViewById(R.id.pollrl4);
            card1=item.findViewById(R.id.card1);
            image1=item.findViewById(R.id.image1);
            pollcard=item.findViewById(R.id.pollcard);
            option1=item.findViewById(R.id.option1);
            option2=item.findViewById(R.id.option2);
            comments=item.findViewById(R.id.comments);
            option3=item.findViewById(R.id.option3);
            option4=item.findViewById(R.id.option4);
            percent4=item.findViewById(R.id.percent4);
            ll=item.findViewById(R.id.ll);
            percent3=item.findViewById(R.id.percent3);
            percent2=item.findViewById(R.id.percent2);
            percent1=item.findViewById(R.id.percent1);
            uploadedimagerecycler=item.findViewById(R.id.uploadedimagerecycler);
        }

        /**
         * Keeps the RequestManager in a public field and loads the cover image into
         * mediaCoverImage. Both listener callbacks return false, so Glide still sets the drawable
         * or error image itself. On success, rows other than position 0 also get their height
         * fitted by applyAspectRatio.
         */
        public void onBind(String imageUrl, RequestManager requestManager, int position) {
            this.requestManager = requestManager;
            parent.setTag(this);
            this.requestManager
                    .load(imageUrl)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if(position!=0)
                                applyAspectRatio(ShortBoardPlayerViewHolder.this.mediaCoverImage, resource);
                            return false;
                        }
                    })
                    .into(this.mediaCoverImage);

        }

        /**
         * Same comment counter as ViewHolder.updateCommentsCount, for the video row.
         */
        void updateCommentsCount(){
            FirebaseFirestore.getInstance().collection("board").document(list.get(getAdapterPosition()).getId())
                    .collection("items").addSnapshotListener(new EventListener<QuerySnapshot>() {
                @Override
                public void onEvent(@Nullable QuerySnapshot querySnapshot, @Nullable FirebaseFirestoreException e) {
                    if ( querySnapshot.getDocuments().size()>0) {
                        commentscount.setText(querySnapshot.getDocuments().size() + "");
                    }else{
                        commentscount.setText("");
                    }
                }
            });
        }

        /**
         * The like counter and icon work as in ViewHolder.updateLikes. The click handler is set
         * only for challenge question sets (challenge 1) posted in the current week, and then each
         * like or unlike also feeds voting. A question set that is not a challenge hides the like
         * button; with no question set, or a challenge from an earlier week, no click handler is
         * set here.
         */
        void updateLikes(){
            Boolean[] isLiked = {false};

            FirebaseFirestore.getInstance().collection("board").document(list.get(getAdapterPosition()).getId())
                    .collection("likes").addSnapshotListener(new EventListener<QuerySnapshot>() {
                @Override
                public void onEvent(@Nullable QuerySnapshot querySnapshots, @Nullable FirebaseFirestoreException e) {
                    if (!(querySnapshots.isEmpty())) {

                        likescount.setText(querySnapshots.size() + "");
                        for (DocumentSnapshot document : querySnapshots) {
                            if (document.getId().equals(prefs.getString("userid", ""))) {
                                isLiked[0] = true;
                                like.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_like_filled));
                                break;
                            } else {
                                isLiked[0] = false;
                                like.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_like_light));
                            }
                        }

                    } else {
                        likescount.setText("");
                        isLiked[0] = false;
                        like.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_like_light));
                    }

                }
            });

            TemplateModel templateModel = null;
            if (list.get(getAdapterPosition()).contains("questionset")) {
                Gson gson = new Gson();
                templateModel = gson.fromJson(gson.toJsonTree(list.get(getAdapterPosition()).get("questionset")), TemplateModel.class);
                templateModel.setId(list.get(getAdapterPosition()).getString("questionsetId"));
            }
            if(templateModel!=null)
            {
                if(templateModel.getChallenge() == 1) {

                    long postTime = Long.parseLong(list.get(getAdapterPosition()).get("timeInMills").toString());

                    Calendar postCalendar = Calendar.getInstance(Locale.US);
                    postCalendar.setTimeInMillis(postTime);

                    boolean isDateInCurrentWeek = isDateInCurrentWeek(postCalendar.getTime());
                    if (isDateInCurrentWeek) {
                        like.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!isLiked[0]) {
                                    HashMap<String, Object> map = new HashMap<>();
                                    map.put("timeInMills", System.currentTimeMillis());
                                    map.put("name", prefs.getString("fullname", ""));
                                    map.put("userid",prefs.getString("id",prefs.getString("userid","")));

                                    like.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_like_light));

                                    FirebaseFirestore.getInstance().collection("board").document(list.get(getAdapterPosition()).getId())
                                            .collection("likes").document(prefs.getString("userid", "")).set(map).addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            // voting runs on completion whether or not the like
                                            // write succeeded: 1 after a like, 0 after an unlike.
                                            voting(1);
                                        }
                                    });
                                } else {
                                    like.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_like_filled));
                                    FirebaseFirestore.getInstance().collection("board").document(list.get(getAdapterPosition()).getId())
                                            .collection("likes").document(prefs.getString("userid", "")).delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            voting(0);
                                        }
                                    });

                                }
                            }
                        });
                    } }else{
                    like.setVisibility(View.GONE);
                }
            }


        }

        /**
         * Weekly vote tally per question set, at Votes_Count/<questionsetId>/board/<boardId>, for
         * current-week posts only. An existing tally moves by +1 for var 1 and -1 otherwise. A
         * missing one is created with vote 1 plus board, owner and set details. The path uses
         * questionsetId, so the document must carry that field.
         */
        public void voting(int var) {
                long postTime = Long.parseLong(list.get(getAdapterPosition()).get("timeInMills").toString());

                Calendar postCalendar = Calendar.getInstance(Locale.US);
                postCalendar.setTimeInMillis(postTime);

                boolean isDateInCurrentWeek = isDateInCurrentWeek(postCalendar.getTime());
                if (isDateInCurrentWeek) {
                    DocumentSnapshot document = list.get(getAdapterPosition());

                    HashMap<String, Object> data1 = new HashMap<>();
                    data1.put("boardid", document.getId());
                    data1.put("boardtitle", document.get("title"));
                    // Set name, description and privacy are copied from the parsed question set
                    // only when questionsetId is present.
                    if (document.contains("questionsetId")) {
                        TemplateModel templateModel = new TemplateModel();
                        Gson gson = new Gson();
                        templateModel = gson.fromJson(gson.toJsonTree(document.get("questionset")), TemplateModel.class);
                        templateModel.setId(document.getString("questionsetId"));
                        data1.put("questionsetId", document.get("questionsetId"));
                        data1.put("setname", templateModel.getName());
                        data1.put("setdescription", templateModel.getDescription());
                        data1.put("privacy", templateModel.getPrivacy());
                    }
                    data1.put("ownername", document.get("ownername"));
                    data1.put("userid", document.get("ownerid"));
                    data1.put("vote", 1);
                    // Here week is stored as the WEEK_OF_YEAR number, not the "N week" text of
                    // ViewHolder.voting.
                    data1.put("week", postCalendar.get(Calendar.WEEK_OF_YEAR));


                    FirebaseFirestore.getInstance().collection("Votes_Count").document(document.getString("questionsetId")).collection("board").document(document.getId()).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                            DocumentSnapshot weekdoc = task.getResult();
                            if (weekdoc.exists()) {
                                if (var == 1) {
                                    FirebaseFirestore.getInstance().collection("Votes_Count").document(document.getString("questionsetId")).collection("board").document(document.getId()).update("vote", FieldValue.increment(1l)).addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            if(task.isSuccessful())
                                            {
                                            }
                                        }
                                    });
                                } else {
                                    FirebaseFirestore.getInstance().collection("Votes_Count").document(document.getString("questionsetId")).collection("board").document(document.getId()).update("vote", FieldValue.increment(-1l)).addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            if(task.isSuccessful())
                                            {
                                            }
                                        }
                                    });
                                }
                            } else {
                                FirebaseFirestore.getInstance().collection("Votes_Count").document(document.getString("questionsetId")).collection("board").document(document.getId()).set(data1).addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        task.isSuccessful();
                                    }
                                });
                            }
                        }
                    });

                }
        }

    }

    /**
     * Picks one of three states from uploadedImages. No field or an empty list hides card, card1
     * and rl1. One image shows card with a spinning placeholder and hides rl1 and linkheader. Two
     * or more show card1 with the first image, the "+ N more" label and rl1, and hide card. When
     * present, the field must not be null, since isEmpty is called on it directly.
     */
    private void showuploadedimages(DocumentSnapshot document, ViewHolder viewHolder) {
        ViewHolder holder = viewHolder;
        if (document.contains("uploadedImages"))  {
            ArrayList arrayList = (ArrayList)document.get("mediatypes");
            List imageurls = (List) document.get("uploadedImages");

            // A spinning placeholder with stroke 5 and radius 30, started here so it animates
            // while the single image loads.
            CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(context);
            circularProgressDrawable.setStrokeWidth(5f);
            circularProgressDrawable.setCenterRadius(30f);
            circularProgressDrawable.start();


            if (!(imageurls.isEmpty())) {

                if (imageurls != null && imageurls.size() > 0) {
                    if (imageurls.size() == 1) {
                        holder.card.setVisibility(View.VISIBLE);

                        holder.image.setVisibility(View.VISIBLE);
                        if (context != null) {
                            Glide.with(context)
                                    .load((String) imageurls.get(0))
                                    .placeholder(circularProgressDrawable)
                                    .into(holder.image);
                        }

                        holder.linkheader.setVisibility(View.GONE);
                        holder.rl1.setVisibility(View.GONE);

                    }
                    else {
                        holder.more.setVisibility(View.VISIBLE);
                        // N counts the images not shown, so three uploaded images give "+ 2 more".
                        holder.more.setText("+ "+(imageurls.size()-1)+" more");
                        holder.card1.setVisibility(View.VISIBLE);

                        Glide.with(context)
                                .load((String) imageurls.get(0))
                                .into(holder.image1);

                        holder.rl1.setVisibility(View.VISIBLE);
                        holder.card.setVisibility(View.GONE);

                    }
                } else {
                    holder.rl1.setVisibility(View.GONE);

                }
            } else {
                holder.card.setVisibility(View.GONE);
                holder.card1.setVisibility(View.GONE);
                holder.rl1.setVisibility(View.GONE);
            }

        } else {
            holder.rl1.setVisibility(View.GONE);
            holder.card.setVisibility(View.GONE);
            holder.card1.setVisibility(View.GONE);
        }
    }

    /**
     * Same three states as the ViewHolder overload, applied to the video row's views.
     */
    private void showuploadedimages(DocumentSnapshot document, ShortBoardPlayerViewHolder viewHolder) {

        ShortBoardPlayerViewHolder holder = viewHolder;
        if (document.contains("uploadedImages"))  {
            ArrayList arrayList = (ArrayList)document.get("mediatypes");
            List imageurls = (List) document.get("uploadedImages");

            CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(context);
            circularProgressDrawable.setStrokeWidth(5f);
            circularProgressDrawable.setCenterRadius(30f);
            circularProgressDrawable.start();


            if (!(imageurls.isEmpty())) {

                if (imageurls != null && imageurls.size() > 0) {
                    if (imageurls.size() == 1) {
                        holder.card.setVisibility(View.VISIBLE);

                        holder.image.setVisibility(View.VISIBLE);
                        if (context != null) {
                            Glide.with(context)
                                    .load((String) imageurls.get(0))
                                    .placeholder(circularProgressDrawable)
                                    .into(holder.image);
                        }

                        holder.linkheader.setVisibility(View.GONE);
                        holder.rl1.setVisibility(View.GONE);

                    }
                    else {
                        holder.more.setVisibility(View.VISIBLE);
                        holder.more.setText("+ "+(imageurls.size()-1)+" more");
                        holder.card1.setVisibility(View.VISIBLE);

                        Glide.with(context)
                                .load((String) imageurls.get(0))
                                .into(holder.image1);

                        holder.rl1.setVisibility(View.VISIBLE);
                        holder.card.setVisibility(View.GONE);

                    }
                } else {
                    holder.rl1.setVisibility(View.GONE);

                }
            } else {
                holder.card.setVisibility(View.GONE);
                holder.card1.setVisibility(View.GONE);
                holder.rl1.setVisibility(View.GONE);
            }

        } else {
            holder.rl1.setVisibility(View.GONE);
            holder.card.setVisibility(View.GONE);
            holder.card1.setVisibility(View.GONE);
        }

    }



    /**
     * Reshare version. It reads OriginaluploadedImages and Originalmediatypes, loads a single
     * image into the InstaTag view inside card1, then rebuilds the tag overlay from locationdata
     * and wires no-op touch callbacks. Without OriginaluploadedImages all three containers are
     * hidden.
     */
    private void showuploadedimages(DocumentSnapshot document, ReshareViewHolder viewHolder1) {
        ReshareViewHolder holder = viewHolder1;

        if (document.contains("OriginaluploadedImages")) {
            ArrayList arrayList = (ArrayList)document.get("Originalmediatypes");
            ArrayList taggedData = (ArrayList)document.get("locationdata");
                // measure(0, 0) passes UNSPECIFIED specs, so the view reports its natural size;
                // that size becomes InstaTag's root width and height before tags are placed.
                holder.image1.measure(0, 0);
                holder.image1.setRootWidth(holder.image1.getMeasuredWidth());
                holder.image1.setRootHeight(holder.image1.getMeasuredHeight());

            List imageurls = (List) document.get("OriginaluploadedImages");

            CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(context);
            circularProgressDrawable.setStrokeWidth(5f);
            circularProgressDrawable.setCenterRadius(30f);
            circularProgressDrawable.start();


            if (!(imageurls.isEmpty())) {

                if (imageurls != null && imageurls.size() > 0) {
                    if (imageurls.size() == 1) {
                        holder.card.setVisibility(View.GONE);
                        holder.image.setVisibility(View.GONE);

                        if (context != null) {
                            // The image goes into the ImageView that InstaTag exposes through
                            // getTagImageView, with the spinning placeholder shown while it loads.
                            Glide.with(context)
                                    .load((String) imageurls.get(0))
                                    .placeholder(circularProgressDrawable)
                                    .into(holder.image1.getTagImageView());
                        }


                        holder.linkheader.setVisibility(View.GONE);
                        holder.rl1.setVisibility(View.GONE);
                        holder.card1.setVisibility(View.VISIBLE);

                    }

                } else {
                    holder.rl1.setVisibility(View.GONE);

                }
            } else {
                holder.card.setVisibility(View.GONE);
                holder.card1.setVisibility(View.GONE);
                holder.rl1.setVisibility(View.GONE);
            }

        final InstaTag.TaggedImageEvent taggedImageEvent = new InstaTag.TaggedImageEvent() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return false;
            }

            @Override
            public void singleTapConfirmedAndRootIsInTouch(float xPos, float yPos) {
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

        };
        // Existing tags are always removed first so a recycled view does not keep the previous
        // board's tags. Each locationdata entry is a map: mAddTagInX and mAddTagInY go through
        // toString and Float.valueOf, so numbers and numeric strings both work, and namee supplies
        // the label.
        if(taggedData!=null&& !taggedData.isEmpty()) {
            holder.image1.removeTags();

            for (HashMap<String, Object> taggedUser : (ArrayList<HashMap<String, Object>>) taggedData) {
                holder.image1.addTag(Float.valueOf(taggedUser.get("mAddTagInX").toString()), Float.valueOf(taggedUser.get("mAddTagInY").toString()), taggedUser.get("namee").toString());
            }
        }else{
            holder.image1.removeTags();
        }
        // Tap callbacks do nothing and the double-tap ones return false, leaving those events
        // unhandled.
        holder.image1.setImageToBeTaggedEvent(taggedImageEvent);
        holder.image1.setCanWeAddTags(false);
        } else {
            holder.rl1.setVisibility(View.GONE);
            holder.card.setVisibility(View.GONE);
            holder.card1.setVisibility(View.GONE);
        }

    }



    /**
     * Saves the bitmap to the MediaStore images collection through insertImage with the title
     * "Title", and returns the resulting path parsed as a Uri.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }


    /**
     * Renders a view that is attached to no window into a bitmap. Layout params are set first
     * because measure reads them. UNSPECIFIED specs let the view take its natural size, layout at
     * 0,0 gives it bounds, and draw paints it onto an ARGB_8888 bitmap of exactly that size. A
     * view measuring zero in width or height makes createBitmap throw IllegalArgumentException.
     */
    private Bitmap createBitmapFromView(View view) {
        view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // Re-applies the bounds just set; draw then paints within them.
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        view.draw(canvas);
        return bitmap;

    }

    /**
     * Builds a short Firebase dynamic link back to this board, then shares the message, the link
     * and an optional image. Android parameters name the app package with minimum version 1, and
     * the social tags use the app description. If the link task fails, nothing is shared and
     * nothing is shown.
     */
    private void shareImageAndLink(final Uri imageuri, final boolean wantwhatsapp, final String boardid,  final DocumentSnapshot snapshot, final String message){

        String userid=prefs.getString("userid", "");
        String name=prefs.getString("fullname", "");
        String phone=prefs.getString("phone", "");


        // appendQueryParameter encodes each value, so names with spaces or symbols survive in the
        // deep link. It carries the sharer's id, name and phone, the board id and challenge=1.
        Uri build = Uri.parse("https://share.example/").buildUpon()
                .appendQueryParameter("userid", userid)
                .appendQueryParameter("name", name)
                .appendQueryParameter("userPhone", phone)
                .appendQueryParameter("boardid", boardid)
                .appendQueryParameter("challenge","1")
                .build();


        Task<ShortDynamicLink> shortDynamicLinkTask = FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(build)
                .setDomainUriPrefix("https://links.example")
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder("com.solsarix.app").setMinimumVersion(1).build())
                .setSocialMetaTagParameters(new DynamicLink.SocialMetaTagParameters.Builder().setDescription(context.getString(R.string.appdesc)).setTitle("Pods").build())
                .buildShortDynamicLink()
                .addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                        if (task.isSuccessful()) {
                            // Short link created
                            final Uri shortLink = task.getResult().getShortLink();

                            String strLink;

                            // The text is the message, a blank line and the link. A null Uri, as
                            // sent by video rows, appends one more line of text after the link.
                            if(imageuri!=null)
                                strLink = message + "\n\n " + shortLink.toString();
                            else
                                strLink = message + "\n\n " + shortLink.toString()+ "\n\n Don’t break the chain, make your Shots now.";


                            // Both branches count the share in the same Whatsapp_count field of
                            // the board. A merge set creates it with 1 when the bind-time snapshot
                            // lacks the field; otherwise it is incremented atomically. The
                            // snapshot is not refreshed, so the choice rests on its state when the
                            // row was bound.
                            if (wantwhatsapp) {
                                if (!snapshot.contains("Whatsapp_count")) {
                                    Map<String, Object> whats_count = new HashMap<>();
                                    whats_count.put("Whatsapp_count", 1);
                                    db.collection("board").document(snapshot.getId()).set(whats_count, SetOptions.merge());
                                } else {
                                    db.collection("board").document(snapshot.getId()).update("Whatsapp_count", FieldValue.increment(1l));
                                }


                                // The intent is limited to the com.whatsapp package. When that app
                                // is absent, startActivity throws ActivityNotFoundException, which
                                // is turned into a toast.
                                try {
                                    Intent whatsappIntent = new Intent(android.content.Intent.ACTION_SEND);
                                    whatsappIntent.putExtra(android.content.Intent.EXTRA_TEXT, strLink);
                                    if (imageuri != null) {
                                        whatsappIntent.putExtra(Intent.EXTRA_STREAM, imageuri);
                                        whatsappIntent.setType("image/jpeg");
                                    } else {
                                        whatsappIntent.setType("text/plain");
                                    }
                                    whatsappIntent.setPackage("com.whatsapp");
                                    context.startActivity(whatsappIntent);
                                } catch (ActivityNotFoundException activityNotFoundException) {
                                    Toast.makeText(context, "Whatsapp not installed", Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                if (!snapshot.contains("Whatsapp_count")) {
                                    Map<String, Object> other_count = new HashMap<>();
                                    other_count.put("Whatsapp_count", 1);
                                    db.collection("board").document(snapshot.getId()).set(other_count, SetOptions.merge());
                                } else {
                                    db.collection("board").document(snapshot.getId()).update("Whatsapp_count", FieldValue.increment(1l));
                                }

                                // Other shares go through a chooser. With an image, read
                                // permission on the content Uri is granted to the receiving app.
                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                sendIntent.putExtra(Intent.EXTRA_TEXT, strLink);
                                if (imageuri != null) {
                                    sendIntent.putExtra(Intent.EXTRA_STREAM, imageuri);
                                    sendIntent.setType("image/jpeg");
                                    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                }
                                context.startActivity(Intent.createChooser(sendIntent, "send"));
                            }

                        }

                    }
                });
    }

    /**
     * Formats a timestamp relative to the device clock. The same calendar day gives "Today, h:mm
     * am", the previous day "Yesterday, h:mm pm", and anything else the month name, two-digit day
     * and time. AM and PM are lowercased by string replacement, which changes only locales that
     * print those markers.
     */
    private String getFormattedDate(long time) {
        Calendar smsTime = Calendar.getInstance();
        smsTime.setTimeInMillis(time);

        Calendar now = Calendar.getInstance();
        // Cloning now and subtracting one day lets Calendar roll months and years, so on the first
        // day of a year, yesterday falls in the previous year.
        Calendar yesterday = (Calendar) now.clone();
        yesterday.add(Calendar.DATE, -1);

        final String timeFormatString = "h:mm aa";
        final String dateTimeFormatString = "MMMM dd , h:mm aa";
        String am_pm_string[] = {"am","pm"};
        DateFormatSymbols am_pm_custom = new DateFormatSymbols(Locale.getDefault());
        am_pm_custom.setAmPmStrings(am_pm_string);

        // Year and day of year must both match, so the same day of year in another year is not
        // labelled Today.
        if (now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == smsTime.get(Calendar.DAY_OF_YEAR)) {
            return "Today, " + DateFormat.format(timeFormatString, smsTime).toString().replace("AM", "am").replace("PM", "pm");
        } else if (yesterday.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR) && yesterday.get(Calendar.DAY_OF_YEAR) == smsTime.get(Calendar.DAY_OF_YEAR)) {
            return "Yesterday, " + DateFormat.format(timeFormatString, smsTime).toString().replace("AM", "am").replace("PM", "pm");
        } else {
            return DateFormat.format(dateTimeFormatString, smsTime).toString().replace("AM", "am").replace("PM", "pm");
        }
    }

    /**
     * Asks for confirmation, then deletes board/<id>. Only a successful delete removes the row.
     * The item is found with indexOf because positions may have shifted while the dialog was open,
     * and notifyItemRemoved runs only if the item was still in the list.
     */
    private void deletepost(DocumentSnapshot posmodel) {
        AlertDialog.Builder builder;

        builder = new AlertDialog.Builder(context);

        builder.setTitle("Delete this Board")
                .setMessage("Are you sure you want to delete?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        FirebaseFirestore.getInstance().collection("board").document(posmodel.getId()).delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (!task.isSuccessful()) {
                                    Toast.makeText(context, "Could not delete Board", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                Toast.makeText(context, "Board Deleted Sucessfully", Toast.LENGTH_SHORT).show();
                                int index = list.indexOf(posmodel);
                                list.remove(posmodel);
                                if (index >= 0) {
                                    notifyItemRemoved(index);
                                }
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

    /**
     * Opens TitleDialog to edit the board title, passing boardid and title as arguments. The
     * context must be a GroupActivity or a ProfileActivity, since any other context is cast to
     * ProfileActivity and throws ClassCastException.
     */
    private void edit(DocumentSnapshot posmodel) {

        FragmentTransaction ft;
        Fragment prev;
        if (context instanceof GroupActivity) {
            ft = ((GroupActivity) context).getSupportFragmentManager().beginTransaction();
            prev = ((GroupActivity) context).getSupportFragmentManager().findFragmentByTag("titledialog");

        } else {
            ft = ((ProfileActivity) context).getSupportFragmentManager().beginTransaction();
            prev = ((ProfileActivity) context).getSupportFragmentManager().findFragmentByTag("titledialog");

        }


        // An existing "titledialog" fragment is removed in the same transaction so only one edit
        // dialog exists. The transaction goes on the back stack, so Back closes the dialog.
        if (prev != null) {
            ft.remove(prev);
        }
        TitleDialog titleDialog = new TitleDialog();
        Bundle bundle = new Bundle();
        bundle.putString("boardid", posmodel.getId());
        bundle.putString("title", posmodel.getString("title"));

        titleDialog.setArguments(bundle);

        ft.addToBackStack(null);
        titleDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogFragmentTheme);
        titleDialog.show(ft, "titledialog");

    }

    /**
     * True when the date falls in the same week number and calendar year as now. Locale.US weeks
     * start on Sunday, so a Saturday post checked the next day, a Sunday, falls in a different
     * week.
     */
    public static boolean isDateInCurrentWeek(Date date) {
        Calendar currentCalendar = Calendar.getInstance(Locale.US);
        int week = currentCalendar.get(Calendar.WEEK_OF_YEAR);
        int year = currentCalendar.get(Calendar.YEAR);
        Calendar targetCalendar = Calendar.getInstance(Locale.US);
        targetCalendar.setTime(date);
        int targetWeek = targetCalendar.get(Calendar.WEEK_OF_YEAR);
        int targetYear = targetCalendar.get(Calendar.YEAR);
        return week == targetWeek && year == targetYear;
    }

    /**
     * Fits the cover height for wide images. aspectRatio is image width over height and is
     * compared with the screen's width over height. A 2000x1000 image (2.0) on a 1080x2340 screen
     * (about 0.46) is wider, so a cover measured 1080 wide gets height 1080 / 2.0 = 540. Otherwise
     * the view gets centered MATCH_PARENT FrameLayout params.
     */
    private void applyAspectRatio(ImageView imageView, @NonNull Drawable drawable) {
        float aspectRatio = (float) drawable.getIntrinsicWidth() / (float) drawable.getIntrinsicHeight();

        Object systemService = context.getSystemService(Context.WINDOW_SERVICE);
        Objects.requireNonNull(systemService);
        WindowManager wm = (WindowManager) systemService;
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        float displayAspectRatio = (float) size.x / (float) size.y;
        if (aspectRatio > displayAspectRatio) {
            Log.d("", "applying " + aspectRatio + "aspectRatio");
            // Uses the measured width, so the view must already have been measured; a width of 0
            // gives height 0.
            imageView.getLayoutParams().height = Math.round(imageView.getMeasuredWidth() / aspectRatio);
            imageView.requestLayout();
        } else {
            Log.d("", "applying usual aspectRatio");

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER;
            imageView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Sets the board's visibility field to 2, then drops the row locally. The handler runs on any
     * completion, success or failure. It finds the item with indexOf, which still works after
     * earlier rows were removed, and notifies only when the item is still present.
     */
    private void visibility_of_pod(DocumentSnapshot document, final int position) {
        db.collection("board")
                .document(document.getId()).update("visibility", 2).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                Log.d("TAG", "Successfully updated");
                int index = list.indexOf(document);
                if (index >= 0) {
                    list.remove(index);
                    notifyItemRemoved(index);
                }
            }
        });

    }

}
