package com.solsarix.app.WriteUpModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.solsarix.app.Dialogs.TitleDialog;
import com.solsarix.app.R;
import com.solsarix.app.VideoModule.Models.TemplateModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class WriteUpTest {

    @Test
    public void aWriteUpIsWrittenReviewedAndReachesThePublishDialog() {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("login", Context.MODE_PRIVATE).edit().putString("userid", "me").commit();
        FirebaseFirestore.getInstance().collection("Moderators").document("Admin").set(Collections.singletonMap("Ids", Arrays.asList("admin")));
        TemplateModel set = new TemplateModel();
        set.setId("set4");
        set.setName("My hometown");
        set.setType("text");
        // as CustumDialogClass2 opens a "text" challenge
        Intent intent = new Intent(app, WriteUpActivity.class).putExtra("questionset", set)
                .putExtra("questionsetId", "set4").putExtra("from", "NewQuestionSet");
        WriteUpActivity editor = Robolectric.buildActivity(WriteUpActivity.class, intent).setup().get();

        ((EditText) editor.findViewById(R.id.heading)).setText("Rivers");
        ((EditText) editor.findViewById(R.id.write_up_text)).setText("Two rivers meet here.");
        editor.findViewById(R.id.next).performClick();

        Intent review = shadowOf(editor).getNextStartedActivity();
        assertEquals(WriteUpReviewActivity.class.getName(), review.getComponent().getClassName());
        WriteUpReviewActivity reviewer = Robolectric.buildActivity(WriteUpReviewActivity.class, review).setup().get();
        String shown = ((TextView) reviewer.findViewById(R.id.write_up_view)).getText().toString();
        assertTrue(shown, shown.startsWith("Rivers") && shown.contains("Two rivers meet here."));
        reviewer.findViewById(R.id.post_write_up).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        TitleDialog dialog = (TitleDialog) reviewer.getSupportFragmentManager().findFragmentByTag("titledialog");
        assertEquals("5", dialog.getArguments().getString("mediatype"));
        assertEquals("<h3>Rivers</h3><p dir=\"ltr\">Two rivers meet here.</p>\n", dialog.getArguments().getString("writeUpText"));
        assertEquals(set.getId(), ((TemplateModel) dialog.getArguments().getSerializable("questionset")).getId());
    }
}
