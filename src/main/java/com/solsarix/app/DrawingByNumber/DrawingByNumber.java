/*
 * Lets the user colour a picture: an image location from the intent is loaded with Glide into a
 * zoomable PhotoView, each tap is mapped to a bitmap pixel, and a BucketOperation task flood-fills
 * from it through ColorFill. Undo and redo move entries between ColorFill's two stacks and rebuild
 * the shown bitmap from colorFill.arrPixels. Subtype c10 first opens a shade-family picker, and
 * subtype c30 keeps a running score in color_map and USER_SCORE. When the question has a time, a
 * countdown starts on the first click on the image. When it ends, filling stops and the drawing is
 * saved as a JPEG and handed to TitleDialog for upload, once storage permission is granted.
 */
package com.solsarix.app.DrawingByNumber;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Lifecycle;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.github.chrisbanes.photoview.OnViewTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.solsarix.app.Dialogs.TitleDialog;
import com.solsarix.app.Drawing.Seekbar.ColorPickerSeekBar;
import com.solsarix.app.R;
import com.solsarix.app.VideoModule.Models.TemplateModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * The activity is its own click listener for the upload, undo and redo buttons; each swatch,
 * dialog image and the image view get anonymous listeners instead.
 */
public class DrawingByNumber extends AppCompatActivity implements View.OnClickListener {
    /**
     * undoChange and redoChange also use this field to hold a fill's previous color after it has
     * been snapped to a color_map key.
     */
    private int col = -1; //prev color to remove from score
    /**
     * TOTAL_POINTS comes from the question's points in onCreate for c30, TOTAL_PIXELS is the
     * loaded bitmap's width times height, and calculateScore sets NUM_COLORS to 12.
     */
    private int TOTAL_POINTS, NUM_COLORS, TOTAL_PIXELS;

    /**
     * Per-pixel and per-color score weights set by calculateScore; both stay 0.0 until it runs.
     */
    private double X_PIXEL, X_COL;
    /**
     * Eleven palette swatch views; a click on one copies the matching default_lN value into color.
     */
    private CircleImageView l1, l2, l3, l4, l5, l6, l7, l8, l9, l10, l11;
    /**
     * Fill colors behind the swatches, matched by position with l1 to l11; set_Default_Colors and
     * update_default_Colors rewrite them, and a swatch click unboxes the matching one into color.
     */
    Integer default_l1, default_l2, default_l3, default_l4, default_l5, default_l6, default_l7, default_l8, default_l9, default_l10, default_l11;
    ColorPickerSeekBar colorPickerSeekBar;
    /**
     * PhotoView provides pinch zoom and pan; its attacher's supplementary matrix is saved into
     * matrix before each image swap and restored afterwards.
     */
    private PhotoView imageView;
    /**
     * Holds the view's full image-to-view matrix, read on every tap to turn touch coordinates into
     * bitmap pixels.
     */
    private Matrix imageMatrix;
    private Matrix matrix;
    private TextView button;
    /**
     * Bitmap pixel coordinates of the last tap; BucketOperation.doInBackground reads them as the
     * seed of the fill.
     */
    private int b_x;
    private int b_y;
    /**
     * The latest mutable ARGB_8888 copy, set by a tap (the copy handed to the fill), by undo and
     * by redo; open_upload saves whatever it holds and will not save while it is null.
     */
    private Bitmap bitmap;
    /**
     * Current fill color as an ARGB int, set by swatch clicks, seekbar drags and the shade dialog.
     */
    private int color;
    private Bitmap bitmap1;
    private Bitmap bitmap_orig;
    FloatingActionButton undo, redo;
    private TextView scoreText;
    /**
     * The entries most recently popped by undoChange and redoChange.
     */
    private StackPixelData redo_item, undo_item;

    /**
     * Question read from the "questionset" extra. Its subtype selects the mode (c10 shade picker,
     * c30 scoring), its time gives the countdown length in seconds, and its points give the c30
     * score total.
     */
    TemplateModel questionSet;
    /**
     * Both storage permissions are required before a save; checkPermissions requests any that are
     * missing, with request code 100.
     */
    String[] permissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    int height, width;
    private Context context;
    private int count = 0;
    private Queue<Point> q = new LinkedList<>();

    /**
     * start is a one-shot flag used up by the first click on the image; timer_starts allows fills
     * and is cleared when the countdown ends.
     */
    boolean start = true;
    private TextView text_sec, timer_Text;
    boolean timer_starts = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the countdown ends while the activity is below STARTED; onStart then runs the save
     * and upload it put off.
     */
    private boolean finish_pending = false;
    /**
     * Colors recently picked on the seekbar, oldest first and at most eleven, painted onto the
     * swatches by update_default_Colors.
     */
    List<Integer> Default_colors = new ArrayList<>();

    /**
     * Holds the latest fill task. Each accepted tap replaces it with a new instance because an
     * AsyncTask can be executed only once.
     */
    private BucketOperation bucketOperation = new BucketOperation();

    /**
     * Runs one bucket fill off the main thread, then shows the result and updates the c30 score on
     * the main thread; locked keeps a second fill from starting while one is running.
     */
    private final class BucketOperation extends AsyncTask<Bitmap, Void, Bitmap> {
        /**
         * Only touched on the main thread: onPreExecute sets it, and onPostExecute or onCancelled
         * clears it.
         */
        boolean locked = false;

        boolean isLocked() {
            return locked;
        }

        @Override
        protected void onPreExecute() {
            // Set before doInBackground starts, so a tap that arrives during the fill sees the
            // lock and is dropped.
            locked = true;
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(Bitmap... params) {
            // Seeds the fill at (b_x, b_y) with the current color on the copy passed to execute.
            // It reads these activity fields when the background work starts, not when the tap
            // happened.
            return colorFill.initialize(new Point(b_x, b_y), params[0], color);
        }

        public void showToast(String message) {
            Toast.makeText(DrawingByNumber.this, message, Toast.LENGTH_LONG).show();
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (imageView != null) {
                imageView.setImageBitmap(result);
                // setImageBitmap makes PhotoView reset its zoom, so the matrix captured at tap
                // time is applied again to keep the user's view where it was.
                imageView.getAttacher().setDisplayMatrix(matrix);
                // Scoring applies only in c30, and only when the fill left an undo entry with a
                // pixel list; the list's size is the number of pixels recolored.
                if ("c30".equals(questionSet.getSubtype()) && colorFill.undo_item.getUndoPixels() != null) {
                    // The previous color is snapped to the first color_map key whose ColorUtil
                    // difference is under 5.0, so near-identical shades count as one key. HashMap
                    // iteration order decides which key wins when several are that close.
                    col = colorFill.undo_item.getColorPrev();

                    for (Map.Entry<String, Integer> entry : color_map.entrySet()) {
                        int key = Integer.parseInt(entry.getKey());
                        double colorDiff = ColorUtil.getColorDifference(col, key);
                        if (colorDiff < 5.0) {
                            col = key;
                            break;
                        }
                    }

                    // The new color is snapped the same way. If no key is close enough the raw
                    // value stays, and addToScore makes it a new key.
                    int color_new = colorFill.undo_item.getColorNew();

                    for (Map.Entry<String, Integer> entry : color_map.entrySet()) {
                        int key = Integer.parseInt(entry.getKey());
                        double colorDiff = ColorUtil.getColorDifference(color_new, key);
                        if (colorDiff < 5.0) {
                            color_new = key;
                            break;
                        }
                    }
                    // removeFromScore unboxes the stored count, so it runs only for a known key;
                    // pixels filled over a color not yet in color_map take nothing away.
                    if (color_map.containsKey(String.valueOf(col))) {
                        removeFromScore(col, colorFill.undo_item.getUndoPixels().size());
                    }

                    // Example with X_PIXEL 0.0035: 4000 pixels going from a scored red to a new
                    // blue move 14 points from red to blue. Blue's first use also adds the 2.5
                    // color bonus, and red loses its bonus if its count falls to 0.
                    addToScore(color_new, colorFill.undo_item.getUndoPixels().size());
                }
            }
            // Cleared here, or in onCancelled for a cancelled task, which never reaches
            // onPostExecute.
            locked = false;
        }

        @Override
        protected void onCancelled(Bitmap result) {
            // Runs instead of onPostExecute when cancel(true) from onPause, onStop or onDestroy
            // takes effect first; the filled bitmap is dropped and the score does not change.
            locked = false;
        }
    }


