/*
 * Turns a list of image paths from the launching Intent into a slideshow movie and lets the user
 * tune it before recording it as an MP4. Each decodable image is copied at 900x1600 into a "Files"
 * folder. The copies feed a PhotoMovie, which a PhotoMoviePlayer plays on a GLTextureView. Picking
 * a transition in the AdapterHelper list calls onTransferSelect, and releasing the seek bar calls
 * rePlay. Both stop the player, recompute the per-photo duration from DURATION, regenerate the
 * movie and prepare it again. The Next button records the current renderer output with
 * GLMovieRecorder, deletes the scaled copies and opens TranscoderActivity with the result.
 */
package com.solsarix.app.SlideShow;

import static com.solsarix.app.SlideShow.photomovie.PhotoMovieFactory.PhotoMovieType.GRADIENT;
import static com.solsarix.app.SlideShow.photomovie.PhotoMovieFactory.PhotoMovieType.HORIZONTAL_TRANS;
import static com.solsarix.app.SlideShow.photomovie.PhotoMovieFactory.PhotoMovieType.SCALE;
import static com.solsarix.app.SlideShow.photomovie.PhotoMovieFactory.PhotoMovieType.SCALE_TRANS;
import static com.solsarix.app.SlideShow.photomovie.PhotoMovieFactory.PhotoMovieType.THAW;
import static com.solsarix.app.SlideShow.photomovie.PhotoMovieFactory.PhotoMovieType.VERTICAL_TRANS;
import static com.solsarix.app.SlideShow.photomovie.PhotoMovieFactory.PhotoMovieType.WINDOW;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solsarix.app.Drawing.Main.TranscoderActivity;
import com.solsarix.app.R;
import com.solsarix.app.SlideShow.photomovie.PhotoMovie;
import com.solsarix.app.SlideShow.photomovie.PhotoMovieFactory;
import com.solsarix.app.SlideShow.photomovie.PhotoMoviePlayer;
import com.solsarix.app.SlideShow.photomovie.model.PhotoData;
import com.solsarix.app.SlideShow.photomovie.model.PhotoSource;
import com.solsarix.app.SlideShow.photomovie.model.SimplePhotoData;
import com.solsarix.app.SlideShow.photomovie.record.GLMovieRecorder;
import com.solsarix.app.SlideShow.photomovie.render.GLSurfaceMovieRenderer;
import com.solsarix.app.SlideShow.photomovie.render.GLTextureMovieRender;
import com.solsarix.app.SlideShow.photomovie.render.GLTextureView;
import com.solsarix.app.VideoModule.Models.TemplateModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SliderShowActivity extends AppCompatActivity implements OnItemClickedListner, View.OnClickListener {
    private Button btnNext;
    private RecyclerView recyclerView;
    private GLTextureView mGLTextureView;
    private PhotoMoviePlayer mPhotoMoviePlayer;
    private PhotoMovie mPhotoMovie;
    private SeekBar seekBar;
    private TextView tvTime;
    /**
     * Original paths from the "images" extra; virtualPhotoPick holds the scaled copies the movie
     * is built from and that deleteImage removes.
     */
    private ArrayList<String> photoPick = null;
    private ArrayList<String> virtualPhotoPick = null;
    private List<TransferItem> items = null;
    private GLSurfaceMovieRenderer mMovieRenderer = null;
    /**
     * The transition currently in use, kept across rePlay calls. It starts as HORIZONTAL_TRANS,
     * the type of the first row, which AdapterHelper highlights at first.
     */
    private PhotoMovieFactory.PhotoMovieType mMovieType = HORIZONTAL_TRANS;
    private String outputFile = null;
    /**
     * Total movie length in seconds. init_views sets it from the photo count, and the seek bar
     * changes it once the thumb is released.
     */
    private int DURATION = 10;
    /**
     * Passed through unchanged to TranscoderActivity; it stays null when the launching Intent has
     * no "questionset" extra.
     */
    TemplateModel questionSet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slider_show);
        Intent intent = getIntent();
        if (intent != null) {
            photoPick = intent.getStringArrayListExtra("images");
            // Without an image list there is nothing to show, so the activity closes before any
            // view or player is created.
            if (photoPick == null) {
                finish();
                return;
            }
            if (intent.hasExtra("questionset")) {
                questionSet = (TemplateModel) intent.getSerializableExtra("questionset");

            }
        }
        // The order matters. The folder must exist before the scaled copies are written. Views
        // must be found before listeners and the GL renderer use them. items must be filled before
        // the adapter receives it. The player must exist before onPhotoPick hands it a movie.
        createFolder();
        init_views();
        setListners();

        addInList();
        initMoviePlayer();
        setList();
        virtualPhotoPick = getVirtualPhotoPick(photoPick);
        // If no image decodes, there is nothing to play. Stopping here also keeps the duration
        // formula, which divides by the copy count, from dividing by zero.
        if (virtualPhotoPick.isEmpty()) {
            finish();
            return;
        }
        onPhotoPick(virtualPhotoPick);

    }


    // Scales every picked image to 900x1600 and stores the copy in the "Files" folder
    private ArrayList<String> getVirtualPhotoPick(ArrayList<String> photoPick) {

        ArrayList<String> strings = new ArrayList<>();
        for (int i = 0; i < photoPick.size(); i++) {
            BitmapFactory.Options o = new BitmapFactory.Options();
            Bitmap bitmap = BitmapFactory.decodeFile(photoPick.get(i), o);
            // Undecodable files are skipped, so the result can be shorter than the input and its
            // indexes need not match photoPick.
            if (bitmap == null) {
                continue;
            }
            // The copy is stretched to exactly 900x1600 whatever the source aspect ratio, the same
            // size makeVideo configures the recorder with.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(
                    bitmap, 900, 1600, true);


            // Each copy is named after the current time in milliseconds, inside the folder
            // createFolder prepared.
            File file = new File(getExternalFilesDir(null).getAbsoluteFile() + File.separator + "Files"
                    , System.currentTimeMillis() + ".jpg");
            try {
                OutputStream out = new FileOutputStream(file);
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
                if (scaledBitmap != null)
                    strings.add(file.getAbsolutePath());
            } catch (Exception e) {
                // A write failure is only logged, and that image is left out of the movie.
                Log.d("TAG", "exp" + e.getMessage());
            }

        }
        return strings;
    }

    private void setList() {
        // This activity serves both as the click callback (onTransferSelect) and as the Context
        // used to load drawables.
        AdapterHelper adapterHelper = new AdapterHelper(items, this, this);
        recyclerView.setAdapter(adapterHelper);
    }

    private void setListners() {
        btnNext.setOnClickListener(this);
        mGLTextureView.setOnClickListener(this);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i1, boolean b) {
                // The label follows the thumb while dragging, but DURATION and the movie change
                // only on release.
                tvTime.setText(getFormatedTime(seekBar.getProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                DURATION = seekBar.getProgress();
                rePlay();
            }
        });
    }

    /**
     * Holds both the scaled image copies and the recorded MP4. mkdirs also creates missing parent
     * directories.
     */
    private boolean createFolder() {

        File file = new File(getExternalFilesDir(null).getAbsoluteFile() + File.separator + "Files");
        if (!file.exists()) {
            return file.mkdirs();
        } else {
            return true;
        }

    }

    private void init_views() {
        btnNext = findViewById(R.id.btn_next);
        recyclerView = findViewById(R.id.recycler_view);
        // A horizontal strip of transition choices, filled by setList.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mGLTextureView = findViewById(R.id.gl_texture);
        seekBar = findViewById(R.id.seekBar);
        tvTime = findViewById(R.id.tv_time);
        // Four seconds per picked path, capped at one minute; for example, 5 paths give 20 and 20
        // paths give 60. The count uses photoPick, before undecodable files are dropped.
        DURATION = Math.min(photoPick.size() * 4, 60);
        seekBar.setProgress(DURATION);
        tvTime.setText(getFormatedTime(DURATION));


    }

    private String getFormatedTime(int duration) {

        // 60 is shown as "01:00"; any other value is appended as seconds after "00:", so 20
        // becomes "00:20".
        if (duration == 60) {
            return "01:" + "00";
        }

        return "00:" + duration;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_next:
                // Recording starts only once the transition list has been built.
                if (items != null) {
                    makeVideo();
                }
                break;
            case R.id.gl_texture:
                // The player does not loop, so tapping the view is the way to watch the movie
                // again after it ends.
                if (!mPhotoMoviePlayer.isPlaying())
                    rePlay();
                break;
        }
    }


    private void addInList() {
        // The insertion order is the row order in the adapter, so row 0 ("LeftRight") matches the
        // initial mMovieType.
        items = new LinkedList<>();
        items.add(new TransferItem(R.drawable.ic_movie_transfer, "LeftRight", HORIZONTAL_TRANS));
        items.add(new TransferItem(R.drawable.ic_movie_transfer, "UpDown", VERTICAL_TRANS));
        items.add(new TransferItem(R.drawable.ic_movie_transfer, "Window", WINDOW));
        items.add(new TransferItem(R.drawable.ic_movie_transfer, "Gradient", GRADIENT));
        items.add(new TransferItem(R.drawable.ic_movie_transfer, "Translation", SCALE_TRANS));
        items.add(new TransferItem(R.drawable.ic_movie_transfer, "Thaw", THAW));
        items.add(new TransferItem(R.drawable.ic_movie_transfer, "Scale", SCALE));
    }

    private void onPhotoPick(ArrayList<String> photos) {
        List<PhotoData> photoList = new ArrayList<>(photos.size());
        for (String string : photos) {
            photoList.add(new SimplePhotoData(this, string, 2));
        }

        PhotoSource photoSource = new PhotoSource(photoList);


        // onCreate calls this after initMoviePlayer, so on that path the player already exists and
        // the else branch runs.
        if (mPhotoMoviePlayer == null) {
            startPlay(photoSource);
        } else {
            mPhotoMoviePlayer.stop();
            // Example: 5 copies at 20 s give (20000 - min(4000, 10000)) / 5 = 3200 ms each. With 3
            // copies at 12 s, the subtraction is capped: (12000 - min(2400, 2000)) / 3 = 3333 ms.
            PhotoMovieFactory.setDuration(((DURATION * 1000) - Math.min(virtualPhotoPick.size() * 800, (DURATION * 1000) - 10000)) / virtualPhotoPick.size());
            // The first movie always uses HORIZONTAL_TRANS here, not mMovieType.
            mPhotoMovie = PhotoMovieFactory.generatePhotoMovie(photoSource, HORIZONTAL_TRANS);
            mPhotoMoviePlayer.setDataSource(mPhotoMovie);
            mPhotoMoviePlayer.setOnPreparedListener(new PhotoMoviePlayer.OnPreparedListener() {
                @Override
                public void onPreparing(PhotoMoviePlayer player, float progress) {

                }

                @Override
                public void onPrepared(PhotoMoviePlayer player, int width, int height) {

                    // start is run on the main thread through runOnUiThread once preparation
                    // reports ready.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mPhotoMoviePlayer.start();
                        }
                    });
                }

                @Override
                public void onError(PhotoMoviePlayer player) {

                }
            });

            mPhotoMoviePlayer.prepare();
        }
    }


    private void startPlay(PhotoSource photoSource) {

        mPhotoMovie = PhotoMovieFactory.generatePhotoMovie(photoSource, mMovieType);
        mPhotoMoviePlayer.setDataSource(mPhotoMovie);
        mPhotoMoviePlayer.prepare();
    }

    private void initMoviePlayer() {
        // The renderer draws into the texture view. makeVideo later hands the same renderer to the
        // recorder, so what is recorded is the movie the player currently holds.
        mMovieRenderer = new GLTextureMovieRender(mGLTextureView);
        mPhotoMoviePlayer = new PhotoMoviePlayer(getApplicationContext());
        mPhotoMoviePlayer.setMovieRenderer(mMovieRenderer);
        mPhotoMoviePlayer.setLoop(false);
        // This default listener is replaced by onPhotoPick, onTransferSelect and rePlay each time
        // they prepare a new movie.
        mPhotoMoviePlayer.setOnPreparedListener(new PhotoMoviePlayer.OnPreparedListener() {
            @Override
            public void onPreparing(PhotoMoviePlayer player, float progress) {

            }

            @Override
            public void onPrepared(PhotoMoviePlayer player, int width, int height) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mPhotoMoviePlayer.start();
                    }
                });
            }

            @Override
            public void onError(PhotoMoviePlayer player) {

            }
        });
    }

    private void makeVideo() {
        // Written next to the scaled copies, with a millisecond timestamp in the name so that
        // earlier recordings are not overwritten.
        outputFile = new File(getExternalFilesDir(null).getAbsoluteFile() + File.separator + "Files"
                , "MP4_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();

        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setProgress(0);
        dialog.setMax(100);
        dialog.setMessage("Please wait...");
        dialog.show();
        GLMovieRecorder recorder = new GLMovieRecorder(this);
        // 900x1600 matches the size of the scaled images.
        recorder.configOutput(900, 1600, 2000 * 1000, 20, 5, outputFile);
        recorder.setDataSource(mMovieRenderer);
        recorder.startRecord(new GLMovieRecorder.OnRecordListener() {
            @Override
            public void onRecordFinish(boolean success) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is dismissed in both cases; only a successful recording moves
                        // on to the editor.
                        if (success) {
                            dialog.dismiss();
                            startEditVideoActivity(outputFile);
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
            }

            @Override
            public void onRecordProgress(int recordedDuration, int totalDuration) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Integer percentage; for example, 4500 of 12000 gives 37.
                        int result = (recordedDuration * 100) / totalDuration;
                        dialog.setProgress(result);
                    }
                });
            }
        });
    }

    private void startEditVideoActivity(String outputFile) {
        // The scaled copies are no longer needed once the MP4 exists; the recorded file in the
        // same folder is kept.
        deleteImage();
        Intent intent = new Intent(this, TranscoderActivity.class);
        intent.putExtra("filePath", outputFile);
        intent.putExtra("slide_show", 1);
        intent.putExtra("questionset", questionSet);
        startActivity(intent);
    }

    private void deleteImage() {
        if (virtualPhotoPick != null) {
            for (int i = 0; i < virtualPhotoPick.size(); i++) {

                File file = new File(virtualPhotoPick.get(i));
                file.delete();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback and GL rendering stop together while the activity is hidden, and both resume in
        // onResume.
        mPhotoMoviePlayer.pause();
        mGLTextureView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPhotoMoviePlayer.start();
        mGLTextureView.onResume();
    }


    @Override
    public void onTransferSelect(TransferItem transferItem) {
        try {
            // Stored so that a later rePlay keeps the chosen transition.
            mMovieType = transferItem.type;
            mPhotoMoviePlayer.stop();
            // The same per-photo duration formula as in rePlay, so switching transitions keeps the
            // current total length.
            PhotoMovieFactory.setDuration(((DURATION * 1000) - Math.min(virtualPhotoPick.size() * 800, (DURATION * 1000) - 10000)) / virtualPhotoPick.size());
            // Reuses the loaded photo source instead of reading the image files again.
            PhotoSource photoSource = mPhotoMovie.getPhotoSource();

            mPhotoMovie = PhotoMovieFactory.generatePhotoMovie(photoSource, mMovieType);

            mPhotoMoviePlayer.setDataSource(mPhotoMovie);
            mPhotoMoviePlayer.setOnPreparedListener(new PhotoMoviePlayer.OnPreparedListener() {
                @Override
                public void onPreparing(PhotoMoviePlayer player, float progress) {

                }

                @Override
                public void onPrepared(PhotoMoviePlayer player, int width, int height) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mPhotoMoviePlayer.start();
                        }
                    });
                }

                @Override
                public void onError(PhotoMoviePlayer player) {

                }
            });
            mPhotoMoviePlayer.prepare();
        } catch (Exception e) {
            Toast.makeText(this, "Somthing went wrong", Toast.LENGTH_LONG).show();
        }


    }

    public void rePlay() {
        // Called when the seek bar is released and when the stopped texture view is tapped. The
        // player is stopped before its data source is replaced.
        mPhotoMoviePlayer.stop();
        // Per-photo duration: total length minus transition time, split over the photos
        PhotoMovieFactory.setDuration(((DURATION * 1000) - Math.min(virtualPhotoPick.size() * 800, (DURATION * 1000) - 10000)) / virtualPhotoPick.size());
        // The photos stay the same; only the duration set above and mMovieType go into the
        // regenerated movie.
        PhotoSource photoSource = mPhotoMovie.getPhotoSource();
        mPhotoMovie = PhotoMovieFactory.generatePhotoMovie(photoSource, mMovieType);

        mPhotoMoviePlayer.setDataSource(mPhotoMovie);
        mPhotoMoviePlayer.setOnPreparedListener(new PhotoMoviePlayer.OnPreparedListener() {
            @Override
            public void onPreparing(PhotoMoviePlayer player, float progress) {

            }

            @Override
            public void onPrepared(PhotoMoviePlayer player, int width, int height) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mPhotoMoviePlayer.start();
                    }
                });
            }

            @Override
            public void onError(PhotoMoviePlayer player) {

            }
        });
        mPhotoMoviePlayer.prepare();
    }
}
