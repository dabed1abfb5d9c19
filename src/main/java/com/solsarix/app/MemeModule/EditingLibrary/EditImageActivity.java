/*
 * Shows one image under draggable text labels and flattens both into a JPEG. onCreate reads the
 * image from image_temp when a "docid" extra is present or after a recreation; otherwise it starts
 * CameraActivity, and onActivityResult reads image_temp once the pick returns. Each text confirmed
 * in TextEditorDialogFragment arrives in onDone as a TextView added on top of imageFrame.
 * onSaveInstanceState and restoreTexts carry those labels and their drag offsets across a
 * recreation. saveImage draws the whole frame into a bitmap, writes it to the app's pictures
 * folder, and then either sends the path on the application bus or opens TitleDialog with it.
 */
package com.solsarix.app.MemeModule.EditingLibrary;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.solsarix.app.Application;
import com.solsarix.app.Dialogs.TitleDialog;
import com.solsarix.app.MemeModule.CameraActivity;
import com.solsarix.app.MemeModule.Utils.BitmapScaler;
import com.solsarix.app.MemeModule.Utils.image_temp;
import com.solsarix.app.R;
import com.solsarix.app.VideoModule.Models.TemplateModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Meme and image editor. The image is the trending template in image_temp (with "docid"), or one
 * picked in CameraActivity. Texts are added through TextEditorDialogFragment and dragged into
 * place; save writes the edited image and publishes it through TitleDialog, or, with "addextra",
 * hands its path to the TitleDialog already open.
 */
public class EditImageActivity extends AppCompatActivity implements TextEditorDialogFragment.TextEditor {

