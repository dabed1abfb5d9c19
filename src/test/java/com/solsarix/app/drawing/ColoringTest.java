/*
 * Colours a picture through the set view, DrawingByNumber_Template, whose setup starts
 * DrawingByNumber, then checks the fill, the score and undo/redo. The test picture is a 40 by 40
 * white square split by a black column at x = 20. coloured() picks the second palette colour and
 * taps bitmap pixel (5, 20), mapped through the image matrix, then waits until that pixel takes
 * the colour. Pixels are read straight from the ImageView's bitmap, and CanvasTest.waitFor covers
 * work done off the main thread.
 */
package com.solsarix.app.drawing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.solsarix.app.DrawingByNumber.DrawingByNumber;
import com.solsarix.app.DrawingByNumber.DrawingByNumber_Template;
import com.solsarix.app.R;
import com.solsarix.app.VideoModule.Models.TemplateModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColoringTest {

    /** A white 40x40 picture split in two by a black line at x = 20. */
    private static String picture() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        // Column 20 is the border, so the left region is columns 0 to 19: 20 by 40 = 800 pixels.
        for (int y = 0; y < 40; y++) bitmap.setPixel(20, y, Color.BLACK);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "outline.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    private static int pixel(ImageView image, int x, int y) {
        // Reads the drawable's bitmap in bitmap coordinates, fetching the drawable again on each
        // call.
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(x, y);
    }

    /** Opens a picture to colour as its set view does and fills its left half with the second colour. */
    static DrawingByNumber coloured() throws Exception {
        return coloured("c30");
    }

    static DrawingByNumber coloured(String subtype) throws Exception {
        TemplateModel template = new TemplateModel();
        template.setId("set9");
        template.setType("coloring");
        template.setSubtype(subtype);
        // 100 points is the base the score is worked out from.
        template.setPoints(100);
        template.setTemplates(Collections.singletonList(picture()));
        Intent fromSetView = new Intent(RuntimeEnvironment.getApplication(), DrawingByNumber_Template.class)
                .putExtra("questionset", template).putExtra("questionsetId", "set9");
        DrawingByNumber_Template list = Robolectric.buildActivity(DrawingByNumber_Template.class, fromSetView).setup().get();
        // Setting up the set view starts DrawingByNumber; that intent is taken and used to open
        // the colouring screen.
        Intent intent = shadowOf(list).getNextStartedActivity();
        DrawingByNumber activity = Robolectric.buildActivity(DrawingByNumber.class, intent).setup().get();
        ImageView image = activity.findViewById(R.id.image);
        // The picture loads off the main thread, so the test waits until the view holds a
        // BitmapDrawable.
        CanvasTest.waitFor(() -> image.getDrawable() instanceof BitmapDrawable);

        activity.findViewById(R.id.color2).performClick();
        float[] point = {5, 20};
        Matrix matrix = new Matrix(image.getImageMatrix());
        // Maps bitmap pixel (5, 20) into view coordinates, so the tap lands on that pixel however
        // the image is scaled.
        matrix.mapPoints(point);
        long t = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, point[0], point[1], 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, point[0], point[1], 0));
        // Advances the looper clock by 500 ms so delayed main-thread work from the tap runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The second palette colour is expected to paint R.color.no_red.
        int red = ContextCompat.getColor(activity, R.color.no_red);
        // Returns only once the left region's pixel holds that colour.
        CanvasTest.waitFor(() -> pixel(image, 5, 20) == red);
        return activity;
    }

    @Test
    public void aTapFillsTheRegionWithThePickedColourScoresAndUndoRedoRestore() throws Exception {
        DrawingByNumber activity = coloured();
        ImageView image = activity.findViewById(R.id.image);
        int red = ContextCompat.getColor(activity, R.color.no_red);
        TextView score = activity.findViewById(R.id.userScore);
        // 800 pixels (columns 0 to 19) of 1600 earn 70 % of 100 points pro rata, the new colour 2.5
        assertEquals("37", score.getText().toString());
        // The black column stops the fill, so the right half stays white.
        assertEquals(Color.WHITE, pixel(image, 30, 20));
        activity.findViewById(R.id.undo).performClick();
        assertEquals(Color.WHITE, pixel(image, 5, 20));
        // Undo restores the white pixel and drops the score to 0.
        assertEquals("0", score.getText().toString());
        activity.findViewById(R.id.redo).performClick();
        assertEquals(red, pixel(image, 5, 20));
        // Redo brings back both the colour and the score of 37.
        assertEquals("37", score.getText().toString());
    }

    @Test
    public void aPictureWithoutASubtypeFillsAndUndoes() throws Exception {
        // A null subtype must still allow the fill that coloured() waits for, and undo must clear
        // it.
        DrawingByNumber activity = coloured(null);
        ImageView image = activity.findViewById(R.id.image);
        activity.findViewById(R.id.undo).performClick();
        assertEquals(Color.WHITE, pixel(image, 5, 20));
    }
}
