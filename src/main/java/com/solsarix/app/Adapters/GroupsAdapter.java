/*
 * Binds a list of Firestore group documents into RecyclerView rows, and each row keeps itself up
 * to date with that group's newest activity. On bind, the row shows the group name and starts a
 * shimmer. It then opens a snapshot listener on "topic_database" that is filtered by the group's
 * id and ordered newest first. Each snapshot renders the first document as one of three things: a
 * plain post, an edit summary, or a "created" message, plus optional link, file and media
 * previews. The holder keeps the listener registration so a recycled row can drop its old group's
 * listener before attaching a new one. Tapping a row opens MainActivity with the group as an
 * extra.
 */
package com.solsarix.app.Adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.format.DateFormat;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.solsarix.app.MainActivity;
import com.solsarix.app.Models.GroupModel;
import com.solsarix.app.R;
import com.solsarix.app.Utils.Util;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

/**
 * Rows are read by index from the shared snapshot list, while the preview content arrives later
 * from each row's own live query.
 */
public class GroupsAdapter extends RecyclerView.Adapter<GroupsAdapter.ViewHolder> {
    /**
     * Opened from the "login" preferences file only when a context is passed in, so it stays null
     * for a null context.
     */
    SharedPreferences sharedPreferences;
    /**
     * Used for Glide loads, drawable lookups and launching MainActivity from a row tap.
     */
    Context context;
    /**
     * The same list object the caller passed in, not a copy, so the caller's later changes show up
     * once the adapter is notified.
     */
    ArrayList<DocumentSnapshot> list;
    /**
     * Public, and also assignable through setOnRecentItemClickListener.
     */
    public onRecentItemClickListener onItemClickListener;
    String from;

    /**
     * The cast to ArrayList throws ClassCastException when the caller passes any other List
     * implementation.
     */
    public GroupsAdapter(Context context, List<DocumentSnapshot> list, String from) {
        this.context = context;
        this.list = (ArrayList<DocumentSnapshot>) list;
        if (context != null)
            sharedPreferences = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        this.from = from;
    }

    /**
     * Receives eleven string values describing a recent item, in the order declared.
     */
    public interface onRecentItemClickListener {
        void onItemClick(String xtopic, String xgroup_ID, String xgroupname, String xgroup_desc, String xtimeinmils, String xtime_date, String xuserID, String xcreatedBy, String xmediaPosition, String xtext, String recent);
    }

