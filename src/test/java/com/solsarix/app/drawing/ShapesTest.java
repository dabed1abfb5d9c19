/*
 * Robolectric tests of the shapes screen: a drag on ShapeDrawingColoring draws a circle, which is
 * checked pixel by pixel in image1's bitmap, and the next step's PaintActivity fills a region at a
 * tap. Touches go to the activity at screen coordinates offset by image2's on-screen position,
 * while pixels are read at bitmap coordinates, so the tests rely on the two lining up one to one.
 * The other tests cover undo after a stray tap, and a circle surviving recreation.
 */
package com.solsarix.app.drawing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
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

import androidx.core.content.ContextCompat;

import com.solsarix.app.R;
import com.solsarix.app.Shapes.PaintActivity;
import com.solsarix.app.Shapes.ShapeDrawingColoring;
import com.solsarix.app.VideoModule.Models.TemplateModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShapesTest {

    private static Bitmap shown(ImageView view) {
        // The cast requires the view to hold a BitmapDrawable.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void aCircleDrawnNearTheCentreSnapsToItAndIsColouredIn() {
        TemplateModel template = new TemplateModel();
        template.setId("shapes");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShapeDrawingColoring.class).putExtra("questionset", template);
        ShapeDrawingColoring shapes = Robolectric.buildActivity(ShapeDrawingColoring.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ImageView base = shapes.findViewById(R.id.image1);
        int[] at = new int[2];
        shapes.findViewById(R.id.image2).getLocationOnScreen(at);
        // Half the bitmap width is used as both x and y of the centre, so the bitmap is taken as
        // square.
        int centre = shown(base).getWidth() / 2;

        // a drag of 60 px that starts 5 px off the centre
        long t = SystemClock.uptimeMillis();
        // Down at centre + (5, 5), up at centre + (65, 5): a 60 px drag starting 5 px off the
        // centre.
        shapes.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + centre + 5, at[1] + centre + 5, 0));
        shapes.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, at[0] + centre + 35, at[1] + centre + 5, 0));
        shapes.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, at[0] + centre + 65, at[1] + centre + 5, 0));

        Bitmap drawn = shown(base);
        // The outline is found 60 px from the exact centre, on its left and below it, so the
        // circle's radius is the drag length and its centre the snapped one.
        assertEquals(Color.BLACK, drawn.getPixel(centre - 60, centre));
        assertEquals(Color.BLACK, drawn.getPixel(centre, centre + 60));
        // (centre + 5, centre + 65) would lie on a circle around the touch point; white there
        // shows the circle was moved to the centre.
        assertEquals(Color.WHITE, drawn.getPixel(centre + 5, centre + 65));

        shapes.findViewById(R.id.button_next).performClick();
        Intent next = shadowOf(shapes).getNextStartedActivity();
        PaintActivity paint = Robolectric.buildActivity(PaintActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        paint.findViewById(R.id.color2).performClick();
        ImageView image = paint.findViewById(R.id.image);
        float[] point = {310, 300};
        // mapPoints turns bitmap point (310, 300) into view coordinates, working on a copy of the
        // image matrix.
        new Matrix(image.getImageMatrix()).mapPoints(point);
        t = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, point[0], point[1], 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, point[0], point[1], 0));
        // Half a second of looper time lets the fill finish before the bitmap is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        Bitmap coloured = shown(image);
        // (300, 300), inside the circle, takes the colour of R.color.no_red, while (20, 20),
        // outside it, keeps another colour.
        assertEquals(ContextCompat.getColor(paint, R.color.no_red), coloured.getPixel(300, 300));
        assertNotEquals(coloured.getPixel(300, 300), coloured.getPixel(20, 20));
    }

    @Test
    public void undoAfterATapOnAnEmptyAreaTakesBackTheLastCircle() {
        // Built without an Intent, so no questionset extra is given.
        ShapeDrawingColoring shapes = Robolectric.buildActivity(ShapeDrawingColoring.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ImageView base = shapes.findViewById(R.id.image1);
        int[] at = new int[2];
        shapes.findViewById(R.id.image2).getLocationOnScreen(at);
        int centre = shown(base).getWidth() / 2;
        long t = SystemClock.uptimeMillis();
        shapes.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + centre, at[1] + centre, 0));
        // A drag from the centre to 60 px right draws a circle of radius 60 about the centre.
        shapes.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, at[0] + centre + 60, at[1] + centre, 0));
        assertEquals(Color.BLACK, shown(base).getPixel(centre - 60, centre));

        // a tap away from the centre and from every snap point, then undo
        shapes.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
        shapes.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, 0));
        // Undo still removes the circle, so the tap added nothing for undo to take first.
        shapes.findViewById(R.id.undoFab).performClick();

        assertEquals(Color.WHITE, shown(base).getPixel(centre - 60, centre));
    }

    @Test
    public void aCircleDrawnBeforeTheScreenTurnsIsStillThereAfterIt() {
        // Keeping the controller lets recreate() destroy and rebuild the activity, as a screen
        // turn does.
        ActivityController<ShapeDrawingColoring> controller = Robolectric.buildActivity(ShapeDrawingColoring.class).setup();
        ShapeDrawingColoring shapes = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        shapes.findViewById(R.id.image2).getLocationOnScreen(at);
        int centre = shown(shapes.findViewById(R.id.image1)).getWidth() / 2;
        long t = SystemClock.uptimeMillis();
        shapes.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + centre, at[1] + centre, 0));
        shapes.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, at[0] + centre + 60, at[1] + centre, 0));

        // recreate() gives a new activity instance, so views are looked up again; the earlier
        // centre is reused, taking the bitmap size as unchanged.
        shapes = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Color.BLACK, shown(shapes.findViewById(R.id.image1)).getPixel(centre - 60, centre));
    }
}
