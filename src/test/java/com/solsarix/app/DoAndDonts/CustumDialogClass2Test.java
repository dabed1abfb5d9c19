/*
 * Checks that the template sheet's button routes each template type to its creation screen. Every
 * route passes along the set's id and the set itself, and marks the start as coming from
 * "NewQuestionSet". The "all" type first asks the user to choose between audio and video. An
 * unknown type starts nothing and shows a toast instead.
 */
package com.solsarix.app.DoAndDonts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.solsarix.app.AudioModule.app.main.MainAudioActivity;
import com.solsarix.app.Drawing.Main.HandleDrawingActivity;
import com.solsarix.app.DrawingByNumber.DrawingByNumber_Template;
import com.solsarix.app.R;
import com.solsarix.app.Recording.RecordingActivity;
import com.solsarix.app.VideoModule.Models.TemplateModel;
import com.solsarix.app.VideoModule.RecordActivity;
import com.solsarix.app.WriteUpModule.WriteUpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CustumDialogClass2Test {

    /**
     * Builds a set of the given type, shows the sheet, taps its button and returns the next
     * started activity, or null if none was started. Each call consumes the activity it returns,
     * so starts from earlier calls do not leak into later ones.
     */
    private Intent start(AppCompatActivity host, String type) {
        TemplateModel set = new TemplateModel();
        set.setId("s1");
        set.setName("Pet Portraits");
        set.setType(type);
        CustumDialogClass2 sheet = new CustumDialogClass2(host, set);
        sheet.show();
        sheet.findViewById(R.id.floatingActionButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void theSheetOpensTheCreationScreenOfTheTemplatesType() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Each row pairs a template type with the activity it must open; "drawing" and "glowing"
        // share a screen.
        Object[][] routes = {{"drawing", HandleDrawingActivity.class}, {"glowing", HandleDrawingActivity.class},
                {"coloring", DrawingByNumber_Template.class}, {"audio", MainAudioActivity.class},
                {"text", WriteUpActivity.class}, {"video", RecordActivity.class}};
        for (Object[] route : routes) {
            Intent next = start(host, (String) route[0]);
            assertEquals(route[0].toString(), ((Class<?>) route[1]).getName(), next.getComponent().getClassName());
            assertEquals("s1", next.getStringExtra("questionsetId"));
            assertEquals("Pet Portraits", ((TemplateModel) next.getSerializableExtra("questionset")).getName());
            assertEquals("NewQuestionSet", next.getStringExtra("from"));
        }
        // Only the glowing type adds the boolean "glowing" extra, set to true.
        assertEquals(true, start(host, "glowing").getBooleanExtra("glowing", false));

        // "all" asks audio or video first
        assertNull(start(host, "all"));
        ShadowDialog.getLatestDialog().findViewById(R.id.audio_text).performClick();
        assertEquals(RecordingActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // An unknown type starts nothing and asks the user to update the app.
        assertNull(start(host, "wordcloud"));
        assertEquals("You cannot make this Shot.\nPlease Update this App", ShadowToast.getTextOfLatestToast());
    }
}
