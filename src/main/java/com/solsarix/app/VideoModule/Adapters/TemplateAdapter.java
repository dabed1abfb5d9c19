/*
 * Renders question-set templates as cards and routes each card's buttons. The record button opens
 * a recording screen, a view dialog or a one-time intro dialog, depending on the template's week
 * and the stored user id. The info icon opens a question dialog, and the share icon builds a short
 * Firebase dynamic link and sends it as text. Section headings are placed by position around
 * current_week_challenges. The login shared preferences are read during binding and then reused by
 * the click listeners, which also write a flag there.
 */
package com.solsarix.app.VideoModule.Adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.solsarix.app.Dialogs.CustomDialogClass;
import com.solsarix.app.DoAndDonts.CustumDialogClass2;
import com.solsarix.app.R;
import com.solsarix.app.VideoModule.Models.TemplateModel;
import com.solsarix.app.VideoModule.RecordActivity;
import com.solsarix.app.VideoModule.dialogs.QuestionsDialog;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class TemplateAdapter extends RecyclerView.Adapter<TemplateAdapter.TemplateViewHolder> {
    List<TemplateModel> templateModelList;
    private Context context;
    /**
     * Passed unchanged to each QuestionsDialog opened from the info icon.
     */
    private final String id;
    /**
     * Count of leading entries treated as this week's challenges; it decides where the divider and
     * the second heading appear.
     */
    int current_week_challenges;
    /**
     * Assigned in onBindViewHolder only when a model's week matches the current week. It is read
     * later by the click listener that checks the dialog flag.
     */
    SharedPreferences prefs;

    public interface SetTemplateSelectedListener {
        void clickedItem(TemplateModel templateModel);
    }

    private SetTemplateSelectedListener addTemplateSeletedListener;

    public void addTemplateSeletedListener(SetTemplateSelectedListener addTemplateSeletedListener) {
        this.addTemplateSeletedListener = addTemplateSeletedListener;
    }

    public TemplateAdapter(Context context, List<TemplateModel> templateModelList, String id,int current_week_challenges) {
        this.templateModelList = templateModelList;
        this.context = context;
        this.id = id;
        this.current_week_challenges = current_week_challenges;
    }

    @Override
    public TemplateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.templateadapter, parent, false);
        return new TemplateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TemplateViewHolder holder, int position) {
        // Reset on every bind because holders are recycled; only the branch for the last challenge
        // position turns the divider back on.
        holder.divider_view.setVisibility(View.GONE);
        // With current_week_challenges = 3, position 0 shows the first heading, position 2 shows
        // the divider, position 3 shows "Non Challenge Shots" and every other position hides the
        // heading. With a value of 1, position 0 matches the first branch, so the divider branch
        // is never reached for it.
        if(position==0){
            // challengeHeading is the layout's own text, captured when the holder was created.
            // Setting it again restores it on a recycled holder that previously showed the second
            // heading.
            holder.challenge_Shots.setText(holder.challengeHeading);
            holder.challenge_Shots.setVisibility(View.VISIBLE);
        }else if (position==current_week_challenges-1){
            holder.challenge_Shots.setVisibility(View.GONE);
            holder.divider_view.setVisibility(View.VISIBLE);
        }else if (position==current_week_challenges){
            holder.challenge_Shots.setText("Non Challenge Shots");
            holder.challenge_Shots.setVisibility(View.VISIBLE);
        }else {
            holder.challenge_Shots.setVisibility(View.GONE);
        }

        // Week number from a US-locale calendar, in which weeks start on Sunday; it is compared
        // with each model's getWeek.
        int currentWeek = Calendar.getInstance(Locale.US).get(Calendar.WEEK_OF_YEAR);
        // Restores the layout's original label, since a recycled holder may still show "View your
        // Shot" from an earlier position.
        holder.record.setText(holder.recordLabel);
        if (templateModelList.get(position).getWeek()==currentWeek){
                prefs = context.getSharedPreferences("login", Context.MODE_PRIVATE);
                // If the model's users collection contains the stored user id, this user has
                // already recorded for this set. A null collection counts as not recorded, and a
                // missing userid preference is looked up as an empty string.
                if(templateModelList.get(position).getUsers()!=null && templateModelList.get(position).getUsers().contains(prefs.getString("userid","")))
                {
                    holder.record.setText("View your Shot");
                    holder.record.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CustomDialogClass cdc = new CustomDialogClass(view.getContext(), templateModelList.get(position).getName(), templateModelList.get(position).getId(), null, -1,0L);
                            // A tap outside the dialog does not close it, so the user has to
                            // dismiss it from inside.
                            cdc.setCanceledOnTouchOutside(false);


                            cdc.show();

                        }
                    });
                }else {
                    holder.record.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // The dialog flag makes the intro dialog appear only on the first tap;
                            // later taps go straight to RecordActivity. prefs is non-null here
                            // because this listener is only attached in the branch that assigned
                            // it.
                            if(prefs.getString("dialog","").equals("1")){
                                Intent intent = new Intent(context, RecordActivity.class);
                                // The model itself is put as an extra, so TemplateModel has to be
                                // Serializable or Parcelable for putExtra to accept it; the id and
                                // the "from" marker are sent with it.
                                intent.putExtra("questionset", templateModelList.get(position));
                                intent.putExtra("questionsetId", templateModelList.get(position).getId());
                                intent.putExtra("from", "NewQuestionSet");
                                context.startActivity(intent);
                            }else {
                                // commit writes the flag synchronously before the dialog is shown.
                                // The dialog then receives the template model, and the recording
                                // screen is not started from here.
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("dialog", "1");
                                editor.commit();
                                CustumDialogClass2 cdc = new CustumDialogClass2(context, templateModelList.get(position));
                                cdc.setCanceledOnTouchOutside(false);


                                cdc.show();
                            }

                        }
                    });
                }
        }else {

            // Sets outside the current week skip the recorded check and the intro dialog, and open
            // RecordActivity at once with the same extras.
            holder.record.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, RecordActivity.class);
                    intent.putExtra("questionset", templateModelList.get(position));
                    intent.putExtra("questionsetId", templateModelList.get(position).getId());
                    intent.putExtra("from", "NewQuestionSet");
                    context.startActivity(intent);
                }
            });


        }
        // Listeners are replaced on every bind, so a recycled holder never keeps the handler of
        // its previous position.
        holder.share_whats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createLink(templateModelList.get(position).getId(), templateModelList.get(position).getName(), view);
            }
        });
        holder.title.setText(templateModelList.get(position).getName());
        holder.description.setText(templateModelList.get(position).getDescription());
        holder.info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the question dialog for this template, passing the adapter's id.
                QuestionsDialog bts = new QuestionsDialog(context, templateModelList.get(position), id,0);
                bts.show();

            }
        });



    }

    @Override
    public int getItemCount() {
        return templateModelList.size();
    }

    public class TemplateViewHolder extends RecyclerView.ViewHolder {
        TextView title, description,record,create_shots,challenge_Shots;
        ImageView info,share_whats,questionsetimage;
        LinearLayout mainlinear;
        View divider_view;
        CharSequence challengeHeading, recordLabel;

        /**
         * Reads the heading text and the record button text from the newly inflated layout before
         * any bind changes them, so that onBindViewHolder can restore them on recycled holders.
         */
        public TemplateViewHolder(@NonNull View view) {
            super(view);
            challenge_Shots = view.findViewById(R.id.challenge_Shots);
            challengeHeading = challenge_Shots.getText();
            divider_view = view.findViewById(R.id.divider_view);
            title = view.findViewById(R.id.title);
            description = view.findViewById(R.id.description);
            share_whats=view.findViewById(R.id.share_whats);
            record = view.findViewById(2131363574);
            recordLabel = record.getText();
            info = view.findViewById(R.id.info);
            mainlinear = view.findViewById(R.id.main_linera);
            create_shots = view.findViewById(R.id.create_shots);
            questionsetimage=view.findViewById(R.id.questionsetimage);




        }
    }
    /**
     * Puts the template id in the templateid query parameter of a deep link and asks Firebase
     * Dynamic Links for a short link with Android and social preview parameters. The result is
     * shared asynchronously when the request completes; nothing is returned, and the user sees
     * either the share target or a toast.
     */
    private void createLink(String templateId, String name, View view) {
        Uri.Builder builder = Uri.parse("https://podium.fyi/").buildUpon();
        builder.appendQueryParameter("templateid", templateId);

        Uri uri = builder.build();

        FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .setLink(uri)
                .setDomainUriPrefix("https://mypodium.page.link")
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder("com.solsarix.app").setMinimumVersion(1).build())
                .setSocialMetaTagParameters(new DynamicLink.SocialMetaTagParameters.Builder().setDescription(view.getContext().getString(R.string.appdesc)).setTitle("Pods").build())
                .buildShortDynamicLink()
                .addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>(){

                    @Override
                    public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                        // On failure only a generic toast is shown. On success the message
                        // includes the template name and the short link.
                        if (task.isSuccessful()) {
                            //Short link created, share it through WhatsApp
                            Uri shortLink = task.getResult().getShortLink();
                            // For a template named "Morning", the text starts with Make 'Shots' on
                            // 'Morning'. and is followed by two newlines and the short link.
                            String message = "Make 'Shots' on '"+ name + "'. Check the below link: \n\n" +shortLink.toString() +"\n\nI Made Shots, Have You?";
                            Intent intent= new Intent(Intent.ACTION_SEND);
                            intent.putExtra(Intent.EXTRA_TEXT, message);
                            intent.setType("text/plain");
                            // setPackage sends the text to a single app instead of showing the
                            // chooser. startActivity throws ActivityNotFoundException when WhatsApp
                            // is not installed, and the catch turns that into a toast.
                            intent.setPackage("com.whatsapp");
                            try {
                                context.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(view.getContext(), "Whatsapp not installed", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(view.getContext(),"Something went wrong", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

}