    /**
     * Request code used to match CameraActivity's result in onActivityResult.
     */
    private static final int PICK_IMAGE = 21;
    FrameLayout imageFrame;
    ImageView editImage;
    /**
     * Forwarded to CameraActivity. In saveImage it decides whether the saved path goes on the bus
     * or into a new TitleDialog.
     */
    Boolean addextra = false;
    /**
     * Defaults to 1 when the extra is absent and is only passed on in TitleDialog's arguments.
     */
    int boardtype;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_image);
        imageFrame = findViewById(R.id.image_frame);
        editImage = findViewById(R.id.edit_image);
        addextra = getIntent().getBooleanExtra("addextra", false);
        boardtype = getIntent().getIntExtra("boardtype", 1);

        findViewById(R.id.add_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextEditorDialogFragment.show(EditImageActivity.this).setOnTextEditorListener(EditImageActivity.this);
            }
        });
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveImage();
            }
        });

        // After a recreation the image is not picked again, and the early return keeps
        // CameraActivity from being launched a second time. If image_temp no longer holds a photo,
        // the frame stays empty and saveImage refuses.
        if (savedInstanceState != null) {
            if (image_temp.getPHOTO() != null)
                showPhoto(image_temp.getPHOTO());
            restoreTexts(savedInstanceState);
            return;
        }
        // A "docid" extra means the caller has already put the template into image_temp.
        if (getIntent().getStringExtra("docid") != null) {
            showPhoto(image_temp.getPHOTO());
        } else {
            Intent intent = new Intent(this, CameraActivity.class);
            intent.putExtra("addextra", addextra);
            // The picked bitmap comes back through image_temp, not in the result Intent.
            startActivityForResult(intent, PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE)
            return;
        // A video goes on to NotesActivity with its "path"; with "addextra" a template opens a
        // new editor. Either way this one has nothing to edit.
        if (resultCode != RESULT_OK || (data != null && data.hasExtra("path")) || image_temp.getPHOTO() == null) {
            finish();
            return;
        }
        showPhoto(image_temp.getPHOTO());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ArrayList<String> texts = new ArrayList<>();
        // Sized for every child so it is never too short. Pairs past texts.size() stay 0 and
        // restoreTexts never reads them.
        float[] positions = new float[imageFrame.getChildCount() * 2];
        for (int i = 0; i < imageFrame.getChildCount(); i++) {
            View child = imageFrame.getChildAt(i);
            // Pairs are indexed by texts.size() rather than i, so they stay packed. A non-TextView
            // at child 0 with labels at children 1 and 2 fills positions 0 to 3.
            if (!(child instanceof TextView))
                continue;
            positions[texts.size() * 2] = child.getTranslationX();
            positions[texts.size() * 2 + 1] = child.getTranslationY();
            texts.add(((TextView) child).getText().toString());
        }
        outState.putStringArrayList("texts", texts);
        outState.putFloatArray("positions", positions);
    }

    private void restoreTexts(Bundle state) {
        ArrayList<String> texts = state.getStringArrayList("texts");
        float[] positions = state.getFloatArray("positions");
        if (texts == null || positions == null)
            return;
        for (int i = 0; i < texts.size(); i++) {
            // Each label is rebuilt through onDone so it gets the same style and drag listener.
            // onDone appends, so the last child is the label just added.
            onDone(texts.get(i));
            View added = imageFrame.getChildAt(imageFrame.getChildCount() - 1);
            // The layout params centre every label, so the saved translation is an offset from the
            // centre and must be set after addView.
            added.setTranslationX(positions[i * 2]);
            added.setTranslationY(positions[i * 2 + 1]);
        }
    }

    /**
     * Only shrinks: a 2160 px wide image on a 1080 px screen is scaled by BitmapScaler to 1080 px
     * wide, while narrower images are shown as they are.
     */
    private void showPhoto(Bitmap photo) {
        int width = getResources().getDisplayMetrics().widthPixels;
        if (photo.getWidth() > width)
            photo = BitmapScaler.scaleToFitWidth(photo, width);
        editImage.setImageBitmap(photo);
    }

    /**
     * Called by the text dialog and by restoreTexts. A label is placed by gravity and afterwards
     * moved only through its translation, which is what onSaveInstanceState records.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onDone(String inputText) {
        TextView textView = new TextView(this);
        textView.setText(inputText);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(28);
        textView.setShadowLayer(4, 0, 0, Color.BLACK);
        textView.setGravity(Gravity.CENTER);
        imageFrame.addView(textView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        textView.setOnTouchListener(new View.OnTouchListener() {
            // Raw screen coordinates of the previous event. They are raw because the view moves
            // while it is dragged, which would shift view-relative coordinates.
            float lastX, lastY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // DOWN only records the starting point, and each MOVE adds the change since the
                // previous event. From (100,200) to (130,190), the label shifts by +30 and -10.
                if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    v.setTranslationX(v.getTranslationX() + event.getRawX() - lastX);
                    v.setTranslationY(v.getTranslationY() + event.getRawY() - lastY);
                }
                lastX = event.getRawX();
                lastY = event.getRawY();
                // Consuming the event keeps the following MOVE events coming to this label.
                return true;
            }
        });
    }

    private void saveImage() {
        // A width of 0 means the frame is not laid out yet, and Bitmap.createBitmap throws for a
        // zero size.
        if (editImage.getDrawable() == null || imageFrame.getWidth() == 0) {
            Toast.makeText(this, "Pick an image first", Toast.LENGTH_SHORT).show();
            return;
        }
        Bitmap edited = Bitmap.createBitmap(imageFrame.getWidth(), imageFrame.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing the frame renders the image and every label at its current translation, at the
        // frame's pixel size.
        imageFrame.draw(new Canvas(edited));
        // The timestamp in the name makes each save a new file in the app-specific pictures
        // directory.
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Meme_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90, so any transparency in the bitmap is lost.
            edited.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.e("EditImageActivity", "save failed", e);
            Toast.makeText(this, "Could not save the image", Toast.LENGTH_SHORT).show();
            return;
        }
        if (addextra) {
            // The TitleDialog that opened this editor adds the image to its shots.
            ((Application) getApplication()).bus().send(file.getAbsolutePath());
            // Returns to the screen that opened this editor, which receives the path from the bus.
            finish();
            return;
        }
        TitleDialog titleDialog = new TitleDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("boardtype", boardtype);
        bundle.putString("path", file.getAbsolutePath());
        bundle.putString("mediatype", "1");
        // No question set: the fixed template Profile_New hands for its uploads (id "abc")
        TemplateModel questionSet = new TemplateModel();
        questionSet.setId("abc");
        questionSet.setChallenge(1L);
        bundle.putSerializable("questionset", questionSet);
        bundle.putString("subtype", "a");
        bundle.putString("from", "audiomodule");
        titleDialog.setArguments(bundle);
        titleDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogFragmentTheme);
        titleDialog.show(getSupportFragmentManager(), "titledialog");
    }
}
