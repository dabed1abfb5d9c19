/*
 * Shows a RecyclerView of scene tiles built from a list of image strings. The entry "LAST" becomes
 * an Add Scene tile, position 1 becomes the Final Video tile, and every other position becomes a
 * numbered scene. onBindViewHolder sets each tile's label and its Glide-loaded picture, then
 * attaches a click listener to the overlay image. That listener builds an Intent from the shared
 * TemplateModel and Firestore DocumentSnapshot given to the constructor. The Add Scene tile opens
 * HandleDrawingActivity and every other tile opens PlayerActivity, but only for the "glowing" and
 * "drawing" template types.
 */
package com.solsarix.app.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.firestore.DocumentSnapshot;
import com.solsarix.app.Dialogs.CustomDialogClass;
import com.solsarix.app.Drawing.Main.HandleDrawingActivity;
import com.solsarix.app.Drawing.Main.PlayerActivity;
import com.solsarix.app.R;
import com.solsarix.app.VideoModule.Models.TemplateModel;

import java.util.ArrayList;
import java.util.List;

public class SceneAdapter extends RecyclerView.Adapter<SceneAdapter.SimpleViewHolder> {
    int no=0;
    /**
     * Image strings indexed by adapter position, including the LAST marker. getItemCount reads its
     * size, so it must be non-null before the RecyclerView first asks for a count.
     */
    ArrayList<String> boards;
    Context context;
    int size;
    TemplateModel templateModel;
    /**
     * Firestore document the click handlers read url_ref, orientation, uploadedImages, thumbnail
     * and title from, and whose id is sent as boardid. It must be non-null whenever templateModel
     * is, because the handlers dereference it without a check.
     */
    DocumentSnapshot documentSnapshot;
    Activity activity;


    /**
     * Keeps references to the caller's list and objects as given. Later changes to boards reach
     * the screen only after the owner notifies the adapter.
     */
    public SceneAdapter(ArrayList<String> boards, Context c, TemplateModel templateModel
            , DocumentSnapshot snapshot) {
        this.boards = boards;
        this.context = c;
        this.templateModel = templateModel;
        this.documentSnapshot = snapshot;

    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }


