/*
 * Robolectric tests of the challenge flow: HandleDrawingActivity2 lists a question set's
 * templates, and the tapped one goes as url_ref to the drawing editor that CanvasTest builds. The
 * second test draws a stroke in HandleDrawingActivity, saves it to get the preview Intent, and
 * checks that the publish dialog receives the saved picture's path.
 */
package com.solsarix.app.drawing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.solsarix.app.Drawing.DrawableOnTouchView;
import com.solsarix.app.Drawing.Main.DisplayImageActivity;
import com.solsarix.app.Drawing.Main.HandleDrawingActivity;
import com.solsarix.app.Drawing.Main.HandleDrawingActivity2;
import com.solsarix.app.R;
import com.solsarix.app.VideoModule.Models.TemplateModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemplatePickTest {

    /** Set_View starts a "glowing" challenge with two pictures; the picked one is traced on black. */
    @Test
    public void thePickedPictureIsTracedOnAGlowingCanvas() throws Exception {
        TemplateModel template = new TemplateModel();
        template.setId("set7");
        template.setType("glowing");
        template.setSubtype("g1");
        // Two pictures made by CanvasTest.png, one red and one blue, so the picker shows two rows.
        template.setTemplates(Arrays.asList(CanvasTest.png("one.png", Color.RED), CanvasTest.png("two.png", Color.BLUE)));
        // These extras are the ones Set_View passes; "glowing" true asks for the black tracing
        // canvas.
        Intent fromSetView = new Intent(RuntimeEnvironment.getApplication(), HandleDrawingActivity2.class)
                .putExtra("questionset", template)
                .putExtra("questionsetId", "set7")
                .putExtra("from", "NewQuestionSet")
                .putExtra("glowing", true);
        HandleDrawingActivity2 picker = Robolectric.buildActivity(HandleDrawingActivity2.class, fromSetView).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView pictures = picker.findViewById(R.id.select_img);
        assertEquals(2, pictures.getAdapter().getItemCount());
        // Row 1 is tapped, so url_ref must be templates[1], and the glowing flag is carried on.
        pictures.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img).performClick();
        Intent drawing = shadowOf(picker).getNextStartedActivity();
        assertEquals(template.getTemplates().get(1), drawing.getStringExtra("url_ref"));
        assertTrue(drawing.getBooleanExtra("glowing", false));

        DrawableOnTouchView canvas = CanvasTest.canvas(CanvasTest.start(drawing));
        // The reference button is shown, so the picked picture can be brought up while tracing.
        assertEquals(View.VISIBLE, canvas.findViewById(R.id.reference_btn).getVisibility());
        // Pixel (5, 5) is black, showing the glowing canvas starts on black.
        assertEquals(Color.BLACK, canvas.getBitmap().getPixel(5, 5));
    }

    /** A challenge drawing is published through the title dialog, which gets the saved picture. */
    @Test
    public void savingTheChallengeDrawingOpensThePublishDialogWithThePicture() {
        // Moderators/Admin is seeded with an empty Ids list before the editor starts.
        FirebaseFirestore.getInstance().collection("Moderators").document("Admin")
                .set(Collections.singletonMap("Ids", Collections.emptyList()));
        TemplateModel template = new TemplateModel();
        template.setId("set7");
        template.setType("drawing");
        template.setSubtype("d00");
        HandleDrawingActivity activity = CanvasTest.start(new Intent(RuntimeEnvironment.getApplication(), HandleDrawingActivity.class)
                .putExtra("questionset", template).putExtra("questionsetId", "set7").putExtra("glowing", false));
        // One vertical stroke from (20, 60) to (20, 160) gives the canvas something to save.
        CanvasTest.stroke(CanvasTest.canvas(activity).fingerPaintView, 20, 60, 20, 160);
        Intent previewIntent = CanvasTest.save(activity);
        DisplayImageActivity preview = Robolectric.buildActivity(DisplayImageActivity.class, previewIntent).setup().get();

        preview.findViewById(R.id.saveButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Fragment dialog = preview.getSupportFragmentManager().findFragmentByTag("titledialog");
        // saveButton opens the "titledialog" fragment; its arguments carry the preview's image
        // path and mediatype "1".
        assertEquals(previewIntent.getStringExtra("image"), dialog.getArguments().getString("path"));
        assertEquals("1", dialog.getArguments().getString("mediatype"));
    }
}
