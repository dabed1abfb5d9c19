/*
 * Screen for coloring a picture loaded from the app's private files. A tap is mapped to bitmap
 * pixels and flood-filled with ColorFill at the tapped point and at rotated copies evenly spaced
 * around the image center. One undo entry is pushed per tap. Twelve palette circles choose the
 * fill color. Undo writes stored old colors into ColorFill's pixel array and redraws. Save writes
 * the current bitmap as a JPEG to external storage, after any needed permission request, and then
 * opens TitleDialog with the file path.
 */
package com.solsarix.app.Shapes;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.github.chrisbanes.photoview.OnViewTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.solsarix.app.Dialogs.TitleDialog;
import com.solsarix.app.R;
import com.solsarix.app.VideoModule.Models.TemplateModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class PaintActivity extends AppCompatActivity implements View.OnClickListener{

    private CircleImageView l1,l2,l3,l4,l5,l6,l7,l8,l9,l10,l11,l12;
    FloatingActionButton undo;
    private int count = 0;
    /**
     * Twice the number of symmetric fills per tap; read from the intent, 12 when absent.
     */
    private int BASE_CIRCLE_COUNT;
    private TextView save;
    private Context context;
    /**
     * Fill color for the next tap; starts red and is replaced by palette clicks.
     */
    private int color = Color.RED;
    private PhotoView imageView;
    /**
     * bitmap is the latest copy made on a tap or undo, and is the image that save writes.
     */
    private Bitmap bitmap,bitmap1;
    /**
     * One ColorFill serves every tap, so its undo stack and pixel array persist across fills for
     * undoChange.
     */
    private ColorFill colorFill = new ColorFill();
    private StackPixelData undo_item, redo_item;
    /**
     * matrix keeps the user's zoom and pan across setImageBitmap calls.
     */
    private Matrix matrix;
    private Matrix imageMatrix;
    TemplateModel questionSet;
    /**
     * Storage permissions checked before saving.
     */
    String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};


    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paint);
        Toolbar toolbar = findViewById(R.id.toolbar_paint);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        BASE_CIRCLE_COUNT = getIntent().getIntExtra("BASE_CIRCLE_COUNT",12);
        // questionSet is only read when uploading, where it is passed to TitleDialog.
        questionSet = (TemplateModel) getIntent().getSerializableExtra("questionSet");
        // initialise must run first: it looks up imageView, which is used just below.
        initialise();
        Bitmap loadedBitmap = null;
        String filename = getIntent().getStringExtra("bitmap");

        // The image is read from the app's private files under the name in the "bitmap" extra. On
        // any failure loadedBitmap stays null, the view shows nothing, and taps are ignored by the
        // null-drawable check.
        try {

            FileInputStream is = openFileInput(filename);
            loadedBitmap = BitmapFactory.decodeStream(is);
            is.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        imageView.setImageBitmap(loadedBitmap);
        imageView.setMaximumScale(10);
        imageView.setOnViewTapListener(new OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                if (imageView.getDrawable() == null)
                    return;
                // Zoom and pan are saved before the bitmap is swapped and restored with
                // setDisplayMatrix afterwards, so the view keeps its position.
                imageView.getAttacher().getSuppMatrix(matrix);
                imageMatrix = imageView.getImageMatrix();
                // m[0] and m[4] are the scales, m[2] and m[5] the translations. Example: scale 2
                // and x translation 100 turn a tap at x = 300 into bitmap x = (300 - 100) / 2 =
                // 100.
                float[] m = new float[9];
                imageMatrix.getValues(m);
                // map the tap from view coordinates to bitmap coordinates
                x = (x -m[2]) / m[0];
                y = (y -m[5]) / m[4];

                int x0,y0;
                // Casting truncates toward zero, so a tap at x = -0.5 maps to column 0.
                x0= (int) x;
                y0 = (int) y;

                bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                // A fresh mutable copy of what is shown; it is assigned even when the tap falls
                // outside the image.
                bitmap = bitmap.copy(Bitmap.Config.ARGB_8888,true);
                if (x0 < bitmap.getWidth() && x0 >= 0 && y0 < bitmap.getHeight() && y0 >= 0
                ) {


                    // The tap is expressed as an angle and radius about the image center, so the
                    // rotated copies fall on the same circle.
                    int centerX = bitmap.getWidth() / 2;
                    int centerY = bitmap.getHeight() / 2;
                    double atan = Math.atan2((y0 - centerY), (x0 - centerX));
                    float radius = (float) Math.hypot(y0 - centerY, x0 - centerX);

                    Point coord = new Point(x0, y0);


                    // A new set per tap gathers the pixels of all of this tap's fills into one
                    // undo entry.
                    colorFill.undoArr = new HashSet<>();

                    // fill the tapped point and its rotated copies around the image center
                    for (int i = 0; i < BASE_CIRCLE_COUNT/2; i++) {

                        // Rotated points outside the bitmap are skipped, but the angle still
                        // advances, so the remaining copies keep their spacing.
                        if (coord.x < bitmap.getWidth() && coord.x >= 0 && coord.y < bitmap.getHeight() && coord.y >= 0) {


                            // Each call returns a new bitmap built on the previous result, so
                            // later fills see earlier ones.
                            bitmap = colorFill.initialize(coord,bitmap, color);

                            // The step is 4π / BASE_CIRCLE_COUNT over BASE_CIRCLE_COUNT / 2
                            // iterations: with 12, that is six fills 60° apart.
                            atan = atan + (4 * Math.PI) / BASE_CIRCLE_COUNT;
                            // Truncation can shift a copy by a pixel from the exact symmetric
                            // point.
                            int x__ = (int) (centerX + radius * Math.cos(atan));
                            int y__ = (int) (centerY + radius * Math.sin(atan));
                            coord = new Point(x__, y__);

                            // pushUndo runs on the last iteration in both branches, so each
                            // in-bounds tap pushes one entry even if nothing changed; a
                            // BASE_CIRCLE_COUNT below 2 runs no iteration and pushes none.
                            if (i == (BASE_CIRCLE_COUNT/2 - 1)){
                                colorFill.pushUndo();
                            }
                        }

                        else{

                            atan = atan + (4 * Math.PI) / BASE_CIRCLE_COUNT;
                            int x__ = (int) (centerX + radius * Math.cos(atan));
                            int y__ = (int) (centerY + radius * Math.sin(atan));
                            coord = new Point(x__, y__);

                            if (i == (BASE_CIRCLE_COUNT/2 - 1)){
                                colorFill.pushUndo();
                            }
                        }

                        }

                      imageView.setImageBitmap(bitmap);
                        imageView.getAttacher().setDisplayMatrix(matrix);
                    }

                }
        });
    }

    /**
     * Writes the old colors of the newest entry into the pixel array left by the latest fill, then
     * repaints a copy of the shown bitmap from the whole array. Repeated undos build on that same
     * array, removing entries newest first. The array must match the shown bitmap's width and
     * height.
     */
    private void undoChange(){
        if(colorFill.undoPixelStack.isEmpty())
            return;

        undo_item = colorFill.undoPixelStack.pop();
        for (UndoPixel pixel:undo_item.getUndoPixels()) {
            colorFill.arrPixels[pixel.getUndoPixel()] = pixel.getColorPrev();
        }
        // Zoom is kept the same way as after a fill.
        imageView.getAttacher().getSuppMatrix(matrix);
        bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        bitmap = bitmap.copy(Bitmap.Config.ARGB_8888,true);

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // bitmap is updated too, so a later save writes the undone image.
        bitmap.setPixels(colorFill.arrPixels,0,width,0,0,width,height);

        imageView.setImageBitmap(bitmap);
        imageView.getAttacher().setDisplayMatrix(matrix);
    }

    /**
     * Palette colors are loaded before the listeners are set; each circle's click sets the fill
     * color for the next tap from its default_l field.
     */
    public void initialise(){

        l1 = (CircleImageView)findViewById(R.id.color1);
        l2 = (CircleImageView)findViewById(R.id.color2);
        l3 = (CircleImageView)findViewById(R.id.color3);
        l4 = (CircleImageView)findViewById(R.id.color4);
        l5 = (CircleImageView)findViewById(R.id.color5);
        l6 = (CircleImageView)findViewById(R.id.color6);
        l7 = (CircleImageView)findViewById(R.id.color7);
        l8 = (CircleImageView)findViewById(R.id.color8);
        l9 = (CircleImageView)findViewById(R.id.color9);
        l10 = (CircleImageView)findViewById(R.id.color10);
        l11 = (CircleImageView)findViewById(R.id.color11);
        l12 = (CircleImageView)findViewById(R.id.color12);
        set_Default_Colors();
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
        l12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                color = default_l12;
            }
        });
        imageView = findViewById(R.id.image);
        undo = findViewById(R.id.undo_paint);
        save = findViewById(R.id.button_save_paint);
        // Undo and save share this activity's onClick, which tells them apart by view id.
        undo.setOnClickListener(this);
        save.setOnClickListener(this);
        matrix = new Matrix();
        imageMatrix = new Matrix();
        // context is used later for permission checks and the MediaStore insert.
        PaintActivity.this.context = this;
    }
    
     /**
      * Boxed palette colors, unboxed when assigned to color.
      */
     Integer default_l1,default_l2,default_l3,default_l4,default_l5,default_l6,default_l7,default_l8,default_l9,default_l10,default_l11,default_l12;
    /**
     * Choosing the black circle still fills, because ColorFill's near-black check tests the tapped
     * color, not the fill color.
     */
    private void set_Default_Colors(){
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
        default_l12 = getResources().getColor(R.color.Black);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.undo_paint){
            undoChange();
        }
        else if(v.getId() == R.id.button_save_paint) {
            // When permissions are missing, saving resumes from onRequestPermissionsResult
            // instead.
            if (checkPermissions())
                open_upload();
        }
        else{
            finish();
        }
    }





    /**
     * bitmap stays null until the image has been tapped, hence the prompt. A failed write leaves
     * file null, so the upload dialog is only shown after a successful save.
     */
    public void open_upload(){
        File file=null;
        try {
            if (bitmap == null) {
                Toast.makeText(getApplicationContext(), "Please draw Something", Toast.LENGTH_SHORT).show();
                return;
            }

            file = save_Bitmap(bitmap);

        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Could not save the drawing", Toast.LENGTH_SHORT).show();
        }
        if(file!=null){
            uploadFile(file.getAbsolutePath());
        }
    }
    /**
     * Writes a full-quality JPEG, named with the current time in milliseconds, to the external
     * storage root, then adds it to the MediaStore images collection; JPEG keeps no alpha.
     */
    private File save_Bitmap(Bitmap bitmap) throws IOException {

        String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
        File file = new File(extStorageDirectory, "Pods_Drawing" + System.currentTimeMillis() +".jpg");
        OutputStream outStream = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
        outStream.flush();
        outStream.close();

        MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), file.getName(), file.getName());
        return file;
    }
    /**
     * questionSet and its subtype must be non-null, because getSubtype().equals is called on them.
     * Subtypes "e" and "f" pass through, and any other value is sent as "a".
     */
    private void uploadFile(String path){
        TitleDialog dialog = new TitleDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("boardtype",1);
        bundle.putString("path",path);
        bundle.putString("mediatype","1");
        bundle.putSerializable("questionset",questionSet);
        if(questionSet.getSubtype().equals("e"))
            bundle.putString("subtype","e");
        else if(questionSet.getSubtype().equals("f"))
            bundle.putString("subtype","f");
        else
            bundle.putString("subtype","a");
        bundle.putString("from","audiomodule");
        dialog.setArguments(bundle);
        dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogFragmentTheme);
        dialog.show(getSupportFragmentManager(),"titledialog");

    }


    /**
     * Collects every storage permission not yet granted; if there are any, it requests them with
     * code 100 and returns false.
     */
    private boolean checkPermissions() {
        List<String> permissionsToRequest = new ArrayList<>();

        for (String permission : permissions) {
            int readResult = ContextCompat.checkSelfPermission(context, permission);
            if (!(readResult == PackageManager.PERMISSION_GRANTED))
                permissionsToRequest.add(permission);
        }

        if (!permissionsToRequest.isEmpty()) {
            ActivityCompat.requestPermissions(PaintActivity.this, permissionsToRequest.toArray(new String[permissionsToRequest.size()]), 100);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 100) {
            // Only the first result is checked, so when both permissions were requested, saving
            // proceeds once read access is granted.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                open_upload();
            else
                Toast.makeText(getApplicationContext(), "You Cannot Save Until you give Storage Permission!!", Toast.LENGTH_LONG).show();

        }
    }
}
