/*
 * Tests the certificate list and what its cards start. A card unlocks at 20 votes and opens the
 * PDF screen, which writes a file whose header bytes are checked. A card's share sends a deep link
 * carrying only its board id. Entries are seeded through Single_SetViewTest helpers plus a
 * Votes_Count document. Native graphics mode and the ShadowPdfDocument shadow are configured for
 * rendering that PDF.
 */
package com.solsarix.app.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.solsarix.app.R;
import com.solsarix.app.ShadowPdfDocument;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowPdfDocument.class)
public class CertificateActivityTest {

    /**
     * Seeds one set, one entry on board boardId and that board's vote count. Set "s1" is named
     * "Pet Portraits" and any other id "City Skylines", which is how card() later finds each card.
     */
    private static void entry(String setId, String boardId, long votes, long rank) {
        Single_SetViewTest.seedSet(setId, setId.equals("s1") ? "Pet Portraits" : "City Skylines", "asha", "me");
        Single_SetViewTest.seedEntry(boardId, setId, "Me", "My shot", 1, 100);
        Map<String, Object> count = new HashMap<>();
        count.put("vote", votes);
        count.put("rank", rank);
        count.put("ownername", "Asha Rao");
        // Votes and rank are stored under Votes_Count/<set>/board/<board>, along with the owner
        // name the certificate later shows.
        FirebaseFirestore.getInstance().collection("Votes_Count").document(setId).collection("board").document(boardId).set(count);
    }

    /**
     * Scans only the list's current children, so the list must already be laid out. A missing name
     * fails the test with that name in the message.
     */
    private static View card(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            if (name.equals(((TextView) card.findViewById(R.id.challengeName)).getText().toString())) return card;
        }
        throw new AssertionError("no card " + name);
    }

    @Test
    public void aCertificateUnlocksAtTwentyVotesAndItsPdfIsWritten() throws Exception {
        entry("s1", "b1", 20, 2);
        entry("s2", "b2", 7, 9);
        RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit().putString("userid", "me").commit();

        CertificateActivity activity = Robolectric.buildActivity(CertificateActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.certificate_recycler);
        // Zero measure specs followed by a 1080 by 1920 layout create the card views that card()
        // reads. The idle after it lets any binding posted during layout finish.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();

        View locked = card(list, "City Skylines");
        assertFalse(locked.findViewById(R.id.viewCertBtn).isEnabled());
        // With 7 votes, the card reports 20 - 7 = 13 votes still needed, and its button stays
        // disabled.
        assertEquals("You need 13 more votes to win a Certificate", ((TextView) locked.findViewById(R.id.leftVotes)).getText().toString());
        View won = card(list, "Pet Portraits");
        assertEquals("20 Votes", ((TextView) won.findViewById(R.id.votesTextView)).getText().toString());
        assertTrue(won.findViewById(R.id.viewCertBtn).isEnabled());
        won.findViewById(R.id.viewCertBtn).performClick();

        Intent pdf = shadowOf(activity).getNextStartedActivity();
        assertEquals(PDFGenerationActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals("b1", pdf.getStringExtra("boardid"));
        // The vote count arrives as an int extra. The rank, seeded as the long 2, arrives as the
        // string "2".
        assertEquals(20, pdf.getIntExtra("vote", 0));
        assertEquals("2", pdf.getStringExtra("rank"));
        PDFGenerationActivity certificate = Robolectric.buildActivity(PDFGenerationActivity.class, pdf).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The file is named from the board id, Certificate_b1.pdf, in the app's external documents
        // directory.
        File file = new File(certificate.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "Certificate_b1.pdf");
        assertTrue(file.length() > 0);
        // A PDF file begins with the four ASCII bytes "%PDF". The file must carry that header, not
        // just be non-empty.
        assertEquals("%PDF", new String(Files.readAllBytes(file.toPath()), 0, 4, "US-ASCII"));
        assertEquals("Asha Rao", ((TextView) certificate.findViewById(R.id.owner_name)).getText().toString());
    }

    @Test
    public void aShotSharedToWhatsAppLinksItsBoardAlone() {
        entry("s1", "b1", 20, 2);
        RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit().putString("userid", "me")
                .putString("fullname", "Asha Rao").putString("phone", "+447700900123").commit();

        CertificateActivity activity = Robolectric.buildActivity(CertificateActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.certificate_recycler);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
        card(list, "Pet Portraits").findViewById(R.id.genShare).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The share button opens a dialog. Its chat-app option starts the share intent read next.
        ShadowDialog.getLatestDialog().findViewById(R.id.whatsapp_share).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.whatsapp", share.getPackage());
        // The first run of non-space characters starting with https is taken as the shared link.
        Matcher link = Pattern.compile("https://\\S+").matcher(share.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(link.find());
        // The outer link wraps the deep link in its "link" parameter. The deep link must have
        // exactly one parameter, boardid=b1, with no set or user id.
        Uri deepLink = Uri.parse(Uri.parse(link.group()).getQueryParameter("link"));
        assertEquals(Collections.singleton("boardid"), deepLink.getQueryParameterNames());
        assertEquals("b1", deepLink.getQueryParameter("boardid"));
    }
}
