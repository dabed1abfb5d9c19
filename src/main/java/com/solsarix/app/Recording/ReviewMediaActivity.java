/*
 * Plays back a just-recorded audio file and lets the user re-record or post it. The file is
 * recordPath plus recordfile from the intent, and playback starts as soon as the views are bound,
 * with a Handler-driven runnable moving the seek bar along with the player. Play, pause, stop and
 * seek all act on the mediaPlayer created in playAudio, and isPlaying records which state the
 * controls should show. Posting opens TitleDialog with the file name, media type, set and a
 * subtype derived from the set.
 */
package com.solsarix.app.Recording;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.solsarix.app.Dialogs.TitleDialog;
import com.solsarix.app.MemeModule.Utils.image_temp;
import com.solsarix.app.R;
import com.solsarix.app.VideoModule.Models.TemplateModel;

import java.io.File;
import java.io.IOException;

public class ReviewMediaActivity extends AppCompatActivity {

    ImageView playimage;
    TextView postView;
    TextView rerecView;
    /**
     * Created in playAudio; every other playback method assumes it already exists.
     */
    private MediaPlayer mediaPlayer = null;
    private boolean isPlaying = false;
    private File fileToPlay = null;
    TextView list_title;
    SeekBar player_seekbar;
    /**
     * Created in playAudio, so pauseAudio, resumeAudio and stopAudio depend on playAudio having
     * run first.
     */
    private Handler seekbarHandler;
    /**
     * Replaced on each resume; it reposts itself every 500 ms until its callbacks are removed.
     */
    private Runnable updateseekbar;
    String recordPath;
    String recordfile;
    TemplateModel questionModel;
    String questionModel_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_media);

        questionModel = (TemplateModel) getIntent().getSerializableExtra("questionset");
        questionModel_id = getIntent().getStringExtra("questionsetId");

        init_Views();
    }

    private void init_Views() {

        list_title = findViewById(R.id.list_title);
        // This title is overwritten below by the file name.
        list_title.setText(getIntent().getStringExtra("Filepalaying Name"));
        postView = findViewById(R.id.postView);
        rerecView = findViewById(R.id.rerecView);
        playimage = findViewById(R.id.play_image_view);
        player_seekbar = findViewById(R.id.player_seekbar);

        recordPath = getIntent().getStringExtra("recordpath");
        recordfile = getIntent().getStringExtra("recordfile");
        fileToPlay = new File(recordPath + "/" + recordfile);
        list_title.setText(recordfile);
        // isPlaying is still false on first creation, so only playAudio runs here and playback
        // starts without a tap.
        if (isPlaying) {
            stopAudio();
            playAudio(fileToPlay);
        } else
            {
            playAudio(fileToPlay);
        }
        playimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles pause and resume on the existing player instead of reloading the file.
                if (isPlaying) {
                    pauseAudio();
                } else {
                    if (fileToPlay != null) {
                        resumeAudio();
                    }
                }
            }
        });
        rerecView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-record closes this screen, stopping playback first if it is running, which
                // returns to the recorder.
                if (isPlaying) {
                    stopAudio();
                    finish();
                }
                else {
                    finish();
                }


            }
        });
        postView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Playback is paused before the title dialog opens.
                if (isPlaying) {
                    pauseAudio();
                    uploadfiles();
                }
                else {
                    uploadfiles();
                }

            }
        });
        // Dragging pauses playback. On release the player jumps to the bar position, which is in
        // milliseconds because the bar's max is the duration, and playback resumes.
        player_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                pauseAudio();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                mediaPlayer.seekTo(progress);
                resumeAudio();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });

    }
    /**
     * Passes the folder to image_temp and opens TitleDialog with boardtype 1, mediatype 4, from
     * audiomodule, the file name under path, and the set. The subtype keeps e or f from the set
     * and maps anything else to a, so a set subtype of x sends a.
     */
    private void uploadfiles()
    {
        image_temp.setRecordPath(recordPath);
        Uri temp = Uri.fromFile(new File(recordPath + "/" + recordfile));

        TitleDialog  titleDialog = new TitleDialog();
        Bundle bundle  = new Bundle();
        bundle.putInt("boardtype", 1);

        bundle.putString("path", recordfile);
        bundle.putString("mediatype", "4");

        bundle.putSerializable("questionset", questionModel);

        if (questionModel.getSubtype().equals("e")){
            bundle.putString("subtype", "e");

        }
        else if (questionModel.getSubtype().equals("f")){
            bundle.putString("subtype", "f");

        }
        else {
            bundle.putString("subtype", "a");
        }

        bundle.putString("from", "audiomodule");

        titleDialog.setArguments(bundle);
        titleDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogFragmentTheme);
        titleDialog.show(getSupportFragmentManager(), "titledialog");



    }

    /**
     * Also stops the seek bar updates, so the bar stays where playback paused.
     */
    private void pauseAudio()
    {
        mediaPlayer.pause();
        isPlaying = false;
        playimage.setImageDrawable(getApplication().getResources().getDrawable(R.drawable.play_button));
        seekbarHandler.removeCallbacks(updateseekbar);


    }

    /**
     * A fresh runnable is made and posted at once so the bar resumes from the current position.
     */
    private void resumeAudio() {
        mediaPlayer.start();
        isPlaying = true;
        playimage.setImageDrawable(getApplication().getResources().getDrawable(R.drawable.pause));
        int audioSessionId = mediaPlayer.getAudioSessionId();
        updateRunnable();
        seekbarHandler.postDelayed(updateseekbar, 0);
    }

    /**
     * Unlike pauseAudio this stops the player; it is used only just before the screen closes.
     */
    private void stopAudio() {
        isPlaying = false;
        playimage.setImageDrawable(getApplication().getResources().getDrawable(R.drawable.play_button));
        mediaPlayer.stop();
        seekbarHandler.removeCallbacks(updateseekbar);


    }


    /**
     * Opens the file, then prepares and starts playback synchronously. It sets the seek bar range
     * to the duration in milliseconds and starts the 500 ms updates. The completion listener only
     * turns the icon and flag back to the play state.
     */
    private void playAudio(File file) {
        isPlaying = true;
        mediaPlayer = new MediaPlayer();
        try
        {
            mediaPlayer.setDataSource(file.getAbsolutePath());
            mediaPlayer.prepare();
            mediaPlayer.start();
            int audioSessionId = mediaPlayer.getAudioSessionId();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        playimage.setImageDrawable(getApplication().getResources().getDrawable(R.drawable.pause));

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                isPlaying = false;
                playimage.setImageDrawable(getApplication().getResources().getDrawable(R.drawable.play_button));
            }
        });

        player_seekbar.setMax(mediaPlayer.getDuration());
        seekbarHandler = new Handler();
        updateRunnable();
        seekbarHandler.postDelayed(updateseekbar, 0);

    }

    // Moves the seek bar along with playback every 500 ms
    private void updateRunnable() {
        updateseekbar = new Runnable() {
            @Override
            public void run() {
                player_seekbar.setProgress(mediaPlayer.getCurrentPosition());
                seekbarHandler.postDelayed(this, 500);

            }
        };
    }


    @Override
    protected void onDestroy() {
        // The updates are removed before the player is released so the runnable cannot query a
        // released player; the field is then nulled.
        if (seekbarHandler != null) {
            seekbarHandler.removeCallbacks(updateseekbar);
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }



    @Override
    protected void onStop() {
        super.onStop();

        // Pausing rather than stopping keeps the position, so a later play continues from there.
        if (isPlaying)
        {
            pauseAudio();

        }
    }


}