    @Override
    public SceneAdapter.SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates draft_item with attachToRoot false, because the RecyclerView attaches the row
        // itself.
        View view = LayoutInflater.from(context).inflate(R.layout.draft_item, parent, false);
        return new SceneAdapter.SimpleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SceneAdapter.SimpleViewHolder holder, int position) {

        // "LAST" marks the trailing "Add Scene" tile
        if (boards.get(position).equals("LAST")) {
            // Padding is zeroed in every branch, so a tile always binds with the same insets
            // whatever it showed before.
            holder.thumbnail.setPadding(0, 0, 0, 0);
            holder.scene_name.setText("Add Scene");
            holder.scene_name.setVisibility(View.VISIBLE);


            // The plus icon is loaded as the image source through setImageDrawable. The other
            // tiles instead get their picture as the view background.
            Glide.with(context).load(context.getResources().getDrawable(R.drawable.plus)).into(new SimpleTarget<Drawable>() {

                @Override

                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        holder.thumbnail.setImageDrawable(resource);

                    }
                }
            });

            holder.overlay_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a template there is no type to branch on, so the tap is ignored. Any
                    // type other than glowing or drawing also falls through with no action.
                    if (templateModel == null) return;
                    if (templateModel.getType().equals("glowing")) {
                        Intent intent = new Intent(context, HandleDrawingActivity.class);
                        if (documentSnapshot.contains("url_ref")) {
                            intent.putExtra("url_ref", documentSnapshot.getString("url_ref"));
                        }

                        if (documentSnapshot.contains("orientation")) {
                            // A present orientation is sent as the Long from getLong, while a
                            // missing one sends the int 0. The receiving activity therefore sees
                            // either boxed type under this key.
                            intent.putExtra("orientation", documentSnapshot.getLong("orientation"));


                        } else {
                            intent.putExtra("orientation", 0);
                        }
                        intent.putExtra("drawingStatus", CustomDialogClass.DRAWING_COMPLETE);
                        intent.putExtra("questionset", templateModel);
                        intent.putExtra("questionsetId", templateModel.getId());
                        intent.putExtra("glowing", true);
                        // Unchecked cast of the Firestore array field. It is null when the
                        // document has no uploadedImages, which the checks below handle.
                        List<String> list = (List<String>) documentSnapshot.get("uploadedImages");
                        if (list != null && list.size() > 0) {
                            // The first uploaded image becomes url. For example, uploadedImages
                            // [a, b, c] gives url a, and an empty or missing list sends no url.
                            intent.putExtra("url", list.get(0));
                        }
                        ArrayList<String> paths = new ArrayList<>();
                        intent.putStringArrayListExtra("video_paths", paths);
                        // The remaining images, with the first dropped, fill paths. So [a, b, c]
                        // becomes [b, c], and an empty or missing list leaves paths empty.
                        if (list != null && list.size() > 0) {
                            paths.addAll(list);
                            paths.remove(0);
                        }
                        intent.putStringArrayListExtra("video_paths2", paths);
                        intent.putExtra("adding", true);
                        if (documentSnapshot.contains("thumbnail")) {
                            intent.putExtra("thumbnail", documentSnapshot.getString("thumbnail"));
                        }
                        intent.putExtra("shots", "shots");
                        intent.putExtra("boardid", documentSnapshot.getId());
                        // On this tile draft_new is a boolean, whereas the Final Video and scene
                        // tiles send it as the long 1L.
                        intent.putExtra("draft_new", true);


                        context.startActivity(intent);

                    } else if (templateModel.getType().equals("drawing")) {
                        // Carries the same extras as the glowing branch, plus oldTitle and glowing
                        // false. Here both video_paths and video_paths2 are put after the first
                        // image is dropped, so both hold the trimmed list.
                        Intent intent = new Intent(context, HandleDrawingActivity.class);

                        intent.putExtra("drawingStatus", CustomDialogClass.DRAWING_COMPLETE);

                        if (documentSnapshot.contains("orientation")) {
                            intent.putExtra("orientation", documentSnapshot.getLong("orientation"));
                        } else {
                            intent.putExtra("orientation", 0);
                        }

                        if (documentSnapshot.contains("url_ref")) {
                            intent.putExtra("url_ref", documentSnapshot.getString("url_ref"));
                        }

                        intent.putExtra("questionset", templateModel);
                        // oldTitle is null when the document has no title field.
                        intent.putExtra("oldTitle", documentSnapshot.getString("title"));
                        intent.putExtra("questionsetId", templateModel.getId());
                        intent.putExtra("glowing", false);


                        List<String> list = (List<String>) documentSnapshot.get("uploadedImages");
                        if (list != null && list.size() > 0) {
                            intent.putExtra("url", list.get(0));
                        }

                        ArrayList<String> paths = new ArrayList<>();
                        if (list != null && list.size() > 0) {
                            paths.addAll(list);
                            paths.remove(0);
                        }

                        intent.putStringArrayListExtra("video_paths", paths);
                        intent.putStringArrayListExtra("video_paths2", paths);
                        intent.putExtra("adding", true);
                        if (documentSnapshot.contains("thumbnail")) {
                            intent.putExtra("thumbnail", documentSnapshot.getString("thumbnail"));
                        }
                        intent.putExtra("shots", "shots");
                        intent.putExtra("boardid", documentSnapshot.getId());
                        intent.putExtra("draft_new", true);

                        context.startActivity(intent);

                    }


                }
            });


        } else if (position == 1) {
            // Position 1 is tested only after the LAST marker, so a LAST entry at position 1 still
            // renders as Add Scene.
            holder.thumbnail.setPadding(0, 0, 0, 0);

            holder.scene_name.setText("Final Video");
            holder.scene_name.setVisibility(View.VISIBLE);

            RequestOptions myOptions = new RequestOptions();
            myOptions.isMemoryCacheable();


            if (boards != null) {
                // Loads the string at this position through Glide and sets the result as the
                // thumbnail's background, not its image source.
                Glide.with(context).setDefaultRequestOptions(myOptions).load(boards.get(position)).into(new SimpleTarget<Drawable>() {

                    @Override

                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        // View.setBackground exists from API 16 (JELLY_BEAN), which is why the
                        // guard is here. On older devices the tile is left without a picture.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            holder.thumbnail.setBackground(resource);

                        }
                    }
                });

            }

            holder.overlay_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (templateModel == null) return;
                    if (templateModel.getType().equals("glowing")) {
                        // Final Video opens PlayerActivity rather than the drawing screen. It also
                        // sets continue to true, which the numbered scene tiles do not send.
                        Intent intent = new Intent(context, PlayerActivity.class);
                        if (documentSnapshot.contains("url_ref")) {
                            intent.putExtra("url_ref", documentSnapshot.getString("url_ref"));
                        }

                        if (documentSnapshot.contains("orientation")) {

                            intent.putExtra("orientation", documentSnapshot.getLong("orientation"));

                        } else {
                            intent.putExtra("orientation", 0);
                        }

                        intent.putExtra("drawingStatus", CustomDialogClass.DRAWING_COMPLETE);
                        intent.putExtra("questionset", templateModel);
                        intent.putExtra("questionsetId", templateModel.getId());
                        intent.putExtra("glowing", true);
                        List<String> list = (List<String>) documentSnapshot.get("uploadedImages");
                        if (list != null && list.size() > 0) {
                            // url here is this tile's own board entry, not the first upload. It is
                            // still sent only when uploadedImages is non-empty.
                            intent.putExtra("url", boards.get(position));
                        }

                        // Unlike the Add Scene tile, no element is dropped, so [a, b, c] stays [a,
                        // b, c]. A missing field gives an empty list.
                        ArrayList<String> paths = new ArrayList<>();
                        if (list != null) {
                            paths.addAll(list);
                        }
                        intent.putStringArrayListExtra("video_paths", paths);
                        intent.putExtra("adding", true);
                        if (documentSnapshot.contains("thumbnail")) {
                            intent.putExtra("thumbnail", documentSnapshot.getString("thumbnail"));
                        }

                        intent.putExtra("shots", "shots");
                        intent.putExtra("boardid", documentSnapshot.getId());
                        intent.putExtra("continue", true);

                        // draft_new is the long 1L on this tile, not the boolean used by the Add
                        // Scene tile.
                        intent.putExtra("draft_new", 1L);

                        context.startActivity(intent);

                    } else if (templateModel.getType().equals("drawing")) {
                        // Differs from the glowing branch only by adding oldTitle, setting glowing
                        // false and putting url_ref after orientation.
                        Intent intent = new Intent(context, PlayerActivity.class);


                        intent.putExtra("drawingStatus", CustomDialogClass.DRAWING_COMPLETE);


                        if (documentSnapshot.contains("orientation")) {

                            intent.putExtra("orientation", documentSnapshot.getLong("orientation"));

                        } else {
                            intent.putExtra("orientation", 0);
                        }

                        if (documentSnapshot.contains("url_ref")) {
                            intent.putExtra("url_ref", documentSnapshot.getString("url_ref"));
                        }

                        intent.putExtra("questionset", templateModel);
                        intent.putExtra("oldTitle", documentSnapshot.getString("title"));
                        intent.putExtra("questionsetId", templateModel.getId());
                        intent.putExtra("glowing", false);
                        List<String> list = (List<String>) documentSnapshot.get("uploadedImages");
                        if (list != null && list.size() > 0) {
                            intent.putExtra("url", boards.get(position));
                        }

                        ArrayList<String> paths = new ArrayList<>();
                        if (list != null) {
                            paths.addAll(list);
                        }
                        intent.putStringArrayListExtra("video_paths", paths);
                        intent.putExtra("adding", true);
                        if (documentSnapshot.contains("thumbnail")) {
                            intent.putExtra("thumbnail", documentSnapshot.getString("thumbnail"));
                        }

                        intent.putExtra("shots", "shots");
                        intent.putExtra("boardid", documentSnapshot.getId());

                        intent.putExtra("draft_new", 1L);
                        intent.putExtra("continue", true);
                        context.startActivity(intent);

                    }


                }
            });


        } else {
            holder.thumbnail.setPadding(0, 0, 0, 0);
            // Scene numbers start from position 2, so position 2 shows Scene #1 and position 5
            // shows Scene #4.
            holder.scene_name.setText("Scene #" + (position - 1));
            holder.scene_name.setVisibility(View.VISIBLE);


            RequestOptions myOptions = new RequestOptions();
            myOptions.isMemoryCacheable();


            if (boards != null) {

                // As on the Final Video tile, the board string is loaded into the thumbnail's
                // background.
                Glide.with(context).setDefaultRequestOptions(myOptions).load(boards.get(position)).into(new SimpleTarget<Drawable>() {

                    @Override

                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            holder.thumbnail.setBackground(resource);

                        }
                    }
                });

            }


            // Builds the same extras as the Final Video tile except continue, which is never set
            // here.
            holder.overlay_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (templateModel == null) return;
                    if (templateModel.getType().equals("glowing")) {
                        Intent intent = new Intent(context, PlayerActivity.class);
                        if (documentSnapshot.contains("url_ref")) {
                            intent.putExtra("url_ref", documentSnapshot.getString("url_ref"));
                        }
                        if (documentSnapshot.contains("orientation")) {
                            intent.putExtra("orientation", documentSnapshot.getLong("orientation"));
                        } else {
                            intent.putExtra("orientation", 0);
                        }
                        intent.putExtra("drawingStatus", CustomDialogClass.DRAWING_COMPLETE);
                        intent.putExtra("questionset", templateModel);
                        intent.putExtra("questionsetId", templateModel.getId());
                        intent.putExtra("glowing", true);
                        List<String> list = (List<String>) documentSnapshot.get("uploadedImages");
                        if (list != null && list.size() > 0) {
                            // The tile's own board entry becomes url, gated on uploadedImages
                            // being non-empty exactly as on the Final Video tile.
                            intent.putExtra("url", boards.get(position));
                        }
                        ArrayList<String> paths = new ArrayList<>();
                        if (list != null) {
                            paths.addAll(list);
                        }
                        intent.putStringArrayListExtra("video_paths", paths);
                        intent.putExtra("adding", true);

                        if (documentSnapshot.contains("thumbnail")) {
                            intent.putExtra("thumbnail", documentSnapshot.getString("thumbnail"));
                        }
                        intent.putExtra("shots", "shots");
                        intent.putExtra("boardid", documentSnapshot.getId());

                        intent.putExtra("draft_new", 1L);


                        context.startActivity(intent);

                    } else if (templateModel.getType().equals("drawing")) {
                        // Drawing variant with oldTitle and glowing false. Like the glowing
                        // branch, it passes every uploaded image in video_paths.
                        Intent intent = new Intent(context, PlayerActivity.class);


                        intent.putExtra("drawingStatus", CustomDialogClass.DRAWING_COMPLETE);

                        if (documentSnapshot.contains("orientation")) {

                            intent.putExtra("orientation", documentSnapshot.getLong("orientation"));

                        } else {
                            intent.putExtra("orientation", 0);
                        }

                        if (documentSnapshot.contains("url_ref")) {
                            intent.putExtra("url_ref", documentSnapshot.getString("url_ref"));
                        }
                        intent.putExtra("questionset", templateModel);
                        intent.putExtra("oldTitle", documentSnapshot.getString("title"));
                        intent.putExtra("questionsetId", templateModel.getId());
                        intent.putExtra("glowing", false);
                        List<String> list = (List<String>) documentSnapshot.get("uploadedImages");
                        if (list != null && list.size() > 0) {
                            intent.putExtra("url", boards.get(position));
                        }

                        ArrayList<String> paths = new ArrayList<>();
                        if (list != null) {
                            paths.addAll(list);
                        }
                        intent.putStringArrayListExtra("video_paths", paths);
                        intent.putExtra("adding", true);
                        if (documentSnapshot.contains("thumbnail")) {
                            intent.putExtra("thumbnail", documentSnapshot.getString("thumbnail"));
                        }

                        intent.putExtra("shots", "shots");
                        intent.putExtra("boardid", documentSnapshot.getId());

                        // draft_new is again the long 1L, so a reader of this extra must handle
                        // both this and the boolean form.
                        intent.putExtra("draft_new", 1L);
                        context.startActivity(intent);
                    }


                }


            });

        }


    }


    @Override
    public int getItemCount() {
        // The count includes the LAST marker and the Final Video entry, since each occupies a
        // position in boards.
        return boards.size();
    }

    @Override
    public long getItemId(int position) {

        // The position doubles as the item id, so an item's id changes whenever entries are
        // inserted before it.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type. RecyclerView pools holders per view type, so a
        // recycled holder was last bound at the same position and other tiles' listeners and
        // backgrounds never land on it.
        return position;
    }

    /**
     * Holds the three views looked up once per inflation. usr_name carries the tile label, and
     * overlay_img receives the click listener.
     */
    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        TextView scene_name;
        ImageView overlay_img;
        ImageView thumbnail;


        public SimpleViewHolder(View itemView) {
            super(itemView);

            scene_name = (TextView) itemView.findViewById(R.id.usr_name);
            thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
            overlay_img = (ImageView) itemView.findViewById(R.id.overlay_img);
        }
    }
}