    /**
     * Replaces any previously set listener, and null is accepted as given.
     */
    public void setOnRecentItemClickListener(onRecentItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Inflates with attachToRoot false because RecyclerView attaches the row itself.
     */
    @Override
    public GroupsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.groupsadapter, parent, false);
        return new GroupsAdapter.ViewHolder(itemView);
    }

    /**
     * Group name and shimmer are set synchronously; everything else is filled in asynchronously by
     * the snapshot listener below, once per snapshot.
     */
    @Override
    public void onBindViewHolder(final GroupsAdapter.ViewHolder viewHolder, int i) {
        viewHolder.groupname.setText(list.get(i).getString("group_name"));
        // The activity area is shown with a running shimmer until the first snapshot decides
        // between content and "No recent Activity".
        viewHolder.lastitemview.setVisibility(View.VISIBLE);
        viewHolder.shimmer.startShimmerAnimation();
        final DocumentSnapshot group = list.get(i);
        // Holders are recycled, so the listener from the previous bind is removed first; without
        // this an older group's updates would keep overwriting this row.
        if (viewHolder.registration != null) {
            viewHolder.registration.remove();
        }
        // Filters by groupId and orders by timeInMills descending, so index 0 of each result is
        // the newest topic. Firestore needs a composite index for an equality filter combined with
        // ordering on another field.
        viewHolder.registration = FirebaseFirestore.getInstance().collection("topic_database").orderBy("timeInMills", Query.Direction.DESCENDING).whereEqualTo("groupId", group.getId()).addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable final QuerySnapshot value, @Nullable FirebaseFirestoreException e) {
                // Stopped before the null check so the shimmer ends on errors too.
                viewHolder.shimmer.stopShimmerAnimation();
                // A null value comes with a non-null exception, and the row is then left as it
                // was.
                if (value == null) {
                    return;
                }
                if (!value.isEmpty()) {
                    viewHolder.lastitemview.setVisibility(View.VISIBLE);
                    GroupModel model = new GroupModel(group);
                    // The newest topic, because of the descending order in the query.
                    DocumentSnapshot snapshot = value.getDocuments().get(0);
                    // When Util.isValidContextForGlide rejects the context, all rendering below is
                    // skipped and the row's views keep their current state.
                    if (Util.isValidContextForGlide(context)) {
                        // getType returns "0" when the field is absent, so untyped documents take
                        // the plain-post path. Types 10, 11, 12 and 15 fall to the chain below,
                        // where an editcount field is checked before type 12 or 15. For example, a
                        // type "12" document carrying editcount renders as an edit summary, not
                        // "created a list".
                        if (!getType(snapshot).equals("10") && !getType(snapshot).equals("11") && !getType(snapshot).equals("15") && !getType(snapshot).equals("12")) {
                            // Plain post: show the title with long links shortened
                            Spannable spannable = new SpannableString(snapshot.getString("title"));
                            // Marks web URLs so their positions can be found, and the rebuilt text
                            // below carries no clickable spans.
                            Linkify.addLinks(spannable, Linkify.WEB_URLS);
                            String title = snapshot.getString("title");
                            URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);
                            // Built only from substrings of title, so the result is plain text
                            // with each long link shortened.
                            SpannableStringBuilder builder = new SpannableStringBuilder("");
                            if (spans.length > 0) {
                                int count = 0;
                                int lastEnd = 0;
                                for (URLSpan span : spans) {
                                    int spanStart = spannable.getSpanStart(span);
                                    int spanEnd = spannable.getSpanEnd(span);
                                    spannable.getSpanFlags(span);
                                    // Copies the ordinary text between the previous link's end and
                                    // this link's start.
                                    builder.append(title.substring(lastEnd, spanStart));
                                    // Links longer than 20 characters are cut. A 35-character link
                                    // becomes its first 20 characters plus "..." (23 characters in
                                    // all), while a 15-character link is copied whole.
                                    SpannableString link = spanEnd - spanStart > 20
                                            ? new SpannableString(title.substring(spanStart, spanStart + 20) + "...")
                                            : new SpannableString(title.substring(spanStart, spanEnd));
                                    builder.append(link);
                                    lastEnd = spanEnd;
                                    count++;
                                    // After the last link, the remaining tail of the title is
                                    // appended. With a single link at 4..30 in a 40-character
                                    // title, this appends characters 30..40.
                                    if (count == spans.length) {
                                        builder.append(title.substring(spanEnd));
                                    }
                                }
                            } else {
                                // No links found, so the title is used unchanged.
                                builder.append(title);
                            }
                            // An empty title hides the activity text entirely.
                            if (builder.length() > 0) {
                                viewHolder.recent.setVisibility(View.VISIBLE);
                            } else {
                                viewHolder.recent.setVisibility(View.GONE);
                            }
                            // Text over 150 characters is cut to 150 plus "..." and gets a grey "
                            // More" through Html.fromHtml. A 200-character text therefore displays
                            // its first 150 characters followed by "...  More".
                            if (builder.length() > 150) {
                                String shortened = builder.toString().substring(0, 150) + "...";
                                viewHolder.recent.setText(Html.fromHtml(shortened + "<font color='grey'>  More</font>"), TextView.BufferType.SPANNABLE);
                            } else {
                                viewHolder.recent.setText(builder, TextView.BufferType.SPANNABLE);
                            }
                        } else if (snapshot.get("editcount") != null) {
                            // Compared as a string, so a stored number 1 and the text "1" both
                            // match.
                            if (snapshot.get("editcount").toString().equals("1")) {
                                if (snapshot.contains("itemsadded")) {

                                    ArrayList<Object> itemsadded = (ArrayList<Object>) snapshot.get("itemsadded");
                                    // uploadedImages and mediatypes of the first added item are
                                    // parallel lists, where index n of mediatypes describes index
                                    // n of uploadedImages.
                                    List<String> uploadedimages = (List<String>) (((HashMap) itemsadded.get(0)).get("uploadedImages"));
                                    List<String> mediatypes = (List<String>) (((HashMap) itemsadded.get(0)).get("mediatypes"));
                                    // The added item's title is shortened by smallLengthString, so
                                    // "Holiday plans" appears as "Holid...".
                                    viewHolder.recent.setText(snapshot.getString("editorname") + " added a post " + FeedsAdapter.quote(smallLengthString(((HashMap) itemsadded.get(0)).get("title").toString())) + " in " + FeedsAdapter.quote(snapshot.getString("title")) + " board.");
                                    // Up to three thumbnails are shown from the single added item.
                                    // The "+ more" counter is hidden because this path never fills
                                    // it in.
                                    if (uploadedimages != null && uploadedimages.size() > 0) {
                                        viewHolder.images.setVisibility(View.VISIBLE);
                                        viewHolder.remainingimagecount.setVisibility(View.GONE);
                                        // Media type "2" gets the audio-track icon in place of
                                        // loading the URL as an image.
                                        if (mediatypes != null && mediatypes.get(0).equals("2")) {
                                            Glide.with(context).load(R.drawable.ic_audiotrack_black_24dp).into(viewHolder.image1);
                                        } else {
                                            Glide.with(context).load(uploadedimages.get(0)).into(viewHolder.image1);
                                        }

                                        if (uploadedimages.size() > 1) {
                                            viewHolder.imagecard2.setVisibility(View.VISIBLE);
                                            viewHolder.images.setVisibility(View.VISIBLE);
                                            if (mediatypes != null && mediatypes.get(1).equals("2")) {
                                                Glide.with(context).load(R.drawable.ic_audiotrack_black_24dp).into(viewHolder.image2);
                                            } else {
                                                Glide.with(context).load(uploadedimages.get(1)).into(viewHolder.image2);
                                            }
                                        } else {
                                            viewHolder.imagecard2.setVisibility(View.GONE);
                                        }
                                        if (uploadedimages.size() > 2) {
                                            viewHolder.imagecard3.setVisibility(View.VISIBLE);
                                            if (mediatypes != null && mediatypes.get(2).equals("2")) {
                                                Glide.with(context).load(R.drawable.ic_audiotrack_black_24dp).into(viewHolder.image3);
                                            } else {
                                                Glide.with(context).load(uploadedimages.get(2)).into(viewHolder.image3);
                                            }
                                        } else {
                                            viewHolder.imagecard3.setVisibility(View.GONE);
                                        }
                                    } else {
                                        viewHolder.images.setVisibility(View.GONE);
                                    }
                                } else {
                                    // Without itemsadded, only the count sentence is shown.
                                    viewHolder.recent.setText(snapshot.getString("editorname") + " added " + snapshot.get("editcount") + " item(s) in " + FeedsAdapter.quote(snapshot.getString("title")) + " board.");
                                }

                            } else {
                                // The count sentence is always set first, and the media from all
                                // added items is merged afterwards.
                                viewHolder.recent.setText(snapshot.getString("editorname") + " added " + snapshot.get("editcount") + " item(s) in " + FeedsAdapter.quote(snapshot.getString("title")) + " board.");
                                if (snapshot.contains("itemsadded")) {
                                    ArrayList<Object> itemsadded = (ArrayList<Object>) snapshot.get("itemsadded");
                                    final List<String> uploadedImages = new ArrayList<>();
                                    final List<String> mediatypes = new ArrayList<>();
                                    // Only items that have both uploadedImages and mediatypes
                                    // contribute, and their lists are appended in item order.
                                    // Items holding 2 and 1 images give 3 entries, so image3 shows
                                    // the second item's media.
                                    for (int x = 0; x < itemsadded.size(); x++) {
                                        if (((HashMap) itemsadded.get(x)).get("uploadedImages") != null && ((HashMap) itemsadded.get(x)).get("mediatypes") != null) {
                                            uploadedImages.addAll((List<String>) (((HashMap) itemsadded.get(x)).get("uploadedImages")));
                                            mediatypes.addAll((List<String>) (((HashMap) itemsadded.get(x)).get("mediatypes")));
                                        }
                                    }
                                    // The same three-slot thumbnail layout as the single-item
                                    // case, fed from the merged lists.
                                    if (uploadedImages.size() > 0) {
                                        viewHolder.images.setVisibility(View.VISIBLE);
                                        if (mediatypes.get(0).equals("2")) {
                                            Glide.with(context).load(R.drawable.ic_audiotrack_black_24dp).into(viewHolder.image1);
                                        } else {
                                            Glide.with(context).load(uploadedImages.get(0)).into(viewHolder.image1);
                                        }
                                        if (uploadedImages.size() > 1) {
                                            viewHolder.imagecard2.setVisibility(View.VISIBLE);
                                            viewHolder.images.setVisibility(View.VISIBLE);
                                            if (mediatypes.get(1).equals("2")) {
                                                Glide.with(context).load(R.drawable.ic_audiotrack_black_24dp).into(viewHolder.image2);
                                            } else {
                                                Glide.with(context).load(uploadedImages.get(1)).into(viewHolder.image2);
                                            }

                                        } else {
                                            viewHolder.imagecard2.setVisibility(View.GONE);
                                        }
                                        if (uploadedImages.size() > 2) {
                                            viewHolder.imagecard3.setVisibility(View.VISIBLE);
                                            if (mediatypes.get(2).equals("2")) {
                                                Glide.with(context).load(R.drawable.ic_audiotrack_black_24dp).into(viewHolder.image3);
                                            } else {
                                                Glide.with(context).load(uploadedImages.get(2)).into(viewHolder.image3);
                                            }

                                        } else {
                                            viewHolder.imagecard3.setVisibility(View.GONE);
                                        }
                                    } else {
                                        viewHolder.images.setVisibility(View.GONE);
                                    }
                                } else {
                                    viewHolder.recent.setText(snapshot.getString("editorname") + " added " + snapshot.get("editcount") + " item(s) in " + FeedsAdapter.quote(snapshot.getString("title")) + " board.");
                                }
                            }

                        } else if (snapshot.get("type").toString().equals("12")) {

                            viewHolder.recent.setText(snapshot.getString("userName") + " created a list " + FeedsAdapter.quote(snapshot.getString("title")));
                        } else if (snapshot.get("type").toString().equals("15")) {
                            viewHolder.recent.setText(snapshot.getString("ownername") + " created a board  " + FeedsAdapter.quote(snapshot.getString("title")));
                        }
                        // Link preview image: only the first URL is loaded.
                        if (snapshot.contains("metaImageURls")) {
                            List<String> url = (List<String>) snapshot.get("metaImageURls");
                            if (url != null && url.size() > 0) {
                                viewHolder.links.setVisibility(View.VISIBLE);
                                viewHolder.image.setVisibility(View.VISIBLE);
                                Glide.with(context).load(url.get(0)).into(viewHolder.image);

                            } else {
                                viewHolder.links.setVisibility(View.GONE);
                                viewHolder.image.setVisibility(View.GONE);
                            }

                        } else {
                            viewHolder.image.setVisibility(View.GONE);
                            viewHolder.links.setVisibility(View.GONE);
                        }


                        // File attachments replace the link preview. Only the first entry of
                        // filedetails supplies the name and icon.
                        if (snapshot.contains("uploadedFiles")) {
                            List<String> files = (List<String>) snapshot.get("uploadedFiles");
                            if (files != null && files.size() > 0) {
                                ArrayList<Object> obj = (ArrayList<Object>) snapshot.get("filedetails");
                                viewHolder.files.setVisibility(View.VISIBLE);
                                viewHolder.links.setVisibility(View.GONE);
                                viewHolder.filename.setText((CharSequence) ((HashMap) obj.get(0)).get("name"));
                                String filetype = (String) ((HashMap) obj.get(0)).get("type");
                                // Picks the icon by extension; other extensions set no icon.
                                if (filetype.equals("doc") || filetype.equals("docx")) {
                                    viewHolder.filetype.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_doc));
                                } else if (filetype.equals("pdf")) {
                                    viewHolder.filetype.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_pdf));
                                } else if (filetype.equals("txt")) {
                                    viewHolder.filetype.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_txt));
                                } else if (filetype.equals("ppt") || filetype.equals("pptx")) {
                                    viewHolder.filetype.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_ppt));
                                } else if (filetype.equals("zip")) {
                                    viewHolder.filetype.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_zip));
                                } else if (filetype.equals("xls") || filetype.equals("xlsx")) {
                                    viewHolder.filetype.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_xls));
                                }
                                // The extra-file label counts everything after the first uploaded
                                // file, so 4 files show "+ 3 more".
                                if (obj.size() > 1) {
                                    viewHolder.remainingfilecount.setText("+ " + (files.size() - 1) + " more");
                                } else {
                                    viewHolder.remainingfilecount.setVisibility(View.GONE);
                                }
                            } else {
                                viewHolder.files.setVisibility(View.GONE);
                            }
                        } else {
                            viewHolder.files.setVisibility(View.GONE);
                        }
                        // Runs after the meta-image and file sections, so it has the final say on
                        // the link area. With no website titles the area is hidden even when a
                        // preview image was just loaded, and with titles it is shown again even if
                        // files hid it.
                        if (snapshot.contains("websiteTitles")) {
                            List<String> websiteTitles = (List<String>) snapshot.get("websiteTitles");
                            if (websiteTitles != null && websiteTitles.size() > 0) {
                                viewHolder.links.setVisibility(View.VISIBLE);
                                viewHolder.linkheader.setVisibility(View.VISIBLE);
                                viewHolder.linkheader.setText(websiteTitles.get(0));
                            } else {
                                viewHolder.links.setVisibility(View.GONE);
                                viewHolder.linkheader.setVisibility(View.GONE);
                            }
                        } else {
                            viewHolder.links.setVisibility(View.GONE);
                            viewHolder.linkheader.setVisibility(View.GONE);
                        }

                        //uploaded images
                        if (snapshot.contains("uploadedImages")) {
                            List<String> imagesurls = (List<String>) snapshot.get("uploadedImages");
                            List<String> mediatypes = (List<String>) snapshot.get("mediatypes");
                            if (imagesurls != null && imagesurls.size() > 0) {
                                viewHolder.images.setVisibility(View.VISIBLE);
                                // Media type "2" gets the audio icon instead of loading the URL as
                                // an image; each slot checks its own index in the parallel
                                // mediatypes list.
                                if (mediatypes != null && mediatypes.get(0).equals("2")) {
                                    Glide.with(context).load(R.drawable.ic_audiotrack_black_24dp).into(viewHolder.image1);
                                } else {
                                    Glide.with(context).load(imagesurls.get(0)).into(viewHolder.image1);
                                }
                                if (imagesurls.size() > 1) {
                                    viewHolder.imagecard2.setVisibility(View.VISIBLE);
                                    viewHolder.images.setVisibility(View.VISIBLE);
                                    if (mediatypes != null && mediatypes.get(1).equals("2")) {
                                        Glide.with(context).load(R.drawable.ic_audiotrack_black_24dp).into(viewHolder.image2);
                                    } else {
                                        Glide.with(context).load(imagesurls.get(1)).into(viewHolder.image2);
                                    }

                                } else {
                                    viewHolder.imagecard2.setVisibility(View.GONE);
                                }
                                if (imagesurls.size() > 2) {
                                    viewHolder.imagecard3.setVisibility(View.VISIBLE);
                                    if (mediatypes != null && mediatypes.get(2).equals("2")) {
                                        Glide.with(context).load(R.drawable.ic_audiotrack_black_24dp).into(viewHolder.image3);
                                    } else {
                                        Glide.with(context).load(imagesurls.get(2)).into(viewHolder.image3);
                                    }

                                } else {
                                    viewHolder.imagecard3.setVisibility(View.GONE);
                                }
                                // Only three slots exist, so the rest are counted. Five images
                                // show "+ 2 more".
                                if (imagesurls.size() > 3) {
                                    viewHolder.remainingimagecount.setText("+ " + String.valueOf(imagesurls.size() - 3) + " more");
                                } else {
                                    viewHolder.remainingimagecount.setVisibility(View.GONE);
                                }
                            } else if (snapshot.contains("itemsadded")) {
                                List<Object> itemsadded = (ArrayList<Object>) snapshot.get("itemsadded");
                                if (((HashMap) itemsadded.get(0)).get("uploadedImages") != null && ((List<String>) (((HashMap) itemsadded.get(0)).get("uploadedImages"))).size() > 0) {
                                    viewHolder.images.setVisibility(View.VISIBLE);
                                } else {
                                    viewHolder.images.setVisibility(View.GONE);
                                }
                            } else {
                                viewHolder.images.setVisibility(View.GONE);
                            }
                        } else if (snapshot.contains("itemsadded")) {
                            List<Object> itemsadded = (ArrayList<Object>) snapshot.get("itemsadded");
                            if (((HashMap) itemsadded.get(0)).get("uploadedImages") != null && ((List<String>) (((HashMap) itemsadded.get(0)).get("uploadedImages"))).size() > 0) {
                                viewHolder.images.setVisibility(View.VISIBLE);
                            } else {
                                viewHolder.images.setVisibility(View.GONE);
                            }
                        } else {
                            viewHolder.images.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // No topic for this group yet, so the preview area is hidden and a placeholder
                    // is shown.
                    viewHolder.lastitemview.setVisibility(View.GONE);
                    viewHolder.recent.setText("No recent Activity");
                }
            }
        });


    }

    /**
     * One row per group document.
     */
    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Caches the row's views and the Firestore registration owned by its current bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView groupname, recent;
        TextView linkheader, filename;
        ImageView filetype, image1, image2, image3, image;
        RelativeLayout links, images, files, pollcard;
        CardView imagecard1, imagecard2, imagecard3, pollrl3, pollrl4;
        TextView option1, option2, option3, option4, remainingimagecount, remainingfilecount;
        LinearLayout lastitemview;
        ShimmerFrameLayout shimmer;
        /**
         * Replaced on every bind and removed before the new one is created, so each holder has at
         * most one active listener.
         */
        ListenerRegistration registration;

        public ViewHolder(View itemView) {
            super(itemView);
            groupname = itemView.findViewById(R.id.groupname);
            recent = itemView.findViewById(R.id.recent);
            linkheader = itemView.findViewById(R.id.linkheader);
            links = itemView.findViewById(R.id.links);
            filetype = itemView.findViewById(R.id.filetype);
            filename = itemView.findViewById(R.id.filename);
            images = itemView.findViewById(R.id.rl1);
            imagecard1 = itemView.findViewById(R.id.imagecard1);
            imagecard2 = itemView.findViewById(R.id.imagecard2);
            imagecard3 = itemView.findViewById(R.id.imagecard3);
            pollrl3 = itemView.findViewById(R.id.pollrl3);
            pollrl4 = itemView.findViewById(R.id.pollrl4);
            files = itemView.findViewById(R.id.files);
            image1 = itemView.findViewById(R.id.image1);
            image2 = itemView.findViewById(R.id.image2);
            image3 = itemView.findViewById(R.id.image3);
            image = itemView.findViewById(R.id.image);
            pollcard = itemView.findViewById(R.id.pollcard);
            option1 = itemView.findViewById(R.id.option1);
            option2 = itemView.findViewById(R.id.option2);
            option3 = itemView.findViewById(R.id.option3);
            option4 = itemView.findViewById(R.id.option4);
            remainingimagecount = itemView.findViewById(R.id.remainingimagecount);
            remainingfilecount = itemView.findViewById(R.id.remainingfilecount);
            lastitemview = itemView.findViewById(R.id.lastitemview);
            shimmer = itemView.findViewById(R.id.shimmer_view_container);

            // The click listener is set once per holder and reads the current adapter position at
            // click time, so a recycled holder opens the group it currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION occurs while the row is being removed or before a pending
                    // layout, and the click is then ignored.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    GroupModel model = new GroupModel(list.get(getAdapterPosition()));
                    // Passed as the "groupinfo" extra, which putExtra accepts only for a
                    // Serializable or Parcelable object.
                    context.startActivity(new Intent(context, MainActivity.class).putExtra("groupinfo", model));
                }
            });

        }
    }

    /**
     * The type is converted with toString, so a numeric and a text type compare equally against
     * strings like "12". A missing field gives "0".
     */
    String getType(DocumentSnapshot snapshot) {
        String type;
        if (snapshot.contains("type"))
            type = snapshot.get("type").toString();
        else
            type = "0";

        return type;
    }

    /**
     * Converts epoch milliseconds into a relative label by comparing the year and day-of-year
     * fields against today and yesterday in the default time zone.
     */
    String getFormattedDate(long smsTime) {

        Calendar smsTime1 = Calendar.getInstance();
        smsTime1.setTimeInMillis(smsTime);

        Calendar now = Calendar.getInstance();

        DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());

        symbols.setAmPmStrings(new String[]{"am", "pm"});

        String timeFormatString;

        // Subtracting one day from a copy of now also handles year boundaries: on January 1 it
        // gives December 31 of the previous year, so the year comparison still matches.
        Calendar yesterday = (Calendar) now.clone();
        yesterday.add(Calendar.DATE, -1);

        // The year and day-of-year fields of the calendars are compared here.
        if (now.get(Calendar.YEAR) == smsTime1.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == smsTime1.get(Calendar.DAY_OF_YEAR)) {

            // A 14:05 timestamp from today becomes "Today, 2:05 pm", since the AM/PM marker is
            // lowercased after formatting.
            timeFormatString = "h:mm aa";
            String time = DateFormat.format(timeFormatString, smsTime1).toString().replace("AM", "am").replace("PM", "pm");

            return "Today, " + time;
        } else if (yesterday.get(Calendar.YEAR) == smsTime1.get(Calendar.YEAR) && yesterday.get(Calendar.DAY_OF_YEAR) == smsTime1.get(Calendar.DAY_OF_YEAR)) {
            timeFormatString = "h:mm aa";
            String time = DateFormat.format(timeFormatString, smsTime1).toString().replace("AM", "am").replace("PM", "pm");
            return "Yesterday, " + time;
        } else {
            // Older and future dates get the full month name in the default locale, for example
            // "March 04 , 9:30 am".
            timeFormatString = "MMMM dd , h:mm aa";
            return DateFormat.format(timeFormatString, smsTime1).toString().replace("AM", "am").replace("PM", "pm");
        }
    }

    /**
     * Titles longer than five characters keep their first five plus "...", so "Boards" becomes
     * "Board..." while "Board" is unchanged. A null title throws NullPointerException.
     */
    public static String smallLengthString(String title1) {
        return title1.length() > 5 ? title1.substring(0, 5) + "..." : title1;
    }


}
