/*
 * Shows a just-recorded video for playback and lets the user either go back to record again or
 * open a title dialog to post it. The played video comes from a static VideoResult, which the
 * caller must set through setVideoResult before this activity starts. The post path, template id
 * and template model come from intent extras. The re-record button and the back key both lead to
 * the same confirmation dialog, which returns RESULT_OK with "result" set to "record". The static
 * result is cleared on destroy unless the activity is only being recreated for a configuration
 * change.
 */
package com.solsarix.app.VideoRecording;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.otaliastudios.cameraview.VideoResult;
import com.solsarix.app.Dialogs.TitleDialog;
import com.solsarix.app.R;
import com.solsarix.app.VideoModule.Models.TemplateModel;

public class VideoPreviewActivity extends AppCompatActivity {

    /**
     * Static so it can be handed over before the activity exists; onCreate reads it once and
     * onDestroy clears it.
     */
    private static VideoResult videoResult;
    TextView re_record;
    TextView save_post;
    private VideoView videoView;
    TemplateModel questionModel;
    String templatemodel_id,recordfile;

    public static void setVideoResult(VideoResult result) {
        videoResult = result;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview);
        templatemodel_id=getIntent().getStringExtra("questionsetId");
        questionModel = (TemplateModel) getIntent().getSerializableExtra("questionset");
        // This path is only forwarded to the title dialog; playback uses the file from
        // videoResult, so the two can differ.
        recordfile = getIntent().getStringExtra("path");

        re_record = (TextView)findViewById(R.id.rerecView);
        re_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routed through onBackPressed so re-recording goes through the same exit
                // confirmation as the back key.
                onBackPressed();
            }
        });
        save_post = (TextView)findViewById(R.id.postView);
        save_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openTitle_Dialog();
            }
        });
        final VideoResult result = videoResult;
        // With no result there is nothing to play, so the activity finishes at once; the button
        // listeners above are already attached but the activity is closing.
        if (result == null) {
            finish();
            return;
        }
        videoView = findViewById(R.id.video);
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the video resumes it if paused, through playVideo's guard.
                playVideo();
            }
        });
       // The controller is anchored to the video view and drives it, giving play, pause and seek
       // controls.
       final MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        mediaController.setMediaPlayer(videoView);
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(Uri.fromFile(result.getFile()));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                ViewGroup.LayoutParams videoParams = videoView.getLayoutParams();
                float videoWidth = mediaPlayer.getVideoWidth();
                float videoHeight = mediaPlayer.getVideoHeight();
                float viewWidth = videoView.getWidth();
                // Scales the height to the current view width to keep the video's aspect ratio;
                // the division is in floats. For example, a 1080x1920 video in a 720 px wide view
                // gives 720 * (1920 / 1080) = 1280 px.
                videoParams.height = (int) (viewWidth * (videoHeight / videoWidth));
                videoView.setLayoutParams(videoParams);
                   // Playback starts automatically once the player is prepared.
                   playVideo();
                if (result.isSnapshot()) {
                    // Log the real size for debugging reason.
                    Log.e("VideoPreview", "The video full size is " + videoWidth + "x" + videoHeight);
                }
            }
        });
        }

        @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it always opens the confirmation dialog.
        ShowAlertDialog();
    }

    private void ShowAlertDialog() {

        // OK reports "record" to the caller and finishes; Cancel only dismisses, so the user stays
        // on the preview.
        final AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Are you sure to Exit")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("result", "record");
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
        // The dialog's buttons exist only after show(), so they are restyled here rather than in
        // the builder.
        Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setBackgroundColor(Color.TRANSPARENT);
        negativeButton.setTextColor(Color.BLACK);
        Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setBackgroundColor(Color.TRANSPARENT);
        positiveButton.setTextColor(Color.BLACK);
    }

    private void openTitle_Dialog() {
        TitleDialog title = new TitleDialog();
        Bundle args = new Bundle();
        args.putInt("boardtype",1);
        // Without a path there is nothing to post, so the exit confirmation opens instead of the
        // title dialog.
        if(recordfile!=null)
            args.putString("path",recordfile);
        else {
            onBackPressed();
            return;
        }
        args.putString("mediatype", "3");

        args.putSerializable("questionset", questionModel);
        // Subtypes "e" and "f" pass through unchanged; any other value is sent as "a".
        if (questionModel.getSubtype().equals("e")) {
            args.putString("subtype", "e");
        }
        else if (questionModel.getSubtype().equals("f")){
            args.putString("subtype", "f");
        }else {
            args.putString("subtype", "a");
        }
        args.putString("from","videomodule");
        title.setArguments(args);
        title.setStyle(TitleDialog.STYLE_NO_TITLE, R.style.DialogFragmentTheme);
        // The tag "titledialog" identifies the fragment in the support fragment manager.
        title.show(getSupportFragmentManager(), "titledialog");
    }

    void playVideo(){
        // Guarded so repeated taps or callbacks never restart a video that is already playing.
        if (!videoView.isPlaying()) {
            videoView.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // On rotation onCreate runs again and needs the same result, so it is kept; on a real
        // destroy it is cleared, so a later launch without a fresh result finishes at once.
        if (!isChangingConfigurations()) setVideoResult(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