    /**
     * Keys are String.valueOf of ARGB ints. A count can fall to 0 while its key stays, so a later
     * fill in that color earns the color bonus again.
     */
    private Map<String, Integer> color_map = new HashMap<>();//mapping of color with its number of clicked

    /**
     * Its pixel array and its undo/redo stacks are changed directly by undoChange, redoChange and
     * the fill task's result handler.
     */
    private ColorFill colorFill = new ColorFill();//bucket fill state with the undo/redo stacks

    /**
     * Kept as a double across additions and subtractions; scoreText shows it truncated to an int.
     */
    private double USER_SCORE = 0.0; //The results will displayed with this

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawing_by_number);

        // questionSet has to be read before init_Views, which reads its time and starts the image
        // load whose callback reads its subtype.
        questionSet = (TemplateModel) getIntent().getSerializableExtra("questionset");

        init_Views();

        // With a null subtype neither mode applies: no shade dialog and no score views.
        if (questionSet.getSubtype() != null) {
            if (questionSet.getSubtype().equals("c10")) {
                // The shade dialog tints the swatches, so it must run after init_Views has looked
                // them up.
                show_Dialog();
                // In c10 colors come only from the chosen shade family and its swatches, so the
                // free seekbar is hidden.
                colorPickerSeekBar.setVisibility(View.GONE);
            } else if (questionSet.getSubtype().equals("c30")) {
                findViewById(R.id.userScore).setVisibility(View.VISIBLE);
                findViewById(R.id.score).setVisibility(View.VISIBLE);
                // The cast drops any fractional points. calculateScore, which runs when the image
                // arrives, splits this total between pixels and colors.
                TOTAL_POINTS = (int) questionSet.getPoints(); //pixels + number of colors
            }
        }

    }


    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Puts one fixed string pair into outState before the superclass saves its state; nothing
        // in this class reads it back.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        // The upload button saves at once only when both storage permissions are already granted;
        // otherwise checkPermissions asks, and onRequestPermissionsResult carries on.
        if (v.getId() == R.id.button) {
            if (checkPermissions()) {
                open_upload();
            }
        } else if (v.getId() == R.id.undo) {
            undoChange();
        } else if (v.getId() == R.id.redo) {
            redoChange();
        }
    }

    /**
     * Looks up every view and wires its listeners. set_Default_Colors(null) runs before the swatch
     * listeners are set, so no default_lN is null when a click unboxes it.
     */
    private void init_Views() {
        undo = findViewById(R.id.undo);
        redo = findViewById(R.id.redo);

        scoreText = findViewById(R.id.userScore);

        undo.setOnClickListener(this);
        redo.setOnClickListener(this);

        text_sec = findViewById(R.id.text_sec);
        timer_Text = findViewById(R.id.timer_Text);

        if (String.valueOf(questionSet.getTime()) != null) {

            // Shows the full duration as MM:SS before the image loads; convert_sec_to_min leaves
            // out whole hours.
            String time = convert_sec_to_min(questionSet.getTime());
            timer_Text.setText(time);
        }

        l1 = findViewById(R.id.color1);
        l2 = findViewById(R.id.color2);
        l3 = findViewById(R.id.color3);
        l4 = findViewById(R.id.color4);
        l5 = findViewById(R.id.color5);
        l6 = findViewById(R.id.color6);
        l7 = findViewById(R.id.color7);
        l8 = findViewById(R.id.color8);
        l9 = findViewById(R.id.color9);
        l10 = findViewById(R.id.color10);
        l11 = findViewById(R.id.color11);

        set_Default_Colors(null);

        // Each swatch listener reads its default_lN at click time, so later palette changes take
        // effect without registering the listener again.
        l1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                color = default_l1;
            }
        });

        l2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                color = default_l2;
            }
        });

        l3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                color = default_l3;
            }
        });

        l4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                color = default_l4;
            }
        });

        l5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                color = default_l5;
            }
        });

        l6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                color = default_l6;
            }
        });

        l7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                color = default_l7;
            }
        });

        l8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                color = default_l8;
            }
        });

        l9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                color = default_l9;
            }
        });

        l10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                color = default_l10;
            }
        });

        l11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                color = default_l11;
            }
        });


        imageView = findViewById(R.id.image);
        button = findViewById(R.id.button);
        button.setOnClickListener(this);
        matrix = new Matrix();
        imageMatrix = new Matrix();
        context = this;

        // Starting color before any swatch or seekbar pick; in c10 the shade dialog replaces it
        // with the first shade of its family.
        color = ResourcesCompat.getColor(getResources(), R.color.red_color_picker, null);

        colorPickerSeekBar = findViewById(R.id.bgColorPicker);
        colorPickerSeekBar.setOnColorSeekbarChangeListener(new ColorPickerSeekBar.OnColorSeekBarChangeListener() {
            @Override
            public void onColorChanged(SeekBar seekBar, int color, boolean fromUser) {
                // Only a drag by the user changes the fill color; updates made by code leave it
                // alone.
                if (fromUser) {
                    DrawingByNumber.this.color = color;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Each finished drag records the current color as a recent pick. With eleven
                // already stored, the oldest at index 0 is removed first, so the list stays at
                // eleven.
                if (Default_colors != null) {
                    if (Default_colors.size() < 11) {
                        Default_colors.add(color);
                    } else {
                        Default_colors.remove(0);
                        Default_colors.add(color);
                    }
                } else {
                    Default_colors.add(color);
                }
                // Swatches past the list's size keep their earlier colors.
                update_default_Colors(color);
            }
        });


        // Image location passed by the caller; Glide accepts a URL, file path or URI string here.
        String img = getIntent().getStringExtra("img");


        if (img != null) {
            // Loading into a CustomTarget as a Bitmap hands the decoded bitmap to set_ImageView
            // instead of letting Glide set the view directly.
            Glide.with(this)
                    .asBitmap()
                    .load(img)
                    .into(new CustomTarget<Bitmap>() {

                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                            set_ImageView(resource);

                            if ("c30".equals(questionSet.getSubtype())) {
                                // The pixel weight is based on the decoded bitmap's size; for
                                // example, a 200×100 image gives 20000. calculateScore also needs
                                // TOTAL_POINTS, which onCreate sets for c30.
                                TOTAL_PIXELS = resource.getWidth() * resource.getHeight();
                                calculateScore();
                            }

                            // The timer labels stay hidden until the duration dialog is confirmed;
                            // with a time of 0 no dialog appears and they stay hidden.
                            timer_Text.setVisibility(View.GONE);
                            text_sec.setVisibility(View.GONE);

                            if (questionSet.getTime() != 0) {
                                show_alertDialog();
                            }

                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });


        } else {
            // Without an image there is nothing to colour, so the activity backs out.
            Toast.makeText(getApplicationContext(), "Something Went wrong!!", Toast.LENGTH_SHORT).show();
            onBackPressed();
        }
    }

    /**
     * Copies Default_colors onto the first N swatches and their default_lN fields, where N is the
     * list's size; the final else covers eleven. Example: with three picks a, b, c, swatches l1 to
     * l3 show a, b, c and l4 to l11 keep their old colors. An empty list would fall into the else
     * branch, so it must be called only after an add.
     */
    private void update_default_Colors(int color) {
        if (Default_colors != null) {
            if (Default_colors.size() == 1) {
                l1.setColorFilter(Default_colors.get(0));
                default_l1 = Default_colors.get(0);

            } else if (Default_colors.size() == 2) {
                l1.setColorFilter(Default_colors.get(0));
                default_l1 = Default_colors.get(0);

                l2.setColorFilter(Default_colors.get(1));
                default_l2 = Default_colors.get(1);
            } else if (Default_colors.size() == 3) {
                l1.setColorFilter(Default_colors.get(0));
                default_l1 = Default_colors.get(0);

                l2.setColorFilter(Default_colors.get(1));
                default_l2 = Default_colors.get(1);

                l3.setColorFilter(Default_colors.get(2));
                default_l3 = Default_colors.get(2);
            } else if (Default_colors.size() == 4) {
                l1.setColorFilter(Default_colors.get(0));
                default_l1 = Default_colors.get(0);

                l2.setColorFilter(Default_colors.get(1));
                default_l2 = Default_colors.get(1);

                l3.setColorFilter(Default_colors.get(2));
                default_l3 = Default_colors.get(2);

                l4.setColorFilter(Default_colors.get(3));
                default_l4 = Default_colors.get(3);
            } else if (Default_colors.size() == 5) {
                l1.setColorFilter(Default_colors.get(0));
                default_l1 = Default_colors.get(0);

                l2.setColorFilter(Default_colors.get(1));
                default_l2 = Default_colors.get(1);

                l3.setColorFilter(Default_colors.get(2));
                default_l3 = Default_colors.get(2);

                l4.setColorFilter(Default_colors.get(3));
                default_l4 = Default_colors.get(3);

                l5.setColorFilter(Default_colors.get(4));
                default_l5 = Default_colors.get(4);
            } else if (Default_colors.size() == 6) {
                l1.setColorFilter(Default_colors.get(0));
                default_l1 = Default_colors.get(0);

                l2.setColorFilter(Default_colors.get(1));
                default_l2 = Default_colors.get(1);

                l3.setColorFilter(Default_colors.get(2));
                default_l3 = Default_colors.get(2);

                l4.setColorFilter(Default_colors.get(3));
                default_l4 = Default_colors.get(3);

                l5.setColorFilter(Default_colors.get(4));
                default_l5 = Default_colors.get(4);

                l6.setColorFilter(Default_colors.get(5));
                default_l6 = Default_colors.get(5);
            } else if (Default_colors.size() == 7) {
                l1.setColorFilter(Default_colors.get(0));
                default_l1 = Default_colors.get(0);

                l2.setColorFilter(Default_colors.get(1));
                default_l2 = Default_colors.get(1);

                l3.setColorFilter(Default_colors.get(2));
                default_l3 = Default_colors.get(2);

                l4.setColorFilter(Default_colors.get(3));
                default_l4 = Default_colors.get(3);

                l5.setColorFilter(Default_colors.get(4));
                default_l5 = Default_colors.get(4);

                l6.setColorFilter(Default_colors.get(5));
                default_l6 = Default_colors.get(5);

                l7.setColorFilter(Default_colors.get(6));
                default_l7 = Default_colors.get(6);
            } else if (Default_colors.size() == 8) {
                l1.setColorFilter(Default_colors.get(0));
                default_l1 = Default_colors.get(0);

                l2.setColorFilter(Default_colors.get(1));
                default_l2 = Default_colors.get(1);

                l3.setColorFilter(Default_colors.get(2));
                default_l3 = Default_colors.get(2);

                l4.setColorFilter(Default_colors.get(3));
                default_l4 = Default_colors.get(3);

                l5.setColorFilter(Default_colors.get(4));
                default_l5 = Default_colors.get(4);

                l6.setColorFilter(Default_colors.get(5));
                default_l6 = Default_colors.get(5);

                l7.setColorFilter(Default_colors.get(6));
                default_l7 = Default_colors.get(6);

                l8.setColorFilter(Default_colors.get(7));
                default_l8 = Default_colors.get(7);
            } else if (Default_colors.size() == 9) {
                l1.setColorFilter(Default_colors.get(0));
                default_l1 = Default_colors.get(0);

                l2.setColorFilter(Default_colors.get(1));
                default_l2 = Default_colors.get(1);

                l3.setColorFilter(Default_colors.get(2));
                default_l3 = Default_colors.get(2);

                l4.setColorFilter(Default_colors.get(3));
                default_l4 = Default_colors.get(3);

                l5.setColorFilter(Default_colors.get(4));
                default_l5 = Default_colors.get(4);

                l6.setColorFilter(Default_colors.get(5));
                default_l6 = Default_colors.get(5);

                l7.setColorFilter(Default_colors.get(6));
                default_l7 = Default_colors.get(6);

                l8.setColorFilter(Default_colors.get(7));
                default_l8 = Default_colors.get(7);

                l9.setColorFilter(Default_colors.get(8));
                default_l9 = Default_colors.get(8);
            } else if (Default_colors.size() == 10) {
                l1.setColorFilter(Default_colors.get(0));
                default_l1 = Default_colors.get(0);

                l2.setColorFilter(Default_colors.get(1));
                default_l2 = Default_colors.get(1);

                l3.setColorFilter(Default_colors.get(2));
                default_l3 = Default_colors.get(2);

                l4.setColorFilter(Default_colors.get(3));
                default_l4 = Default_colors.get(3);

                l5.setColorFilter(Default_colors.get(4));
                default_l5 = Default_colors.get(4);

                l6.setColorFilter(Default_colors.get(5));
                default_l6 = Default_colors.get(5);

                l7.setColorFilter(Default_colors.get(6));
                default_l7 = Default_colors.get(6);

                l8.setColorFilter(Default_colors.get(7));
                default_l8 = Default_colors.get(7);

                l9.setColorFilter(Default_colors.get(8));
                default_l9 = Default_colors.get(8);

                l10.setColorFilter(Default_colors.get(9));
                default_l10 = Default_colors.get(9);
            } else {
                l1.setColorFilter(Default_colors.get(0));
                default_l1 = Default_colors.get(0);

                l2.setColorFilter(Default_colors.get(1));
                default_l2 = Default_colors.get(1);

                l3.setColorFilter(Default_colors.get(2));
                default_l3 = Default_colors.get(2);

                l4.setColorFilter(Default_colors.get(3));
                default_l4 = Default_colors.get(3);

                l5.setColorFilter(Default_colors.get(4));
                default_l5 = Default_colors.get(4);

                l6.setColorFilter(Default_colors.get(5));
                default_l6 = Default_colors.get(5);

                l7.setColorFilter(Default_colors.get(6));
                default_l7 = Default_colors.get(6);

                l8.setColorFilter(Default_colors.get(7));
                default_l8 = Default_colors.get(7);

                l9.setColorFilter(Default_colors.get(8));
                default_l9 = Default_colors.get(8);

                l10.setColorFilter(Default_colors.get(9));
                default_l10 = Default_colors.get(9);

                l11.setColorFilter(Default_colors.get(10));
                default_l11 = Default_colors.get(10);
            }
        }
    }

    /**
     * A non-null list must hold at least eleven colors, used in order; null brings back the
     * built-in palette from color resources. The values are copied into fields, so clearing the
     * list later leaves the swatch colors as they are.
     */
    private void set_Default_Colors(List<Integer> list) {
        if (list != null) {
            default_l1 = list.get(0);
            default_l2 = list.get(1);
            default_l3 = list.get(2);
            default_l4 = list.get(3);
            default_l5 = list.get(4);
            default_l6 = list.get(5);
            default_l7 = list.get(6);
            default_l8 = list.get(7);
            default_l9 = list.get(8);
            default_l10 = list.get(9);
            default_l11 = list.get(10);
        } else {
            default_l1 = getResources().getColor(R.color.no_pink);
            default_l2 = getResources().getColor(R.color.no_red);
            default_l3 = getResources().getColor(R.color.no_brown);
            default_l4 = getResources().getColor(R.color.no_purple);
            default_l5 = getResources().getColor(R.color.no_yellow);
            default_l6 = getResources().getColor(R.color.no_dark_green);
            default_l7 = getResources().getColor(R.color.no_light_green);
            default_l8 = getResources().getColor(R.color.no_light_blue);
            default_l9 = getResources().getColor(R.color.no_dark_blue);
            default_l10 = getResources().getColor(R.color.no_grey);
            default_l11 = getResources().getColor(R.color.Orange);
        }
    }


    private void show_alertDialog() {
        // Minutes here are time / 60 with no hour wrap, unlike convert_sec_to_min: 3725 seconds
        // reads 62:05 in this dialog but 02:05 on the timer label.
        long minutes = questionSet.getTime() / 60;
        long seconds = questionSet.getTime() % 60;
        String sec = String.format("%02d:%02d", minutes, seconds);

        AlertDialog alertDialog = new AlertDialog.Builder(DrawingByNumber.this).setTitle("")
                .setMessage("Duration of this shots is " + sec + "(MM:SS). Time starts when you tap on the canvas")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Confirming shows the timer labels that onResourceReady hid; the
                        // countdown itself waits for the first click on the image.
                        timer_Text.setVisibility(View.VISIBLE);
                        text_sec.setVisibility(View.VISIBLE);

                        dialog.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert).create();

        alertDialog.show();

        // getButton returns the button only after show(), so the styling has to come after it.
        Button okButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        okButton.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        okButton.setTextColor(getResources().getColor(R.color.white));

        // Weight 1 with MATCH_PARENT stretches the one button across the dialog's button bar; the
        // cast expects that bar to lay out with LinearLayout parameters.
        LinearLayout.LayoutParams positiveButtonLL = (LinearLayout.LayoutParams) okButton.getLayoutParams();
        positiveButtonLL.weight = 1;
        positiveButtonLL.width = ViewGroup.LayoutParams.MATCH_PARENT;

    }

    /**
     * Shows the loaded bitmap, allows zoom up to 10x, and installs two listeners: a click that
     * starts the countdown once, and a tap handler that starts fills.
     */
    private void set_ImageView(@NonNull Bitmap resource) {
        imageView.setImageBitmap(resource);
        imageView.setMaximumScale(10);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs only once, because start becomes false. A question time of 0 or less hides
                // the labels and leaves timer_starts true for good, so filling is never cut off.
                if (start) {
                    if (questionSet.getTime() > 0) {
                        Toast.makeText(getApplicationContext(), "Time starts now", Toast.LENGTH_SHORT).show();
                        setup_timer();
                    } else {
                        text_sec.setVisibility(View.GONE);
                        timer_Text.setVisibility(View.GONE);
                    }
                    start = false;
                    timer_starts = true;
                }
            }
        });

        imageView.setOnViewTapListener(new OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                // Fills run only while timer_starts is true; after the countdown ends, every tap
                // just shows Times Up.
                if (timer_starts) {
                    // Captures the current zoom and pan into matrix so onPostExecute can restore
                    // them after swapping in the filled bitmap.
                    imageView.getAttacher().getSuppMatrix(matrix);
                    imageMatrix = imageView.getImageMatrix();
                    float[] f = new float[9];
                    imageMatrix.getValues(f);
                    // Extract the scale values using the constants (if aspect ratio maintained, scaleX == scaleY)
                    final float scaleX = f[Matrix.MSCALE_X];
                    final float scaleY = f[Matrix.MSCALE_Y];
                    final float transX = f[Matrix.MTRANS_X];
                    final float transY = f[Matrix.MTRANS_Y];
                    // Map the tapped view position to bitmap coordinates
                    float xx = (x - transX) / scaleX;
                    float yy = (y - transY) / scaleY;
                    // Example: with scale 2.0 and x translation 40, a tap at x = 140 gives (140 −
                    // 40) / 2 = 50. The int cast truncates toward zero, so a value such as −0.5
                    // becomes 0 and passes the bounds check.
                    b_x = (int) xx;
                    b_y = (int) yy;
                    // After setImageBitmap the drawable is a BitmapDrawable, so this cast holds
                    // for images set by this class.
                    Bitmap shown = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                    // Taps outside the bitmap, for example in the margins around a fitted image,
                    // do nothing.
                    if (b_x < shown.getWidth() && b_x >= 0 && b_y < shown.getHeight() && b_y >= 0) {
                        // A tap during a running fill is dropped, not queued.
                        if (!bucketOperation.isLocked()) {
                            // The fill works on a mutable ARGB_8888 copy, so the bitmap on screen
                            // stays as it is until onPostExecute swaps it.
                            bitmap = shown.copy(Bitmap.Config.ARGB_8888, true);
                            bucketOperation = new BucketOperation();
                            bucketOperation.execute(bitmap);
                        }
                    }

                } else {
                    Toast.makeText(getApplicationContext(), "Times Up", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Completes a save that onFinish put off because the countdown ended while the activity
        // was not started; the flag is cleared first so the save runs only once.
        if (finish_pending) {
            finish_pending = false;
            if (checkPermissions()) {
                open_upload();
            }
        }
    }

    @Override
    protected void onPause() {
        // cancel(true) asks the fill to stop and sends the task to onCancelled, which releases the
        // lock; a fill cut short here is lost, and the tap has to be repeated.
        if (bucketOperation != null) {
            bucketOperation.cancel(true);
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (bucketOperation != null) {
            bucketOperation.cancel(true);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (bucketOperation != null) {
            bucketOperation.cancel(true);
        }
        // Stopping the countdown keeps onFinish from running after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Modal picker for c10 with twelve family images, each loading an eleven-shade family from
     * get_colors, and eleven previews of the current family. It cannot be cancelled, so it closes
     * only through the start button, and family 0 is applied before any click.
     */
    private void show_Dialog() {
        View view = View.inflate(DrawingByNumber.this, R.layout.select_img, null);
        AlertDialog dialog = new AlertDialog.Builder(DrawingByNumber.this).setView(view).setCancelable(false).show();
        // The width is 800 raw pixels, not scaled for density.
        dialog.getWindow().setLayout(800, ViewGroup.LayoutParams.WRAP_CONTENT);
        CircleImageView img_1, img_2, img_3, img_4, img_5, img_6, img_7, img_8, img_9, img_10, img_11, img_12, shade_1, shade_2, shade_3, shade_4, shade_5, shade_6, shade_7, shade_8, shade_9, shade_10, shade_11;
        TextView button_Start;

        img_1 = view.findViewById(R.id.img_1);
        img_2 = view.findViewById(R.id.img_2);
        img_3 = view.findViewById(R.id.img_3);
        img_4 = view.findViewById(R.id.img_4);
        img_5 = view.findViewById(R.id.img_5);
        img_6 = view.findViewById(R.id.img_6);
        img_7 = view.findViewById(R.id.img_7);
        img_8 = view.findViewById(R.id.img_8);
        img_9 = view.findViewById(R.id.img_9);
        img_10 = view.findViewById(R.id.img_10);
        img_11 = view.findViewById(R.id.img_11);
        img_12 = view.findViewById(R.id.img_12);

        shade_1 = view.findViewById(R.id.shade_1);
        shade_2 = view.findViewById(R.id.shade_2);
        shade_3 = view.findViewById(R.id.shade_3);
        shade_4 = view.findViewById(R.id.shade_4);
        shade_5 = view.findViewById(R.id.shade_5);
        shade_6 = view.findViewById(R.id.shade_6);
        shade_7 = view.findViewById(R.id.shade_7);
        shade_8 = view.findViewById(R.id.shade_8);
        shade_9 = view.findViewById(R.id.shade_9);
        shade_10 = view.findViewById(R.id.shade_10);
        shade_11 = view.findViewById(R.id.shade_11);

        button_Start = view.findViewById(R.id.start);

        // A one-element array lets the anonymous listeners swap in a new family list, which they
        // could not do with a plain captured local.
        final List<Integer>[] col = new List[]{get_colors(0)};

        shade_1.setColorFilter(col[0].get(0));
        shade_2.setColorFilter(col[0].get(1));
        shade_3.setColorFilter(col[0].get(2));
        shade_4.setColorFilter(col[0].get(3));
        shade_5.setColorFilter(col[0].get(4));
        shade_6.setColorFilter(col[0].get(5));
        shade_7.setColorFilter(col[0].get(6));
        shade_8.setColorFilter(col[0].get(7));
        shade_9.setColorFilter(col[0].get(8));
        shade_10.setColorFilter(col[0].get(9));
        shade_11.setColorFilter(col[0].get(10));

        // Family 0 is applied at once, so the swatches, defaults and color are valid even if start
        // is pressed straight away.
        color = col[0].get(0);
        set_Default_Colors(col[0]);
        set_Palete_Color(col[0]);

        button_Start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Applies the chosen family and its first shade as the fill color once more before
                // closing.
                set_Default_Colors(col[0]);
                color = col[0].get(0);
                dialog.dismiss();
            }
        });

        img_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the old list does no harm because set_Default_Colors already copied its
                // values into the default_lN fields.
                col[0].clear();
                // img_1 to img_12 load families 0 to 11, in that order.
                col[0] = get_colors(0);
                set_Palete_Color(col[0]);
                set_Default_Colors(col[0]);
                color = col[0].get(0);

                shade_1.setColorFilter(col[0].get(0));
                shade_2.setColorFilter(col[0].get(1));
                shade_3.setColorFilter(col[0].get(2));
                shade_4.setColorFilter(col[0].get(3));
                shade_5.setColorFilter(col[0].get(4));
                shade_6.setColorFilter(col[0].get(5));
                shade_7.setColorFilter(col[0].get(6));
                shade_8.setColorFilter(col[0].get(7));
                shade_9.setColorFilter(col[0].get(8));
                shade_10.setColorFilter(col[0].get(9));
                shade_11.setColorFilter(col[0].get(10));
            }
        });
        img_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                col[0].clear();
                col[0] = get_colors(1);
                set_Palete_Color(col[0]);
                set_Default_Colors(col[0]);
                color = col[0].get(0);

                shade_1.setColorFilter(col[0].get(0));
                shade_2.setColorFilter(col[0].get(1));
                shade_3.setColorFilter(col[0].get(2));
                shade_4.setColorFilter(col[0].get(3));
                shade_5.setColorFilter(col[0].get(4));
                shade_6.setColorFilter(col[0].get(5));
                shade_7.setColorFilter(col[0].get(6));
                shade_8.setColorFilter(col[0].get(7));
                shade_9.setColorFilter(col[0].get(8));
                shade_10.setColorFilter(col[0].get(9));
                shade_11.setColorFilter(col[0].get(10));
            }
        });
        img_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                col[0].clear();
                col[0] = get_colors(2);
                set_Palete_Color(col[0]);
                set_Default_Colors(col[0]);
                color = col[0].get(0);

                shade_1.setColorFilter(col[0].get(0));
                shade_2.setColorFilter(col[0].get(1));
                shade_3.setColorFilter(col[0].get(2));
                shade_4.setColorFilter(col[0].get(3));
                shade_5.setColorFilter(col[0].get(4));
                shade_6.setColorFilter(col[0].get(5));
                shade_7.setColorFilter(col[0].get(6));
                shade_8.setColorFilter(col[0].get(7));
                shade_9.setColorFilter(col[0].get(8));
                shade_10.setColorFilter(col[0].get(9));
                shade_11.setColorFilter(col[0].get(10));
            }
        });
        img_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                col[0].clear();
                col[0] = get_colors(3);
                set_Palete_Color(col[0]);
                set_Default_Colors(col[0]);
                color = col[0].get(0);

                shade_1.setColorFilter(col[0].get(0));
                shade_2.setColorFilter(col[0].get(1));
                shade_3.setColorFilter(col[0].get(2));
                shade_4.setColorFilter(col[0].get(3));
                shade_5.setColorFilter(col[0].get(4));
                shade_6.setColorFilter(col[0].get(5));
                shade_7.setColorFilter(col[0].get(6));
                shade_8.setColorFilter(col[0].get(7));
                shade_9.setColorFilter(col[0].get(8));
                shade_10.setColorFilter(col[0].get(9));
                shade_11.setColorFilter(col[0].get(10));
            }
        });
        img_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                col[0].clear();
                col[0] = get_colors(4);
                set_Palete_Color(col[0]);
                set_Default_Colors(col[0]);
                color = col[0].get(0);

                shade_1.setColorFilter(col[0].get(0));
                shade_2.setColorFilter(col[0].get(1));
                shade_3.setColorFilter(col[0].get(2));
                shade_4.setColorFilter(col[0].get(3));
                shade_5.setColorFilter(col[0].get(4));
                shade_6.setColorFilter(col[0].get(5));
                shade_7.setColorFilter(col[0].get(6));
                shade_8.setColorFilter(col[0].get(7));
                shade_9.setColorFilter(col[0].get(8));
                shade_10.setColorFilter(col[0].get(9));
                shade_11.setColorFilter(col[0].get(10));
            }
        });
        img_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                col[0].clear();
                col[0] = get_colors(5);
                set_Palete_Color(col[0]);
                set_Default_Colors(col[0]);
                color = col[0].get(0);

                shade_1.setColorFilter(col[0].get(0));
                shade_2.setColorFilter(col[0].get(1));
                shade_3.setColorFilter(col[0].get(2));
                shade_4.setColorFilter(col[0].get(3));
                shade_5.setColorFilter(col[0].get(4));
                shade_6.setColorFilter(col[0].get(5));
                shade_7.setColorFilter(col[0].get(6));
                shade_8.setColorFilter(col[0].get(7));
                shade_9.setColorFilter(col[0].get(8));
                shade_10.setColorFilter(col[0].get(9));
                shade_11.setColorFilter(col[0].get(10));
            }
        });
        img_7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                col[0].clear();
                col[0] = get_colors(6);
                set_Palete_Color(col[0]);
                set_Default_Colors(col[0]);
                color = col[0].get(0);

                shade_1.setColorFilter(col[0].get(0));
                shade_2.setColorFilter(col[0].get(1));
                shade_3.setColorFilter(col[0].get(2));
                shade_4.setColorFilter(col[0].get(3));
                shade_5.setColorFilter(col[0].get(4));
                shade_6.setColorFilter(col[0].get(5));
                shade_7.setColorFilter(col[0].get(6));
                shade_8.setColorFilter(col[0].get(7));
                shade_9.setColorFilter(col[0].get(8));
                shade_10.setColorFilter(col[0].get(9));
                shade_11.setColorFilter(col[0].get(10));
            }
        });
        img_8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                col[0].clear();
                col[0] = get_colors(7);
                set_Palete_Color(col[0]);
                set_Default_Colors(col[0]);
                color = col[0].get(0);

                shade_1.setColorFilter(col[0].get(0));
                shade_2.setColorFilter(col[0].get(1));
                shade_3.setColorFilter(col[0].get(2));
                shade_4.setColorFilter(col[0].get(3));
                shade_5.setColorFilter(col[0].get(4));
                shade_6.setColorFilter(col[0].get(5));
                shade_7.setColorFilter(col[0].get(6));
                shade_8.setColorFilter(col[0].get(7));
                shade_9.setColorFilter(col[0].get(8));
                shade_10.setColorFilter(col[0].get(9));
                shade_11.setColorFilter(col[0].get(10));
            }
        });
        img_9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                col[0].clear();
                col[0] = get_colors(8);
                set_Palete_Color(col[0]);
                set_Default_Colors(col[0]);
                color = col[0].get(0);

                shade_1.setColorFilter(col[0].get(0));
                shade_2.setColorFilter(col[0].get(1));
                shade_3.setColorFilter(col[0].get(2));
                shade_4.setColorFilter(col[0].get(3));
                shade_5.setColorFilter(col[0].get(4));
                shade_6.setColorFilter(col[0].get(5));
                shade_7.setColorFilter(col[0].get(6));
                shade_8.setColorFilter(col[0].get(7));
                shade_9.setColorFilter(col[0].get(8));
                shade_10.setColorFilter(col[0].get(9));
                shade_11.setColorFilter(col[0].get(10));
            }
        });
        img_10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                col[0].clear();
                col[0] = get_colors(9);
                set_Palete_Color(col[0]);
                set_Default_Colors(col[0]);
                color = col[0].get(0);

                shade_1.setColorFilter(col[0].get(0));
                shade_2.setColorFilter(col[0].get(1));
                shade_3.setColorFilter(col[0].get(2));
                shade_4.setColorFilter(col[0].get(3));
                shade_5.setColorFilter(col[0].get(4));
                shade_6.setColorFilter(col[0].get(5));
                shade_7.setColorFilter(col[0].get(6));
                shade_8.setColorFilter(col[0].get(7));
                shade_9.setColorFilter(col[0].get(8));
                shade_10.setColorFilter(col[0].get(9));
                shade_11.setColorFilter(col[0].get(10));
            }
        });
        img_11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                col[0].clear();
                col[0] = get_colors(10);
                set_Palete_Color(col[0]);
                set_Default_Colors(col[0]);
                color = col[0].get(0);

                shade_1.setColorFilter(col[0].get(0));
                shade_2.setColorFilter(col[0].get(1));
                shade_3.setColorFilter(col[0].get(2));
                shade_4.setColorFilter(col[0].get(3));
                shade_5.setColorFilter(col[0].get(4));
                shade_6.setColorFilter(col[0].get(5));
                shade_7.setColorFilter(col[0].get(6));
                shade_8.setColorFilter(col[0].get(7));
                shade_9.setColorFilter(col[0].get(8));
                shade_10.setColorFilter(col[0].get(9));
                shade_11.setColorFilter(col[0].get(10));
            }
        });

        img_12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                col[0].clear();
                col[0] = get_colors(11);
                set_Palete_Color(col[0]);
                set_Default_Colors(col[0]);
                color = col[0].get(0);

                shade_1.setColorFilter(col[0].get(0));
                shade_2.setColorFilter(col[0].get(1));
                shade_3.setColorFilter(col[0].get(2));
                shade_4.setColorFilter(col[0].get(3));
                shade_5.setColorFilter(col[0].get(4));
                shade_6.setColorFilter(col[0].get(5));
                shade_7.setColorFilter(col[0].get(6));
                shade_8.setColorFilter(col[0].get(7));
                shade_9.setColorFilter(col[0].get(8));
                shade_10.setColorFilter(col[0].get(9));
                shade_11.setColorFilter(col[0].get(10));
            }
        });
    }

    /**
     * Builds a new eleven-color list for family 0 to 11 from color resources. Any other index
     * returns an empty list, which every caller here would then index up to position 10, so only 0
     * to 11 may be passed.
     */
    private List<Integer> get_colors(int i) {
        List<Integer> colour = new ArrayList<>();

        if (i == 0) {
            colour.clear();
            colour.add(getResources().getColor(R.color.dark_pink));
            colour.add(getResources().getColor(R.color.dark_pink1));
            colour.add(getResources().getColor(R.color.dark_pink2));
            colour.add(getResources().getColor(R.color.dark_pink3));
            colour.add(getResources().getColor(R.color.dark_pink4));
            colour.add(getResources().getColor(R.color.dark_pink5));
            colour.add(getResources().getColor(R.color.dark_pink6));
            colour.add(getResources().getColor(R.color.dark_pink7));
            colour.add(getResources().getColor(R.color.dark_pink8));
            colour.add(getResources().getColor(R.color.dark_pink9));
            colour.add(getResources().getColor(R.color.dark_pink10));
        } else if (i == 1) {
            colour.clear();

            colour.add(getResources().getColor(R.color.dark_red));
            colour.add(getResources().getColor(R.color.dark_red1));
            colour.add(getResources().getColor(R.color.dark_red2));
            colour.add(getResources().getColor(R.color.dark_red3));
            colour.add(getResources().getColor(R.color.dark_red4));
            colour.add(getResources().getColor(R.color.dark_red5));
            colour.add(getResources().getColor(R.color.dark_red6));
            colour.add(getResources().getColor(R.color.dark_red7));
            colour.add(getResources().getColor(R.color.dark_red8));
            colour.add(getResources().getColor(R.color.dark_red9));
            colour.add(getResources().getColor(R.color.dark_red10));
        } else if (i == 2) {
            colour.clear();
            colour.add(getResources().getColor(R.color.dark_yellow));
            colour.add(getResources().getColor(R.color.dark_yellow1));
            colour.add(getResources().getColor(R.color.dark_yellow2));
            colour.add(getResources().getColor(R.color.dark_yellow3));
            colour.add(getResources().getColor(R.color.dark_yellow4));
            colour.add(getResources().getColor(R.color.dark_yellow5));
            colour.add(getResources().getColor(R.color.dark_yellow6));
            colour.add(getResources().getColor(R.color.dark_yellow7));
            colour.add(getResources().getColor(R.color.dark_yellow8));
            colour.add(getResources().getColor(R.color.dark_yellow9));
            colour.add(getResources().getColor(R.color.dark_yellow10));
        } else if (i == 3) {
            colour.clear();
            colour.add(getResources().getColor(R.color.dark_brown));
            colour.add(getResources().getColor(R.color.dark_brown1));
            colour.add(getResources().getColor(R.color.dark_brown2));
            colour.add(getResources().getColor(R.color.dark_brown3));
            colour.add(getResources().getColor(R.color.dark_brown4));
            colour.add(getResources().getColor(R.color.dark_brown5));
            colour.add(getResources().getColor(R.color.dark_brown6));
            colour.add(getResources().getColor(R.color.dark_brown7));
            colour.add(getResources().getColor(R.color.dark_brown8));
            colour.add(getResources().getColor(R.color.dark_brown9));
            colour.add(getResources().getColor(R.color.dark_brown10));
        } else if (i == 4) {
            colour.clear();
            colour.add(getResources().getColor(R.color.dark_sky));
            colour.add(getResources().getColor(R.color.dark_sky1));
            colour.add(getResources().getColor(R.color.dark_sky2));
            colour.add(getResources().getColor(R.color.dark_sky3));
            colour.add(getResources().getColor(R.color.dark_sky4));
            colour.add(getResources().getColor(R.color.dark_sky5));
            colour.add(getResources().getColor(R.color.dark_sky6));
            colour.add(getResources().getColor(R.color.dark_sky7));
            colour.add(getResources().getColor(R.color.dark_sky8));
            colour.add(getResources().getColor(R.color.dark_sky9));
            colour.add(getResources().getColor(R.color.dark_sky10));
        } else if (i == 5) {
            colour.clear();
            colour.add(getResources().getColor(R.color.dark_blue));
            colour.add(getResources().getColor(R.color.dark_blue1));
            colour.add(getResources().getColor(R.color.dark_blue2));
            colour.add(getResources().getColor(R.color.dark_blue3));
            colour.add(getResources().getColor(R.color.dark_blue4));
            colour.add(getResources().getColor(R.color.dark_blue5));
            colour.add(getResources().getColor(R.color.dark_blue6));
            colour.add(getResources().getColor(R.color.dark_blue7));
            colour.add(getResources().getColor(R.color.dark_blue8));
            colour.add(getResources().getColor(R.color.dark_blue9));
            colour.add(getResources().getColor(R.color.dark_blue10));
        } else if (i == 6) {
            colour.clear();
            colour.add(getResources().getColor(R.color.dark_green));
            colour.add(getResources().getColor(R.color.dark_green1));
            colour.add(getResources().getColor(R.color.dark_green2));
            colour.add(getResources().getColor(R.color.dark_green3));
            colour.add(getResources().getColor(R.color.dark_green4));
            colour.add(getResources().getColor(R.color.dark_green5));
            colour.add(getResources().getColor(R.color.dark_green6));
            colour.add(getResources().getColor(R.color.dark_green7));
            colour.add(getResources().getColor(R.color.dark_green8));
            colour.add(getResources().getColor(R.color.dark_green9));
            colour.add(getResources().getColor(R.color.dark_green10));
        } else if (i == 7) {
            colour.clear();
            colour.add(getResources().getColor(R.color.light_green));
            colour.add(getResources().getColor(R.color.light_green1));
            colour.add(getResources().getColor(R.color.light_green2));
            colour.add(getResources().getColor(R.color.light_green3));
            colour.add(getResources().getColor(R.color.light_green4));
            colour.add(getResources().getColor(R.color.light_green5));
            colour.add(getResources().getColor(R.color.light_green6));
            colour.add(getResources().getColor(R.color.light_green7));
            colour.add(getResources().getColor(R.color.light_green8));
            colour.add(getResources().getColor(R.color.light_green9));
            colour.add(getResources().getColor(R.color.light_green10));
        } else if (i == 8) {
            colour.clear();
            colour.add(getResources().getColor(R.color.dark_face));
            colour.add(getResources().getColor(R.color.dark_face1));
            colour.add(getResources().getColor(R.color.dark_face2));
            colour.add(getResources().getColor(R.color.dark_face3));
            colour.add(getResources().getColor(R.color.dark_face4));
            colour.add(getResources().getColor(R.color.dark_face5));
            colour.add(getResources().getColor(R.color.dark_face6));
            colour.add(getResources().getColor(R.color.dark_face7));
            colour.add(getResources().getColor(R.color.dark_face8));
            colour.add(getResources().getColor(R.color.dark_face9));
            colour.add(getResources().getColor(R.color.dark_face10));
        } else if (i == 9) {
            colour.clear();
            colour.add(getResources().getColor(R.color.light_cyan));
            colour.add(getResources().getColor(R.color.light_cyan1));
            colour.add(getResources().getColor(R.color.light_cyan2));
            colour.add(getResources().getColor(R.color.light_cyan3));
            colour.add(getResources().getColor(R.color.light_cyan4));
            colour.add(getResources().getColor(R.color.light_cyan5));
            colour.add(getResources().getColor(R.color.light_cyan6));
            colour.add(getResources().getColor(R.color.light_cyan7));
            colour.add(getResources().getColor(R.color.light_cyan8));
            colour.add(getResources().getColor(R.color.light_cyan9));
            colour.add(getResources().getColor(R.color.light_cyan10));
        } else if (i == 10) {
            colour.clear();
            colour.add(getResources().getColor(R.color.face));
            colour.add(getResources().getColor(R.color.face1));
            colour.add(getResources().getColor(R.color.face2));
            colour.add(getResources().getColor(R.color.face3));
            colour.add(getResources().getColor(R.color.face4));
            colour.add(getResources().getColor(R.color.face5));
            colour.add(getResources().getColor(R.color.face6));
            colour.add(getResources().getColor(R.color.face7));
            colour.add(getResources().getColor(R.color.face8));
            colour.add(getResources().getColor(R.color.face9));
            colour.add(getResources().getColor(R.color.face10));
        } else if (i == 11) {
            colour.clear();
            colour.add(getResources().getColor(R.color.light_yellow));
            colour.add(getResources().getColor(R.color.light_yellow1));
            colour.add(getResources().getColor(R.color.light_yellow2));
            colour.add(getResources().getColor(R.color.light_yellow3));
            colour.add(getResources().getColor(R.color.light_yellow4));
            colour.add(getResources().getColor(R.color.light_yellow5));
            colour.add(getResources().getColor(R.color.light_yellow6));
            colour.add(getResources().getColor(R.color.light_yellow7));
            colour.add(getResources().getColor(R.color.light_yellow8));
            colour.add(getResources().getColor(R.color.light_yellow9));
            colour.add(getResources().getColor(R.color.light_yellow10));
        }
        return colour;
    }

    /**
     * Only tints the swatch views. The color a swatch applies comes from default_lN, so callers
     * pair this with set_Default_Colors, and the list needs at least eleven entries.
     */
    private void set_Palete_Color(List<Integer> list) {
        l1.setColorFilter(list.get(0));
        l2.setColorFilter(list.get(1));
        l3.setColorFilter(list.get(2));
        l4.setColorFilter(list.get(3));
        l5.setColorFilter(list.get(4));
        l6.setColorFilter(list.get(5));
        l7.setColorFilter(list.get(6));
        l8.setColorFilter(list.get(7));
        l9.setColorFilter(list.get(8));
        l10.setColorFilter(list.get(9));
        l11.setColorFilter(list.get(10));
    }

    // 70% of the points are earned by filled pixels, 30% by distinct colors used
    private void calculateScore()
    {
        // Example: TOTAL_POINTS 100 on a 200×100 image gives X_PIXEL = 70 / 20000 = 0.0035 per
        // pixel and X_COL = 30 / 1200 = 0.025. Each color bonus of X_COL × 100 is then 2.5 points,
        // and twelve colors make up the full 30.
        NUM_COLORS = 12;
        X_PIXEL = (TOTAL_POINTS * 0.7) / TOTAL_PIXELS;
        X_COL = (TOTAL_POINTS * 0.3) / (NUM_COLORS * 100);

    }

    /**
     * Adds one scored fill to this color's count, adds X_PIXEL per pixel, and adds the X_COL × 100
     * bonus only when the count has just become 1. With the weights above, a first 4000-pixel blue
     * fill adds 14 + 2.5 = 16.5 (shown as 16), and a second blue fill of 1000 pixels adds only
     * 3.5.
     */
    private void addToScore(int color, int size) {
        if (color_map.containsKey(String.valueOf(color))) {
            final int color_counted_till_now = color_map.get(String.valueOf(color)) + 1;
            color_map.put(String.valueOf(color), color_counted_till_now);
        } else {
            color_map.put(String.valueOf(color), 1);
        }

        double score_pixels = X_PIXEL * size;
        double score_color = 0;
        if (color_map.get(String.valueOf(color)) == 1) {
            score_color = X_COL * 100;
        }
        double total = score_pixels + score_color;
        USER_SCORE = USER_SCORE + total;
        scoreText.setText(String.valueOf((int) USER_SCORE));
    }

    /**
     * The reverse of addToScore: lowers the count, subtracts X_PIXEL per pixel, and takes the
     * color bonus back when the count reaches 0. The key must already be in color_map, since get
     * would return null and unboxing it would throw; each caller checks containsKey first.
     * Example: blue at count 1 losing 1000 pixels drops 3.5 + 2.5 = 6.
     */
    private void removeFromScore(int col, int size) {
        final int color_counted_till_now = color_map.get(String.valueOf(col)) - 1;
        color_map.put(String.valueOf(col), color_counted_till_now);

        double score_pixels = X_PIXEL * size;

        double score_color = 0;
        if (color_counted_till_now == 0) {
            score_color = X_COL * 100;
        }
        double total = score_pixels + score_color;
        USER_SCORE = USER_SCORE - total;
        scoreText.setText(String.valueOf((int) USER_SCORE));
    }

    /**
     * Pops the newest fill, reverses its c30 scoring, writes each recorded pixel's previous color
     * back into colorFill.arrPixels, rebuilds the shown bitmap from that array, and pushes the
     * entry onto the redo stack. Does nothing when the undo stack is empty.
     */
    private void undoChange() {
        if (!colorFill.undoPixelStack.isEmpty()) {
            undo_item = colorFill.undoPixelStack.pop();
            col = undo_item.getColorPrev();

            if ("c30".equals(questionSet.getSubtype())) {
                for (Map.Entry<String, Integer> entry : color_map.entrySet()) {
                    int key = Integer.parseInt(entry.getKey());
                    double colorDiff = ColorUtil.getColorDifference(col, key);
                    if (colorDiff < 5.0) {
                        col = key;
                        break;
                    }
                }

                int color_new = undo_item.getColorNew();

                for (Map.Entry<String, Integer> entry : color_map.entrySet()) {
                    int key = Integer.parseInt(entry.getKey());
                    double colorDiff = ColorUtil.getColorDifference(color_new, key);
                    if (colorDiff < 5.0) {
                        color_new = key;
                        break;
                    }
                }
                // Undo reverses the fill's scoring: pixels and, if needed, the color bonus come
                // off the new color, then go back to the previous color. removeFromScore unboxes
                // the stored count, so it runs only when color_new is a key of color_map.
                if (color_map.containsKey(String.valueOf(color_new))) {
                    removeFromScore(color_new, undo_item.getUndoPixels().size());
                }
                // The previous color gets pixels back only if it is a known key; addToScore then
                // also returns its bonus when its count goes back to 1. A previous color that was
                // never scored adds nothing.
                if (color_map.containsKey(String.valueOf(col))) {
                    addToScore(col, undo_item.getUndoPixels().size());
                }
            }

            // getUndoPixel is a flat index into arrPixels, in rows of bitmap width, as the
            // setPixels call below reads the array.
            for (UndoPixel undoPixel : undo_item.getUndoPixels()) {
                colorFill.arrPixels[undoPixel.getUndoPixel()] = undoPixel.getColorPrev();
            }
            // Zoom is captured before the image swap and restored after it, as in onPostExecute.
            imageView.getAttacher().getSuppMatrix(matrix);
            bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            width = bitmap.getWidth();
            height = bitmap.getHeight();
            // The whole bitmap is overwritten from arrPixels, so the array must hold width ×
            // height entries matching the shown bitmap.
            bitmap.setPixels(colorFill.arrPixels, 0, width, 0, 0, width, height);
            // When the redo stack already holds ten items, the one at index 0 is removed first, so
            // this push leaves it at ten.
            if (colorFill.redoPixelStack.size() == 10) {
                colorFill.redoPixelStack.remove(0);
            }
            colorFill.redoPixelStack.push(undo_item);//add this undo point to the redo pixel stack
            imageView.setImageBitmap(bitmap);
            imageView.getAttacher().setDisplayMatrix(matrix);
        }
    }

    /**
     * Applies a popped redo entry again: the previous color loses the pixels, the new color gains
     * them, every recorded pixel is painted with the entry's new color, the bitmap is rebuilt from
     * arrPixels, and the entry goes back on the undo stack. Does nothing when the redo stack is
     * empty.
     */
    private void redoChange() {
        if (!colorFill.redoPixelStack.isEmpty()) {
            redo_item = colorFill.redoPixelStack.pop();

            col = redo_item.getColorPrev();
            // color_new keeps the raw recorded color for painting, while color_new_score below is
            // snapped to a color_map key and used only for scoring.
            int color_new = redo_item.getColorNew();

            if ("c30".equals(questionSet.getSubtype())) {
                for (Map.Entry<String, Integer> entry : color_map.entrySet()) {
                    int key = Integer.parseInt(entry.getKey());
                    double colorDiff = ColorUtil.getColorDifference(col, key);
                    if (colorDiff < 5.0) {
                        col = key;
                        break;
                    }
                }

                int color_new_score = redo_item.getColorNew();

                for (Map.Entry<String, Integer> entry : color_map.entrySet()) {
                    int key = Integer.parseInt(entry.getKey());
                    double colorDiff = ColorUtil.getColorDifference(color_new_score, key);
                    if (colorDiff < 5.0) {
                        color_new_score = key;
                        break;
                    }
                }
                if (color_map.containsKey(String.valueOf(col))) {
                    removeFromScore(col, redo_item.getUndoPixels().size());
                }
                // addToScore needs no key check, since it creates a missing key with count 1.
                addToScore(color_new_score, redo_item.getUndoPixels().size());
            }
            for (UndoPixel undoPixel : redo_item.getUndoPixels()) {
                colorFill.arrPixels[undoPixel.getUndoPixel()] = color_new;
            }
            imageView.getAttacher().getSuppMatrix(matrix);
            bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            bitmap.setPixels(colorFill.arrPixels, 0, width, 0, 0, width, height);
            // Same ten-entry limit as in undoChange, applied here to the undo stack.
            if (colorFill.undoPixelStack.size() == 10) {
                colorFill.undoPixelStack.remove(0);
            }
            colorFill.undoPixelStack.push(redo_item);//add this redo point back to the undo pixel stack
            imageView.setImageBitmap(bitmap);
            imageView.getAttacher().setDisplayMatrix(matrix);
        }
    }

    /**
     * Saves the current bitmap and opens the upload dialog with its path. A null bitmap means
     * nothing has been drawn, so only a toast is shown. When the write fails the error is reported
     * and no dialog opens, because file_name stays null.
     */
    public void open_upload() {
        File file_name = null;
        try {
            if (bitmap != null)
                file_name = save_Bitmap(bitmap);
            else {
                Toast.makeText(getApplicationContext(), "Please draw Something", Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Could not save the drawing", Toast.LENGTH_SHORT).show();
        }

        if (file_name != null) {
            UplaodFile(file_name.getAbsolutePath());
        }

    }

    private File save_Bitmap(Bitmap bitmap) throws IOException {

        // Writes into a .Pods folder at the root of external storage, with a file name built from
        // the current time in milliseconds.
        File PodiumDir = new File(Environment.getExternalStorageDirectory() + File.separator + ".Pods");
        boolean success;
        if (!PodiumDir.exists())
            success = PodiumDir.mkdirs();
        else
            success = true;

        // When the folder cannot be created, opening the stream throws and the IOException goes up
        // to open_upload.
        if (success) {
            String path = Environment.getExternalStorageDirectory() + File.separator + ".Pods";
            File file = new File(path, "Pods_Drawing" + System.currentTimeMillis() + ".jpg");
            OutputStream fOut = new FileOutputStream(file);
            // The JPEG is written at quality 100, and finally closes the stream even when compress
            // or flush throws.
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                fOut.flush(); // Not really required
            } finally {
                fOut.close(); // do not forget to close the stream
            }
            // insertImage adds a separate entry to the MediaStore image collection; the returned
            // File still points at the .Pods file.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), file.getName(), file.getName());
            return file;
        } else {
            String path = Environment.getExternalStorageDirectory() + File.separator + ".Pods";
            File file = new File(path, "Pods_Drawing" + System.currentTimeMillis() + ".jpg");
            OutputStream fOut = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                fOut.flush(); // Not really required
            } finally {
                fOut.close(); // do not forget to close the stream
            }
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), file.getName(), file.getName());
            return file;
        }
    }

    private void UplaodFile(String path) { //opens the title dialog for uploading; path is the location of the saved bitmap image
        TitleDialog myDialogFragment = new TitleDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("boardtype", 1);
        bundle.putString("path", path);
        bundle.putString("mediatype", "1");
        bundle.putSerializable("questionset", questionSet);
        // Subtypes e and f are passed through unchanged; any other subtype, including c10 and c30,
        // reaches TitleDialog as a.
        if ("e".equals(questionSet.getSubtype())) {
            bundle.putString("subtype", "e");
        } else if ("f".equals(questionSet.getSubtype())) {
            bundle.putString("subtype", "f");
        } else {
            bundle.putString("subtype", "a");
        }
        bundle.putString("from", "audiomodule");
        myDialogFragment.setArguments(bundle);
        myDialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogFragmentTheme);
        myDialogFragment.show(getSupportFragmentManager(), "titledialog");
    }

    /**
     * Returns true only when both storage permissions are granted. Otherwise it requests the
     * missing ones with code 100 and returns false, and the save continues in
     * onRequestPermissionsResult.
     */
    private boolean checkPermissions() {
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p : permissions) {
            int result = ContextCompat.checkSelfPermission(context, p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 100);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            // Code 100 is the one checkPermissions uses. The decision rests on grantResults[0],
            // the first of the permissions that were requested.
            case 100: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Runs the whole save again, so a save started by the countdown also completes
                    // once the user grants access.
                    open_upload();
                } else {
                    Toast.makeText(getApplicationContext(), "You Cannot Save Until you give Storage Permission!!", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Counts down questionSet.getTime() seconds in one-second ticks and updates the label as
     * MM:SS. When it ends, filling stops and the save and upload are started.
     */
    private void setup_timer() {
        long pause_time = ((questionSet.getTime() * 1000));
        // finalTime is a one-element array so onTick can lower it; the label follows this counter,
        // not millisUntilFinished.
        final long[] finalTime = {pause_time};
        countDownTimer = new CountDownTimer(pause_time, 1000) {

            public void onTick(long millisUntilFinished) {
                finalTime[0] -= 1000;
                String time_to_display = String.valueOf(finalTime[0]); //in millisec
                if (time_to_display != null && finalTime[0] != 0) {
                    // Dropping the last three digits turns milliseconds into seconds. Example: 90
                    // seconds starts at 90000, and the first tick leaves 89000, which reads "89"
                    // and shows 01:29. The check against 0 keeps substring from running on the
                    // one-character string "0".
                    long sec = Long.valueOf(time_to_display.substring(0, time_to_display.length() - 3));

                    String time = convert_sec_to_min(sec);
                    timer_Text.setText(time);
                }
            }

            public void onFinish() {
                Toast.makeText(getApplicationContext(), "Time finished", Toast.LENGTH_SHORT).show();
                // From here on, taps show Times Up instead of filling.
                timer_starts = false;
                // While the screen is not visible, saving waits until onStart.
                if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    finish_pending = true;
                    return;
                }
                // If permissions are missing, checkPermissions has already asked for them;
                // granting them runs open_upload from onRequestPermissionsResult.
                if (checkPermissions()) {
                    open_upload();
                } else {
                    Toast.makeText(getApplicationContext(), "You cannot Save this Image!", Toast.LENGTH_SHORT).show();
                }
            }
        }.start();
    }

    /**
     * Formats seconds as MM:SS and leaves out whole hours: 3725 seconds gives 3725 % 3600 = 125,
     * so 2 minutes and 5 seconds, shown as 02:05; 59 seconds gives 00:59.
     */
    private String convert_sec_to_min(long time_in_sec) {

        long minutes = time_in_sec % 3600 / 60;
        long seconds = time_in_sec % 60;

        return String.format("%02d:%02d", minutes, seconds);
    }
}
