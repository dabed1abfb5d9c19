/*
 * Dialog that shows a list of filming tips and a start button that opens the creation screen for
 * the template's type. The button switches on templateModel.getType(): "all" opens a second
 * chooser between audio recording and video, the other known types each start their own activity,
 * and null or unknown types show a toast asking for an app update. Every launched screen gets the
 * same three extras: the model under questionset, its id under questionsetId and "NewQuestionSet"
 * under from. The dialog dismisses itself after every tap of the start button.
 */
package com.solsarix.app.DoAndDonts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.solsarix.app.AudioModule.app.main.MainAudioActivity;
import com.solsarix.app.Drawing.Main.HandleDrawingActivity;
import com.solsarix.app.DrawingByNumber.DrawingByNumber_Template;
import com.solsarix.app.R;
import com.solsarix.app.Recording.RecordingActivity;
import com.solsarix.app.VideoModule.Models.TemplateModel;
import com.solsarix.app.VideoModule.RecordActivity;
import com.solsarix.app.WriteUpModule.WriteUpActivity;

public class CustumDialogClass2 extends Dialog {
    /**
     * All intents are built and all activities started through this context, not through the
     * dialog.
     */
    public Context mContext;
    private RecyclerView recyclerView;
    private ItemsAdapter itemsAdapter;
    private FloatingActionButton floatingActionButtonClose;
    /**
     * The start button; it is cast to TextView, so the view with this id in dialog_layout must be
     * a TextView or a subclass.
     */
    private TextView floatingActionButton;
    private TemplateModel templateModel;

    public CustumDialogClass2(Context context,TemplateModel templateModel) {
        super(context);
        mContext = context;
        this.templateModel=templateModel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        floatingActionButtonClose = (FloatingActionButton) findViewById(R.id.floatingActionButtonClose);
        floatingActionButton = (TextView) findViewById(R.id.floatingActionButton);

        floatingActionButtonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustumDialogClass2.this.dismiss();
            }
        });

        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null type gets the same update toast as an unrecognised type, since there is
                // no screen to pick.
                if(templateModel.getType()!=null){
                    // "all" starts nothing directly; the user picks audio or video in
                    // open_Dialog_Chooser.
                    if(templateModel.getType().equals("all")){
                        open_Dialog_Chooser(templateModel);
                    }
                    else if(templateModel.getType().equals("text")){
                        Intent intent = new Intent(mContext, WriteUpActivity.class);
                        intent.putExtra("questionset",   templateModel);
                        intent.putExtra("questionsetId",  templateModel.getId());
                        intent.putExtra("from",  "NewQuestionSet");
                        mContext.startActivity(intent);
                    }
                   else if(templateModel.getType().equals("audio")){
                       Intent intent  = new Intent(mContext, MainAudioActivity.class);
                        intent.putExtra("questionset",   templateModel);
                        intent.putExtra("questionsetId",  templateModel.getId());
                        intent.putExtra("from",  "NewQuestionSet");
                        mContext.startActivity(intent);
                   }
                   else if(templateModel.getType().equals("coloring")){
                       Intent intent  = new Intent(mContext, DrawingByNumber_Template.class);
                        intent.putExtra("questionset",  templateModel);
                       intent.putExtra("questionsetId",  templateModel.getId());
                       intent.putExtra("from",  "NewQuestionSet");
                        mContext.startActivity(intent);
                   }
                   else if(templateModel.getType().equals("drawing")){
                       // drawing and glowing open the same HandleDrawingActivity, and only the
                       // boolean glowing extra tells them apart.
                       Intent intent  = new Intent(mContext, HandleDrawingActivity.class);
                        intent.putExtra("questionset",  templateModel);
                       intent.putExtra("questionsetId",  templateModel.getId());
                       intent.putExtra("from",  "NewQuestionSet");
                       intent.putExtra("glowing",  false);
                        mContext.startActivity(intent);
                   }
                    else if(templateModel.getType().equals("glowing")){
                       Intent intent  = new Intent(mContext, HandleDrawingActivity.class);
                       intent.putExtra("questionset",  templateModel);
                       intent.putExtra("questionsetId",  templateModel.getId());
                       intent.putExtra("from",  "NewQuestionSet");
                       intent.putExtra("glowing",  true);
                       mContext.startActivity(intent);
                   }
                   else if(templateModel.getType().equals("text")){
                      Intent intent  = new Intent(mContext, WriteUpActivity.class);
                        intent.putExtra("questionset",   templateModel);
                        intent.putExtra("questionsetId",   templateModel.getId());
                        intent.putExtra("from",   "NewQuestionSet");
                        mContext.startActivity(intent);
                   }
                   else if(templateModel.getType().equals("video")){
                       Intent intent  = new Intent(mContext, RecordActivity.class);
                        intent.putExtra("questionset",    templateModel);
                       intent.putExtra("questionsetId",    templateModel.getId());
                       intent.putExtra("from",    "NewQuestionSet");
                        mContext.startActivity(intent);
                   }
                   else{
                       Toast.makeText(mContext, "You cannot make this Shot.\nPlease Update this App", Toast.LENGTH_SHORT).show();
                   }
                }else{
                    Toast.makeText(mContext, "You cannot make this Shot.\nPlease Update this App", Toast.LENGTH_SHORT).show();
                }
                // Runs after every branch, including "all"; the chooser is a separate AlertDialog
                // on mContext, so it stays on screen after this dialog closes.
                CustumDialogClass2.this.dismiss();
            }
        });


        // The tips list has no data source; ItemsAdapter produces its fixed texts from the row
        // position.
        itemsAdapter = new ItemsAdapter(mContext);
        recyclerView.setAdapter(itemsAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));


    }
    /**
     * Audio here opens RecordingActivity, not the MainAudioActivity used for type "audio"; each
     * choice passes the same three extras and closes the chooser after starting its screen.
     */
    private void open_Dialog_Chooser(TemplateModel templateModel) {

        final View view = View.inflate(mContext, R.layout.dialog_audio_video, null);
        // Left cancelable by default, so a back press or outside tap also closes the chooser
        // without starting anything.
        final AlertDialog alertDialog = new AlertDialog.Builder(mContext).setView(view).show();
        TextView video_text = (TextView) view.findViewById(R.id.video_text);
        ((ImageView) view.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        ((TextView) view.findViewById(R.id.audio_text)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, RecordingActivity.class);
                intent.putExtra("questionset",    templateModel);
                intent.putExtra("questionsetId",    templateModel.getId());
                intent.putExtra("from",    "NewQuestionSet");
                mContext.startActivity(intent);
                alertDialog.dismiss();
            }
        });

        video_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, RecordActivity.class);
                intent.putExtra("questionset",    templateModel);
                intent.putExtra("questionsetId",    templateModel.getId());
                intent.putExtra("from",    "NewQuestionSet");
                mContext.startActivity(intent);
                alertDialog.dismiss();
            }
        });
    }
}
