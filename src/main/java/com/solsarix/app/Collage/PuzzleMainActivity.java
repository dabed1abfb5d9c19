/*
 * Lets the user pick images, draws them into one square bitmap and hands that bitmap on for
 * publishing. The pick button opens the document picker with multiple selection. onActivityResult
 * decodes at most MAX_IMAGES of the returned URIs, makeCollage lays them out, and the result is
 * kept in the collage field and shown in collageView. post writes that bitmap as a JPEG and opens
 * TitleDialog with the file's path, and the activity finishes when the dialog calls onDismiss.
 */
package com.solsarix.app.Collage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.solsarix.app.Dialogs.TitleDialog;
import com.solsarix.app.Models.Reminder;
import com.solsarix.app.R;
import com.solsarix.app.VideoModule.Models.TemplateModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Collage from the meme picker: up to four picked images laid out in a grid on a square, then
 * published through TitleDialog.
 */
public class PuzzleMainActivity extends AppCompatActivity implements TitleDialog.TitleChange {

    /**
     * Request code that lets onActivityResult tell the picker's answer apart from any other
     * result.
     */
    private static final int PICK_IMAGES = 31;
    /**
     * Only the first four returned items are read, so with two columns the grid never grows past
     * two rows.
     */
    private static final int MAX_IMAGES = 4;
    /**
     * Side of the square collage in pixels; each cell's size is this divided by the column or row
     * count.
     */
    private static final int SIZE = 1080;
    ImageView collageView;
    /**
     * Stays null until a pick yields at least one decodable image, and post refuses to run while
     * it is null.
     */
    Bitmap collage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_puzzle_main);
        collageView = findViewById(R.id.collage_view);
        findViewById(R.id.pick_images).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_OPEN_DOCUMENT with EXTRA_ALLOW_MULTIPLE may answer with several URIs in
                // ClipData or a single one in getData, so onActivityResult checks both.
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                startActivityForResult(intent, PICK_IMAGES);
            }
        });
        findViewById(R.id.post_collage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                post();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGES || resultCode != RESULT_OK || data == null)
            return;
        List<Uri> uris = new ArrayList<>();
        // Several picks arrive as ClipData items; a single pick may come only as getData, which is
        // the fallback.
        if (data.getClipData() != null) {
            for (int i = 0; i < data.getClipData().getItemCount() && i < MAX_IMAGES; i++)
                uris.add(data.getClipData().getItemAt(i).getUri());
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        List<Bitmap> bitmaps = new ArrayList<>();
        for (Uri uri : uris) {
            // Each stream is closed after decoding. A URI that cannot be opened is logged, and one
            // that is not an image (decodeStream returns null) is left out, so the other picks
            // still make a collage.
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap != null)
                    bitmaps.add(bitmap);
            } catch (IOException e) {
                Log.e("PuzzleMainActivity", "cannot read " + uri, e);
            }
        }
        // Nothing decodable was picked, so the previous collage, if any, is kept.
        if (bitmaps.isEmpty()) {
            Toast.makeText(this, "file not found", Toast.LENGTH_SHORT).show();
            return;
        }
        collage = makeCollage(bitmaps);
        collageView.setImageBitmap(collage);
    }

    /**
     * One image fills the square, two stand side by side, three or four share a 2x2 grid. Each
     * is cropped about its centre to its cell's shape.
     */
    static Bitmap makeCollage(List<Bitmap> bitmaps) {
        // One image uses one column and any other count uses two; rows round up. Three images give
        // columns 2, rows (3+1)/2 = 2 and 540x540 cells, and the third lands at x 0, y 540,
        // leaving the bottom-right cell white. Two images give one row of 540x1080 cells.
        int columns = bitmaps.size() == 1 ? 1 : 2;
        int rows = (bitmaps.size() + columns - 1) / columns;
        int cellWidth = SIZE / columns, cellHeight = SIZE / rows;
        Bitmap result = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        for (int i = 0; i < bitmaps.size(); i++) {
            Bitmap b = bitmaps.get(i);
            // Centre-crop: the larger ratio makes the image cover the cell, and the source
            // rectangle is the cell's shape at image scale. A 1000x500 image in a 540x1080 cell
            // gives scale max(0.54, 2.16) = 2.16, w 250, h 500, left 375, top 0, so the middle
            // strip is drawn.
            float scale = Math.max(cellWidth / (float) b.getWidth(), cellHeight / (float) b.getHeight());
            int w = Math.round(cellWidth / scale), h = Math.round(cellHeight / scale);
            int left = (b.getWidth() - w) / 2, top = (b.getHeight() - h) / 2;
            Rect src = new Rect(left, top, left + w, top + h);
            // Cells fill row by row: index 1 with two columns sits at x 540, y 0, and index 2 at x
            // 0 on the next row.
            int x = (i % columns) * cellWidth, y = (i / columns) * cellHeight;
            canvas.drawBitmap(b, src, new Rect(x, y, x + cellWidth, y + cellHeight), null);
        }
        return result;
    }

    private void post() {
        if (collage == null) {
            Toast.makeText(this, "Pick images first", Toast.LENGTH_SHORT).show();
            return;
        }
        // App-specific pictures directory; the timestamp in the name keeps successive collages
        // from overwriting one another.
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Collage_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG quality 90; the bitmap stays in memory, so a failed write can be retried by
            // pressing post again.
            collage.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.e("PuzzleMainActivity", "save failed", e);
            Toast.makeText(this, "Could not save the collage", Toast.LENGTH_SHORT).show();
            return;
        }
        TitleDialog titleDialog = new TitleDialog();
        Bundle bundle = new Bundle();
        // Arguments handed to TitleDialog; "path" is the absolute path of the JPEG just written.
        bundle.putInt("boardtype", 1);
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

    /**
     * Nothing on this screen shows a title, so this callback does nothing.
     */
    @Override
    public void onTitleChange(String title, Reminder reminder, String boardid, int layouttype) {
    }

    /** The dialog has handed the collage to the upload: the collage is done. */
    @Override
    public void onDismiss() {
        // Ending here leaves the written JPEG on disk.
        finish();
    }
}
