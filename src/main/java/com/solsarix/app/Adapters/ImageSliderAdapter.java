/*
 * Feeds a RecyclerView of media thumbnails in one of three modes chosen by from. In "form" mode it
 * is either an editable list of local paths followed by an add tile, or, when edit is set, a list
 * of existing image URLs. In "titledialog" mode it shows local paths with delete crosses. Any
 * other value gives read-only remote images that open NotesActivity or an ImageSliderDialog when
 * tapped. Which list is filled, images or paths, depends on the constructor, and getItemCount,
 * getItemViewType and onBindViewHolder branch on from and edit in the same way. Add and delete
 * taps go back to the owning dialog or fragment through OpenImagePicker and ItemChanged.
 */
package com.solsarix.app.Adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.bumptech.glide.Glide;
import com.google.firebase.firestore.DocumentSnapshot;
import com.solsarix.app.Activities.NotesActivity;
import com.solsarix.app.Dialogs.ImageSliderDialog;
import com.solsarix.app.Dialogs.TitleDialog;
import com.solsarix.app.Fragments.TopicFormFragment;
import com.solsarix.app.MainActivity;
import com.solsarix.app.Models.GroupModel;
import com.solsarix.app.R;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class ImageSliderAdapter extends RecyclerView.Adapter<ImageSliderAdapter.SliderViewHolder> {

    ArrayList<String> images;
    ArrayList<String> mediatypes;
    ArrayList<String> paths;
    Context context;
    DocumentSnapshot topicModel;
    /**
     * Only the constructor that takes image URLs with a TopicFormFragment sets this to true.
     */
    Boolean edit = false;
    /**
     * The first constructor never sets from, so the empty default sends it to the read-only branch
     * everywhere.
     */
    String from = "";
    /**
     * Called when the trailing add tile is tapped in form mode.
     */
    public static interface OpenImagePicker{
        void open();
    }
    ItemChanged itemChanged;
    OpenImagePicker openImagePicker;
    GroupModel groupModel;
    /**
     * Both view types are bound through SliderViewHolder, so the add-tile layout is read through
     * the same fields as a thumbnail.
     */
    private static final int VIEW_TYPE_CELL = 0;
    private static final int VIEW_TYPE_ADD = 1;
    SharedPreferences prefs;

    /**
     * Receives the bound position when a delete cross is tapped.
     */
    public interface ItemChanged {
        void deleted(int position);
    }
    /**
     * Read-only mode over remote images. Both topicModel and groupModel can be set here, and each
     * one drives a different action in the item click handler.
     */
    public ImageSliderAdapter(ArrayList<String> images, ArrayList<String> mediatypes, Context context, DocumentSnapshot topicModel, GroupModel groupModel) {
        this.images = images;
        this.context = context;
        this.topicModel = topicModel;
        this.mediatypes = mediatypes;
        this.groupModel = groupModel;
        prefs = context.getSharedPreferences("login", Context.MODE_PRIVATE);
    }

    /**
     * The TitleDialog is stored as both the picker and the delete listener, so it must implement
     * both interfaces.
     */
    public ImageSliderAdapter(ArrayList<String> paths, ArrayList<String> mediatypes, Context context, DocumentSnapshot topicModel, String from, TitleDialog titleDialog) {
        this.paths = paths;
        this.mediatypes = mediatypes;
        this.context = context;
        this.topicModel = topicModel;
        this.from = from;
        this.openImagePicker = titleDialog;
        this.itemChanged = titleDialog;
    }

    /**
     * Form or dialog mode over local paths. The fragment receives both add and delete callbacks.
     */
    public ImageSliderAdapter(ArrayList<String> paths, ArrayList<String> mediatypes, Context context, DocumentSnapshot topicModel, String from, TopicFormFragment topicFormFragment) {
        this.paths = paths;
        this.mediatypes = mediatypes;
        this.context = context;
        this.topicModel = topicModel;
        this.from = from;
        openImagePicker = topicFormFragment;
        itemChanged = topicFormFragment;
    }

    /**
     * Edit mode over already uploaded image URLs. topicModel stays null, so tapping an item does
     * not open NotesActivity.
     */
    public ImageSliderAdapter(ArrayList<String> images, ArrayList<String> mediatypes, Context context, TopicFormFragment topicFormFragment, String from, GroupModel groupModel) {
        this.images = images;
        this.context = context;
        this.edit = true;
        this.from = from;
        this.mediatypes = mediatypes;
        openImagePicker = topicFormFragment;
        itemChanged = topicFormFragment;
        this.groupModel = groupModel;
    }

    @Override
    public SliderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_CELL) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.imageslideradapter, parent, false);
            return new SliderViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.addbutton, parent, false);
            return new SliderViewHolder(view);

        }

    }

    @Override
    public void onBindViewHolder(SliderViewHolder holder, final int position) {

        if (from.equals("form")) {
            // The slot one past the last path is the add tile. With 3 paths, positions 0 to 2 are
            // thumbnails and position 3 opens the picker.
            if (paths != null && position == paths.size()) {
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openImagePicker.open();
                    }
                });
            } else {
                if (edit) {
                    // In edit mode paths is null, so the image comes from the images list.
                    Glide.with(context).load(images.get(position)).into(holder.image);
                    holder.cross.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Passes the position captured in this bind, not getAdapterPosition().
                            itemChanged.deleted(position);
                        }
                    });

                    if (mediatypes != null && mediatypes.get(position).equals("3")) {
                        holder.video.setVisibility(View.VISIBLE);
                    } else {
                        holder.video.setVisibility(View.GONE);
                    }

                }
                else {
                    if (mediatypes != null && mediatypes.get(position).equals("3")) {
                        holder.video.setVisibility(View.VISIBLE);
                    } else {
                        holder.video.setVisibility(View.GONE);
                    }
                    // A media type of "4" is treated as audio. The label is the text after the
                    // last slash, so "/music/a/song.mp3" gives "song.mp3", and the thumbnail is
                    // the file's embedded cover art.
                    if (mediatypes != null && mediatypes.get(position).equals("4")) {
                        //audio
                        holder.audioname.setVisibility(View.GONE);
                        holder.audioname.setText(paths.get(position).substring(paths.get(position).lastIndexOf("/") + 1));
                        setAudioImage(paths.get(position), holder.image);
                    } else {
                        holder.audioname.setVisibility(View.GONE);
                        Glide.with(context).load(paths.get(position)).into(holder.image);
                    }
                    holder.cross.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            itemChanged.deleted(position);
                        }
                    });

                }

            }
        } else if (from.equals("titledialog")) {
            if (mediatypes != null && mediatypes.get(position).equals("3")) {
                holder.video.setVisibility(View.VISIBLE);
            } else {
                holder.video.setVisibility(View.GONE);
            }
            // In dialog mode audio always gets the generic icon, and the file's cover art is not
            // read.
            if (mediatypes != null && mediatypes.get(position).equals("4")) {
                //audio
                Glide.with(context).load(R.drawable.ic_audiotrack_black_24dp).into(holder.image);
                holder.image.setVisibility(View.VISIBLE);
                holder.audioname.setVisibility(View.GONE);
                holder.audioname.setText(paths.get(position).substring(paths.get(position).lastIndexOf("/") + 1));

            } else {
                holder.audioname.setVisibility(View.GONE);
                Glide.with(context).load(paths.get(position)).into(holder.image);
            }
            holder.cross.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemChanged.deleted(position);
                }
            });
        } else {
            // The spinner is used as Glide's placeholder while the remote image loads. start() is
            // needed for it to animate.
            CircularProgressDrawable progressDrawable = new CircularProgressDrawable(context);
            progressDrawable.setStrokeWidth(5f);
            progressDrawable.setCenterRadius(30f);
            progressDrawable.start();
            // Read-only mode, so the delete cross is hidden.
            holder.cross.setVisibility(View.GONE);

            if (mediatypes != null && mediatypes.get(position).equals("3")) {
                holder.video.setVisibility(View.VISIBLE);
                Glide.with(context).load(images.get(position))
                        .placeholder(progressDrawable)
                        .into(holder.image);

            } else if (mediatypes != null && mediatypes.get(position).equals("4")) {
                //audio
                holder.video.setVisibility(View.GONE);
                // Audio entries show the generic icon, and the URL is not loaded.
                Glide.with(context).load(R.drawable.ic_audiotrack_black_24dp).into(holder.image);
            } else {
                holder.video.setVisibility(View.GONE);
                Glide.with(context).load(images.get(position))
                        .placeholder(progressDrawable)
                        .into(holder.image);
            }


        }

    }


    @Override
    public int getItemCount() {
        // Must match the branches in onBindViewHolder. Form mode without edit counts one extra
        // slot for the add tile, so 3 paths give 4 items.
        if (from.equals("form")) {
            if (edit) {
                return images.size();
            } else {
                return paths.size() + 1;
            }

        } else if (from.equals("titledialog")) {
            return paths.size();
        } else {
            return images.size();
        }
    }

    /**
     * Returns "Today, h:mm am" or "Yesterday, h:mm am" when the time falls on those calendar days,
     * and "MMMM dd , h:mm aa" otherwise. The am/pm marker is always lower-cased. For example, a
     * time yesterday at 15:05 gives "Yesterday, 3:05 pm".
     */
    String getFormattedDate(long smsTimeInMilis) {
        Calendar smsTime = Calendar.getInstance();
        smsTime.setTimeInMillis(smsTimeInMilis);

        Calendar now = Calendar.getInstance();
        // yesterday is computed with Calendar.add, so on 1 January it rolls back to 31 December of
        // the previous year. Because both YEAR and DAY_OF_YEAR are compared, that case still
        // matches.
        Calendar yesterday = (Calendar) now.clone();
        yesterday.add(Calendar.DATE, -1);

        String pattern = "MMMM dd , h:mm aa";
        final DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
        symbols.setAmPmStrings(new String[]{"am", "pm"});
        if (now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == smsTime.get(Calendar.DAY_OF_YEAR)) {
            String time = DateFormat.format("h:mm aa", smsTime).toString();
            // The replace calls turn the uppercase AM/PM marker from DateFormat into lower case.
            return "Today, " + time.replace("AM", "am").replace("PM", "pm");
        } else if (yesterday.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR)
                && yesterday.get(Calendar.DAY_OF_YEAR) == smsTime.get(Calendar.DAY_OF_YEAR)) {

            String time = DateFormat.format("h:mm aa", smsTime).toString();
            return "Yesterday, " + time.replace("AM", "am").replace("PM", "pm");
        } else {
            return DateFormat.format(pattern, smsTime).toString().replace("AM", "am")
                    .replace("PM", "pm");
        }

    }

    /**
     * Returns the document's "type" field as a string, or "0" when the field is absent.
     */
    String getType(DocumentSnapshot snapshot) {
        if (snapshot.contains("type")) {
            return snapshot.get("type").toString();
        } else {
            return "0";
        }
    }

    @Override
    public int getItemViewType(int position) {

        // Only form mode has an add tile. Every other mode always uses the cell layout.
        if (from.equals("form")) {
            if (edit) {
                if (position == images.size()) {
                    return VIEW_TYPE_ADD;
                } else {
                    return VIEW_TYPE_CELL;
                }

            } else {
                if (position == paths.size()) {
                    return VIEW_TYPE_ADD;
                } else {
                    return VIEW_TYPE_CELL;
                }
            }
        }
        return VIEW_TYPE_CELL;

    }

    class SliderViewHolder extends RecyclerView.ViewHolder {
        public ImageView image, cross;
        CardView cardView;
        ImageView video;
        TextView audioname;

        public SliderViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.image);
            video = view.findViewById(R.id.video);
            audioname = view.findViewById(R.id.audioname);
            cardView = view.findViewById(R.id.card);
            // setClipToOutline exists only from API 21, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cardView.setClipToOutline(false);
            }
            cross = view.findViewById(R.id.cross);
            // The two checks are independent. When both topicModel and groupModel are set,
            // NotesActivity is started as an admin and the slider dialog is shown too.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (topicModel != null) {
                        Intent intent = new Intent(context, NotesActivity.class);
                        intent.putExtra("boardid", topicModel.getId());
                        intent.putExtra("groupid", topicModel.getString("groupId"));
                        intent.putExtra("isAdmin", true);
                        context.startActivity(intent);
                    }
                    if (groupModel != null) {
                        if (from.equals("")) {
                            FragmentTransaction fm;
                            Fragment fragment;
                            // The context must be an activity with a fragment manager, such as
                            // MainActivity, NotesActivity or CollapsingActivity.
                            if (context instanceof MainActivity) {
                                fm = ((MainActivity) context).getSupportFragmentManager().beginTransaction();
                                fragment = ((MainActivity) context).getSupportFragmentManager().findFragmentByTag("dialog");
                            } else {
                                fm = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
                                fragment = ((FragmentActivity) context).getSupportFragmentManager().findFragmentByTag("dialog");
                            }

                            // Removing any earlier fragment tagged "dialog" in the same
                            // transaction leaves only one slider dialog open. addToBackStack lets
                            // the back button undo the transaction.
                            if (fragment != null) {
                                fm.remove(fragment);
                            }
                            fm.addToBackStack(null);
                            // The full images list is passed together with the tapped position,
                            // which the dialog starts from.
                            ImageSliderDialog imageslider = new ImageSliderDialog(images,
                                    getAdapterPosition(), mediatypes, false,
                                    topicModel, groupModel);
                            // show() commits the transaction built above under the tag "dialog".
                            imageslider.show(fm, "dialog");
                        }
                    }
                }
            });
        }



    }
    /**
     * Reads the audio file's embedded picture synchronously on the calling thread and decodes it
     * into the view. It falls back to the generic audio icon when the file has no picture.
     */
    private void setAudioImage(String audiothumb, ImageView img) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(audiothumb);

            byte[] data = mmr.getEmbeddedPicture();

            if (data != null) {
                Bitmap fileImg = BitmapFactory.decodeByteArray(data, 0, data.length);
                img.setImageBitmap(fileImg);
            } else {
                img.setImageResource(R.drawable.ic_audiotrack_black_24dp);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // release() frees the retriever's native resources. It is wrapped in its own try so
            // that a failure there does not escape the bind.
            try { mmr.release(); } catch (Exception e) { e.printStackTrace(); }
        }

    }

}
