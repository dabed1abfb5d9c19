/*
 * Shows one card per challenge template with the user's vote count and rank, and enables the
 * certificate button once votes reach minVotesRequired. Each bind queries the Firestore "board"
 * collection for documents owned by the stored user id for that template. For each such board
 * whose template has challenge 1, it reads a per-board vote document into one-element arrays that
 * the button's click listener reads later. A per-bind tag token makes late callbacks skip holders
 * that have since been rebound. The share dialog either sends a shortened deep link as text, or
 * renders the first image off-screen, saves it as a PNG in the cache directory and shares it
 * through FileProvider.
 */
package com.solsarix.app.Adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.solsarix.app.Activities.PDFGenerationActivity;
import com.solsarix.app.R;
import com.solsarix.app.VideoModule.Models.TemplateModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CertificateAdapter extends RecyclerView.Adapter<CertificateAdapter.ViewHolder> {
    Context mContext;
    /**
     * Replaced by the constructor argument, which is stored by reference, so the caller's list is
     * what gets counted and bound.
     */
    private List<TemplateModel> certTemplateModels = new ArrayList<>();
    /**
     * Compared with vote counts and subtracted from them in bind callbacks, so it must be
     * non-null, since the comparison unboxes it.
     */
    private Long minVotesRequired;
    /**
     * Reassigned on every bind. Only the "userid" entry of the "login" preferences is read.
     */
    private SharedPreferences prefs;
    /**
     * A single slot for the whole adapter: it holds the FileProvider URI of the most recently
     * rendered share image, whichever card produced it.
     */
    private Uri contentUri=null;


    public CertificateAdapter(Context context, List<TemplateModel> templateModels, Long minVotesRequired) {
        this.mContext = context;
        this.certTemplateModels = templateModels;
        this.minVotesRequired = minVotesRequired;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView challengeName, votesTextView, rankTextView, leftVotes;
        MaterialButton viewCertBtn;
        ImageView genShare;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            challengeName = itemView.findViewById(R.id.challengeName);
            votesTextView = itemView.findViewById(R.id.votesTextView);
            rankTextView = itemView.findViewById(R.id.rankTextView);
            leftVotes = itemView.findViewById(R.id.leftVotes);
            viewCertBtn = itemView.findViewById(R.id.viewCertBtn);
            genShare=itemView.findViewById(R.id.genShare);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with the adapter's context rather than the parent's; attachToRoot is false so
        // RecyclerView can attach the view itself.
        View certificate = LayoutInflater.from(mContext).inflate(R.layout.certificate_card, parent, false);
        // Replaces the process-wide StrictMode VM policy with a builder that has no checks
        // enabled. This runs on every holder creation, not once.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        return new ViewHolder(certificate);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        TemplateModel currTemplate = certTemplateModels.get(position);
        holder.challengeName.setText(currTemplate.getName());
        String Challenge_Id= currTemplate.getId();
        // One-element arrays let the anonymous listeners read values that the Firestore callbacks
        // fill in after bind returns. Until then, they hold these defaults.
        final String[] owner = {""};
        final Long[] votes = {0L};
        final Long[] rank = {0L};
        final String[] boardid = {""};
        // Marks this bind, so callbacks that finish after the holder is rebound leave it alone.
        final Object bindToken = new Object();
        holder.itemView.setTag(bindToken);

        prefs = mContext.getSharedPreferences("login", Context.MODE_PRIVATE);
        // Every field is reset before the query, because a recycled holder may still show another
        // template's numbers or an enabled button.
        holder.leftVotes.setText("You need "+minVotesRequired+" more votes to win a certificate");
        holder.viewCertBtn.setEnabled(false);
        holder.rankTextView.setText("0 Rank");
        holder.votesTextView.setText("0 Votes");
        // The listener reads the arrays at click time, so it sends whatever the vote callback
        // stored. The button stays disabled until the threshold is met.
        holder.viewCertBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PDFGenerationActivity.class);
                intent.putExtra("ownername", owner[0]);
                intent.putExtra("boardid", boardid[0]);
                // Votes are sent as an int and rank as its decimal string, so the receiver must
                // read the extras with matching types.
                intent.putExtra("vote", votes[0].intValue());
                intent.putExtra("rank", rank[0].toString());
                intent.putExtra("challengeName", currTemplate.getName());
                intent.putExtra("questionsetId",Challenge_Id);


                mContext.startActivity(intent);

            }
        });
        // A default that only shows a toast. It is replaced below for boards whose template has
        // challenge 1.
        holder.genShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(mContext, "Can't share this Shot", Toast.LENGTH_SHORT).show();
            }
        });

        //set the votes and rank for the particular template
        FirebaseFirestore.getInstance().collection("board")
                .whereEqualTo("ownerid",prefs.getString("userid",""))
                .whereEqualTo("questionsetId", Challenge_Id)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        // Stops on failure or a null result, or when the tag no longer equals this
                        // bind's token object. The comparison is by identity, so any later bind
                        // makes it fail.
                        if (!task.isSuccessful() || task.getResult() == null || holder.itemView.getTag() != bindToken) {
                            return;
                        }
                        // Each matching board overwrites boardid, so with two results the second
                        // document's id is the one the certificate intent carries.
                        for(DocumentSnapshot documentSnapshot:task.getResult()){
                            boardid[0] =documentSnapshot.getId();
                            Gson gson = new Gson();
                            // Round-trips the nested questionset map through a Gson tree to build
                            // a TemplateModel. The id is then set from the board's own
                            // questionsetId field.
                            JsonElement jsonElement = gson.toJsonTree(documentSnapshot.get("questionset"));
                            TemplateModel templateModel = gson.fromJson(jsonElement, TemplateModel.class);
                            templateModel.setId(documentSnapshot.getString("questionsetId"));
                            // Only boards whose template has challenge 1 get the share dialog and
                            // the vote lookup. Other boards leave the card at its defaults.
                            if(templateModel.getChallenge()==1){

                                holder.genShare.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {


                                        // The documentSnapshot captured for this loop pass is what
                                        // the dialog shares. contentUri is read when the click
                                        // happens.
                                        Show_Dialog(v.getContext(),documentSnapshot,contentUri);
                                    }
                                });


                                // The vote record lives under Votes_Count, keyed by challenge id
                                // and then by board id, so it is fetched with a second request
                                // after the board query.
                                FirebaseFirestore.getInstance().collection("Votes_Count").document(Challenge_Id)
                                        .collection("board")
                                        .document(documentSnapshot.getId())
                                        .get()
                                        .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                            @Override
                                            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                                // This check is repeated because this second request
                                                // can finish after the holder has been rebound, even
                                                // when the first callback passed.
                                                if (holder.itemView.getTag() != bindToken) {
                                                    return;
                                                }
                                                if (task.isSuccessful()) {
                                                    // A missing vote document falls to the else branch
                                                    // below, which shows zeros and leaves the button
                                                    // disabled.
                                                    if (task.getResult().exists()) {
                                                        if (task.isSuccessful()&&task.getResult() != null) {

                                                            // Each field is copied only when present, so a
                                                            // missing rank, vote or ownername keeps its earlier
                                                            // value: the default, or one set by an earlier board
                                                            // in the loop.
                                                            if (task.getResult().getLong("rank") != null) {
                                                                rank[0] = task.getResult().getLong("rank");
                                                            }
                                                            if (task.getResult().getLong("vote") != null) {
                                                                votes[0] = task.getResult().getLong("vote");
                                                            }
                                                            if (task.getResult().getString("ownername") != null) {
                                                                owner[0] = task.getResult().getString("ownername");
                                                            }
                                                            Log.d("DATA_CHK", owner[0]+ ", "+rank[0]+", "+votes[0]);



                                                            //for rank and votes
                                                            if (votes[0]!= null) {
                                                                holder.votesTextView.setText(String.valueOf(votes[0]) + " Votes");
                                                                // With minVotesRequired 10 and 7 votes the text
                                                                // reads "You need 3 more votes"; at 10 or more votes
                                                                // the button becomes enabled.
                                                                if(votes[0] >= minVotesRequired){
                                                                    holder.leftVotes.setText("Congratulations!!! You have won this Certificate");
                                                                    holder.viewCertBtn.setEnabled(true);

                                                                }else{
                                                                    holder.leftVotes.setText("You need "+(minVotesRequired-votes[0])+" more votes to win a Certificate");
                                                                }
                                                            } else {
                                                                holder.votesTextView.setText("0 Votes");
                                                            }
                                                            if (rank[0] != null) {
                                                                holder.rankTextView.setText(String.valueOf(rank[0]) + " Rank");

                                                            } else {
                                                                holder.rankTextView.setText("0 Rank");

                                                            }

                                                        }
                                                    } else {

                                                        holder.votesTextView.setText("0 Votes");
                                                        holder.rankTextView.setText("0 Rank");

                                                    }
                                                }else{
                                                    // Shown for any failed read, not only for network
                                                    // errors. The card keeps its defaults.
                                                    Toast.makeText(mContext, "Check your Internet Connection", Toast.LENGTH_SHORT).show();
                                                }



                                            }
                                        });





                            }


                        }





                    }

                });


    }






    /**
     * Inflates share_layout into a dialog and wires three targets. Each target closes the dialog
     * right after starting its share, while that share's work goes on asynchronously.
     */
    private void Show_Dialog(Context context, DocumentSnapshot documentSnapshot, Uri contentUri) {


            View view = View.inflate(context, R.layout.share_layout, null);

            AlertDialog alertDialog=new AlertDialog.Builder(context).setView(view).show();
            LinearLayout whatsappshare = view.findViewById(R.id.whatsapp_share);

            LinearLayout instagramshare = view.findViewById(R.id.instagram_share);

            LinearLayout facebookshare = view.findViewById(R.id.facebook_share);





            whatsappshare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(documentSnapshot!=null){
                        // The rendered image is shared by all rows and may belong to another card,
                        // so the WhatsApp message carries only the text and link.
                        shareImageAndLink(null,true,documentSnapshot.getId(),documentSnapshot,"Vote on my ‘Challenge Shot’ on Pods app.");

                    }
                    alertDialog.dismiss();
                }
            });
            instagramshare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both lists come from raw fields with unchecked casts. The boolean passed to
                    // setContent_Uri picks between the general chooser and the package-restricted
                    // intent.
                    ArrayList<String> mediatypes = (ArrayList<String>) documentSnapshot.get("mediatypes");

                    ArrayList<String> uploadedImages = (ArrayList<String>) documentSnapshot.get("uploadedImages");

                    setContent_Uri(uploadedImages,mediatypes,false);

                    alertDialog.dismiss();
                }
            });
            facebookshare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> mediatypes = (ArrayList<String>) documentSnapshot.get("mediatypes");

                    ArrayList<String> uploadedImages = (ArrayList<String>) documentSnapshot.get("uploadedImages");
                    setContent_Uri(uploadedImages,mediatypes,true);

                    alertDialog.dismiss();
                }
            });





    }
    /**
     * Builds a deep link with the board id, shortens it through Firebase Dynamic Links, then
     * counts the share and opens WhatsApp.
     */
    private void shareImageAndLink(Uri imageuri,
                                   final boolean whatsappshare, final String boardid, DocumentSnapshot documentSnapshot,String msg) {

        // The board id goes in as a query parameter, which the Uri builder percent-encodes. The
        // receiving side must read "boardid" from the link.
        Uri uri = Uri.parse("https://app.example/").buildUpon()
                .appendQueryParameter("boardid", boardid).build();

        // The short link opens the app package, requiring at least version code 1, and carries a
        // title and description for link previews. Creating it is asynchronous and needs the
        // network.
        FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .setLink(uri)
                .setDomainUriPrefix("https://links.app.example")
                .setAndroidParameters(
                        new DynamicLink.AndroidParameters.Builder("com.solsarix.app")
                                .setMinimumVersion(1)
                                .build())
                .setSocialMetaTagParameters(new DynamicLink.SocialMetaTagParameters.Builder()
                        .setDescription(mContext.getString(R.string.appdesc))
                        .setTitle("Pods").build())

                .buildShortDynamicLink().addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>() {
            @Override
            public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                // When shortening fails, nothing is shared, counted or reported to the user.
                if (task.isSuccessful()) {
                    Uri mInvitationUrl = task.getResult().getShortLink();

                    if(whatsappshare){
                        String sharemsg;

                        // The message is msg, a blank line, then the short link, whether or not an
                        // image URI was given.
                        if(imageuri!=null)
                            sharemsg=msg+"\n\n "+mInvitationUrl.toString();
                        else
                            sharemsg=msg+"\n\n "+mInvitationUrl.toString();

                        if (whatsappshare) {
                            // The choice between setting and incrementing uses the snapshot taken
                            // at bind time. A missing field is created as 1 with a merge so other
                            // board fields are kept; otherwise the server increments it
                            // atomically.
                            if (!documentSnapshot.contains("Whatsapp_count")) {
                                Map<String, Object> data1 = new HashMap<>();
                                data1.put("Whatsapp_count", 1);
                                FirebaseFirestore.getInstance().collection("board").document(documentSnapshot.getId()).set(data1, SetOptions.merge());
                            } else {

                                FirebaseFirestore.getInstance().collection("board").document(documentSnapshot.getId()).update("Whatsapp_count", FieldValue.increment(1));
                            }
                            // The write above is not awaited, so the count is requested even if
                            // the target app turns out to be missing.
                            try {
                                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.putExtra(Intent.EXTRA_TEXT, sharemsg);
                                // With no image URI, the intent is sent as plain text only.
                                if(imageuri!=null){
                                    sendIntent.putExtra(Intent.EXTRA_STREAM, imageuri);
                                    sendIntent.setType("image/jpeg");
                                }else{
                                    sendIntent.setType("text/plain");
                                }
                                // setPackage limits delivery to that one app, so startActivity
                                // throws ActivityNotFoundException when it is not installed, which
                                // the catch turns into a toast.
                                sendIntent.setPackage("com.whatsapp");
                                mContext.startActivity(sendIntent);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(mContext, "Whatsapp not installed", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            if (!documentSnapshot.contains("Whatsapp_count")) {
                                Map<String, Object> data1 = new HashMap<>();
                                data1.put("Whatsapp_count", 1);
                                FirebaseFirestore.getInstance().collection("board").document(documentSnapshot.getId()).set(data1, SetOptions.merge());
                            } else {

                                FirebaseFirestore.getInstance().collection("board").document(documentSnapshot.getId()).update("Whatsapp_count", FieldValue.increment(1));
                            }
                            // The chooser form grants read access to the stream URI so whichever
                            // app is picked can open the cached file.
                            Intent shareIntent = new Intent();
                            shareIntent.setAction(Intent.ACTION_SEND);
                            shareIntent.putExtra(Intent.EXTRA_TEXT, sharemsg);
                            if (imageuri != null) {
                                shareIntent.putExtra(Intent.EXTRA_STREAM, imageuri);
                                shareIntent.setType("image/jpeg");
                                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }

                            mContext.startActivity(Intent.createChooser(shareIntent, "send"));

                        }





                    }
                }


            }
        });



    }
    /**
     * Does nothing when uploadedImages is null. Otherwise it needs a non-empty list whose first
     * media type is "1", and in that case mediatypes must be non-null too.
     */
    private void setContent_Uri(ArrayList<String> uploadedImages, ArrayList<String> mediatypes, boolean fb) {

        if(uploadedImages!=null){


            if (!uploadedImages.isEmpty()&&mediatypes.get(0).equals("1")) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with no parent, so the view has no layout params; createBitmapFromView
                // adds them before measuring.
                View myView = inflater.inflate(R.layout.sharelayout, null);

                final ImageView image = (ImageView) myView.findViewById(R.id.image);
                // Glide loads the first image as a bitmap into a CustomTarget. onResourceReady
                // runs on the main thread, where the rendering, file write and intent all happen.
                Glide.with(mContext)
                        .asBitmap()
                        .load(uploadedImages.get(0))

                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }

                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                image.setImageBitmap(resource);
                                // The layout is drawn only after the bitmap has been set, so the
                                // rendered image includes the loaded picture.
                                Bitmap bmp = createBitmapFromView(myView);
                                try {
                                    // Each share writes to the same cache path,
                                    // cache/images/image.png, which overwrites the previous
                                    // render. mkdirs is a no-op once the folder exists.
                                    File mFolder = new File(mContext.getCacheDir(), "images");
                                    mFolder.mkdirs();
                                    FileOutputStream out = new FileOutputStream(mFolder + "/" + "image" + ".png");
                                    // PNG is lossless, so the quality value 100 has no effect on
                                    // the output.
                                    bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                                    out.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                File imagePath = new File(mContext.getCacheDir(), "images");
                                File newFile = new File(imagePath, "image" + ".png");
                                // The authority must match a provider declared by the app, and the
                                // cache images folder must be among its shared paths, or
                                // getUriForFile throws.
                                contentUri = FileProvider.getUriForFile(mContext, "com.solsarix.app.provider", newFile);
                                // fb true offers every app that accepts an image; false restricts
                                // the intent to one package before wrapping it in a chooser.
                                if(fb){
                                    // The ACTION_VIEW given to the constructor is overwritten by
                                    // setAction, so the intent is sent as ACTION_SEND with the
                                    // image stream and text.
                                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                                    intent.setType("image/*");
                                    intent.setAction(Intent.ACTION_SEND);
                                    intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                                    intent.putExtra(Intent.EXTRA_TEXT, "Vote on my ‘Challenge Shot’ on Pods app.");
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    try {

                                        mContext.startActivity(Intent.createChooser(intent, "Share Pod..."));

                                    } catch (ActivityNotFoundException ex) {

                                        Toast.makeText(mContext, "Please Install Facebook Messenger", Toast.LENGTH_LONG).show();
                                    }
                                }else{
                                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                                    intent.setType("image/*");
                                    intent.setAction(Intent.ACTION_SEND);
                                    intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                                    intent.putExtra(Intent.EXTRA_TEXT, "Vote on my ‘Challenge Shot’ on Pods app.");
                                    intent.setPackage("com.instagram.android");
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    try {

                                        mContext.startActivity(Intent.createChooser(intent, "Share Pod..."));

                                    } catch (ActivityNotFoundException ex) {

                                        Toast.makeText(mContext, "Please Install Instagram", Toast.LENGTH_LONG).show();
                                    }
                                }

                            }
                        });

            }else{
                // Shown when the list is empty or the first media type is not "1".
                Toast.makeText(mContext, "Cannot share image", Toast.LENGTH_LONG).show();
            }


        }
    }

    /**
     * Measures with UNSPECIFIED specs so the view takes its natural size. That size becomes the
     * ARGB_8888 bitmap's dimensions, so it must be non-zero or createBitmap throws.
     */
    public Bitmap createBitmapFromView(View v) {
        // Gives the parentless view WRAP_CONTENT params so measuring has params to read.
        v.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        v.measure(widthMeasureSpec, heightMeasureSpec);
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        final Bitmap bitmap = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Lays the view out again at the bounds it already has, so drawing starts at the canvas
        // origin.
        v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
        v.draw(canvas);
        return bitmap;
    }

    @Override
    public int getItemCount() {
        // The number of cards equals the number of templates passed to the constructor.
        return certTemplateModels.size();
    }
}
