/*
 * Screen shown after a board upload that runs a spin wheel and then offers a follow-up dialog.
 * onCreate shows a non-cancelable WheelDialog with this activity as its listener. The wheel
 * answers through selectedVotes, which copies the board details from the intent, hands the vote to
 * UpdateVote and opens the next dialog, or through onCancelDialog, which does the same without
 * uploading. A template_challenge of 2 leads to the board chooser; any other value leads to
 * CustomDialogClass. The activity finishes when that dialog is dismissed or a cancel icon is
 * tapped.
 */
package com.solsarix.app.Dialogs;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.solsarix.app.R;
import com.solsarix.app.SpinWheel.OnWheelStopListener;
import com.solsarix.app.SpinWheel.WheelDialog;

public class Upload_Complete_Dialog extends AppCompatActivity implements OnWheelStopListener {
    String boardid = null;
    String template_Name=null;
    String template_id=null;
    /**
     * Read in onCreate; the value 2 sends both wheel callbacks to open_Dialog_Chooser instead of
     * CustomDialogClass.
     */
    long template_challenge=0;
    long week;
    WheelDialog dialog;
    long visibility;
    ScrollView main_scroll;
    ImageView cancel;

    public Upload_Complete_Dialog() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        template_challenge = getIntent().getLongExtra("template_challenge",0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload__complete__dialog);

        // The activity is both context and OnWheelStopListener, so the wheel reports back through
        // selectedVotes or onCancelDialog; setCancelable(false) keeps back presses and outside
        // touches from closing it.
        dialog = new WheelDialog(this, this);
        dialog.setCancelable(false);
        dialog.show();

       init_views();

    }

    /**
     * Hands the upload to UpdateVote, a started service, so the write is not tied to this
     * activity; week and boardid come from the fields, which selectedVotes fills just before
     * calling this.
     */
    private void updateVotes(int vote) {
        Intent intent = new Intent(this, UpdateVote.class);
        intent.putExtra("vote",vote);
        intent.putExtra("week",week);
        intent.putExtra("boardid",boardid);

        startService(intent);
    }

    private void init_views() {
        main_scroll=(findViewById(R.id.main_scroll));
        cancel=findViewById(R.id.cancel);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    /**
     * Passes the chosen vote, or -1 after a cancelled spin, to CustomDialogClass; dismissing that
     * dialog for any reason finishes this activity.
     */
    private void open_cusutm_dialog(int vote) {
        CustomDialogClass cdc = new CustomDialogClass(this, template_Name, template_id, boardid,vote,week);
        cdc.setCanceledOnTouchOutside(false);
        cdc.show();
        cdc.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                finish();
            }
        });
    }

    /**
     * The dialog is not cancelable, so its cancel icon closes it, and tapping that icon finishes
     * the activity as well.
     */
    private void open_Dialog_Chooser() {
        final View view = View.inflate(this, R.layout.dialog_upload_board, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(this).setView(view).setCancelable(false).show();
        ((ImageView) view.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Upload_Complete_Dialog.this.finish();
                alertDialog.dismiss();
            }
        });

    }


    @Override
    public void selectedVotes(int sel_votes) {

        // Without a boardid extra nothing is uploaded and no dialog opens, leaving this activity's
        // layout and its cancel icon.
        if (getIntent().hasExtra("boardid")) {
            boardid = getIntent().getStringExtra("boardid");
            template_id = getIntent().getStringExtra("template_id");

            template_Name = getIntent().getStringExtra("template_name");
            week=getIntent().getLongExtra("week",105);
            visibility=getIntent().getLongExtra("visibility",2);
            // The upload starts before the follow-up dialog is chosen, so it runs in both branches
            // below.
            updateVotes(sel_votes);
            if(boardid!=null) {

                if (template_challenge == 2) {
                    open_Dialog_Chooser();
                } else {
                    open_cusutm_dialog(sel_votes);
                }
            }



        }

    }

    /**
     * Same flow as selectedVotes but with no upload, and CustomDialogClass receives -1 as the
     * vote.
     */
    @Override
    public void onCancelDialog() {
        if (getIntent().hasExtra("boardid")) {
            boardid = getIntent().getStringExtra("boardid");
            template_id = getIntent().getStringExtra("template_id");
            template_Name = getIntent().getStringExtra("template_name");
            week=getIntent().getLongExtra("week",105);
            visibility=getIntent().getLongExtra("visibility",2);
            if(boardid!=null) {

                if (template_challenge == 2) {
                    open_Dialog_Chooser();
                } else {
                    open_cusutm_dialog(-1);
                }
            }
        }
    }
}
