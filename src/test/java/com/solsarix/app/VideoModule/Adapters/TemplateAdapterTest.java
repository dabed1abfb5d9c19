/*
 * Checks that tapping the WhatsApp share button on a template row shows the toast "Whatsapp not
 * installed" when no activity can take the share. The adapter is built over a single template, and
 * its one row is created and bound by hand, with no RecyclerView around it.
 */
package com.solsarix.app.VideoModule.Adapters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.solsarix.app.R;
import com.solsarix.app.VideoModule.Models.TemplateModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class TemplateAdapterTest {

    @Test
    public void sharingATemplateWithoutWhatsAppInstalledSaysSo() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        TemplateModel template = new TemplateModel();
        template.setId("pets");
        template.setName("Pet Portraits");
        TemplateAdapter adapter = new TemplateAdapter(screen, Collections.singletonList(template), "set", 1);
        TemplateAdapter.TemplateViewHolder row = adapter.onCreateViewHolder(new FrameLayout(screen), 0);
        adapter.onBindViewHolder(row, 0);
        // this device has no app that takes a share sent to WhatsApp
        shadowOf(screen.getApplication()).checkActivities(true);

        // With activity checks on, Robolectric throws ActivityNotFoundException for an intent that
        // nothing resolves, and the test expects the click to end in the toast instead.
        row.itemView.findViewById(R.id.share_whats).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Whatsapp not installed", ShadowToast.getTextOfLatestToast());
    }
}
