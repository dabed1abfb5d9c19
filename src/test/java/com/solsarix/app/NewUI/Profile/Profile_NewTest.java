/*
 * Robolectric tests of Profile_New and the screens reached from it, built on the home feed from
 * HomeFeedTest. Setup adds user documents for "me" (Asha) and "ravi" (Ravi). A test opens either
 * another owner's profile from a post's name or the signed-in user's own profile from home's
 * canvas_free shortcut. Checks read Firestore documents back through HomeFeedTest.doc, recorded
 * intents through the shadows, and item counts of the gallery, drafts and portfolio lists. The
 * public static addPortfolioPicture drives the pick-and-title flow through the portfolio add tile
 * so other tests can reuse it.
 */
package com.solsarix.app.NewUI.Profile;

import static com.solsarix.app.NewUI.HomeFeedTest.doc;
import static com.solsarix.app.NewUI.HomeFeedTest.home;
import static com.solsarix.app.NewUI.HomeFeedTest.idle;
import static com.solsarix.app.NewUI.HomeFeedTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.solsarix.app.Activities.Notes2Activity;
import com.solsarix.app.NewUI.HomeFeedTest;
import com.solsarix.app.NewUI.New_Ui_Activity;
import com.solsarix.app.Profile_Section.Profile_activity;
import com.solsarix.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class Profile_NewTest {

    @Before
    public void seed() {
        // The user documents are added on top of the seeded feed, so seedFeed must run first.
        HomeFeedTest.seedFeed();
        for (String[] user : new String[][]{{"me", "Asha"}, {"ravi", "Ravi"}}) {
            Map<String, Object> doc = new HashMap<>();
            // The same about text goes to both users; user_id matches the document id.
            doc.put("user_id", user[0]);
            doc.put("name", user[1]);
            doc.put("about", "Draws on trains");
            FirebaseFirestore.getInstance().document("users/" + user[0]).set(doc);
        }
        // The writes are followed by idle() before any test body runs.
        idle();
    }

    /**
     * Takes the intent home last started, which consumes it, so the caller must have just clicked
     * something that opens Profile_New. The profile is built through setup and visible, then
     * idle() runs before it is returned.
     */
    private static Profile_New open(New_Ui_Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Profile_New profile = Robolectric.buildActivity(Profile_New.class, intent).setup().visible().get();
        idle();
        return profile;
    }

    @Test
    public void anOwnersNameOnAPostOpensTheirProfileWithTheirPostsAndAFollow() {
        New_Ui_Activity home = home();
        row(home, 0).findViewById(R.id.user_name).performClick();
        Profile_New profile = open(home);
        // The full name comes from the users/ravi document written in setup.
        assertEquals("Ravi", ((TextView) profile.findViewById(R.id.fullname)).getText().toString());
        RecyclerView gallery = profile.findViewById(R.id.gallery_recycler);
        // Ravi's profile gallery holds two items from the seeded feed.
        assertEquals(2, gallery.getAdapter().getItemCount());

        // Following writes two mirrored documents. Under the follower's id it stores the followed
        // user's name; under the followed user's id it stores the follower's name.
        profile.findViewById(R.id.follow).performClick();
        idle();
        assertEquals("Ravi", doc("followers/me/followed/ravi").getString("name"));
        assertEquals("Asha", doc("followers/ravi/followed_by/me").getString("name"));

        // A manual measure and layout make the gallery bind its view holders so position 0 can be
        // clicked.
        gallery.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        gallery.layout(0, 0, 1080, 1920);
        gallery.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.overlay_img).performClick();
        Intent post = shadowOf(profile).getNextStartedActivity();
        assertEquals(Notes2Activity.class.getName(), post.getComponent().getClassName());
        // The first gallery tile is the board ravi1 and opens Notes2Activity with that id as
        // boardid.
        assertEquals("ravi1", post.getStringExtra("boardid"));
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void theOwnerChangesTheirPhotoAndAboutTextFromTheHomeShortcut() throws Exception {
        New_Ui_Activity home = home();
        home.findViewById(R.id.canvas_free).performClick();
        Profile_New profile = open(home);
        // The follow button is GONE on the owner's own profile.
        assertEquals(View.GONE, profile.findViewById(R.id.follow).getVisibility());
        // edit_about makes the about and website fields editable; saving turns them off again,
        // which the isEnabled check below confirms.
        profile.findViewById(R.id.edit_about).performClick();
        ((EditText) profile.findViewById(R.id.about_EditText)).setText("Paints birds");
        ((EditText) profile.findViewById(R.id.website_EditTextt2)).setText("https://asha.example");
        profile.findViewById(R.id.save_about).performClick();
        idle();
        // Saving writes both fields into the signed-in user's document, users/me.
        assertEquals("Paints birds", doc("users/me").getString("about"));
        assertEquals("https://asha.example", doc("users/me").getString("website"));
        assertFalse(profile.findViewById(R.id.about_EditText).isEnabled());

        shadowOf(profile.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        profile.findViewById(R.id.edit_profile_pic).performClick();
        Intent picker = shadowOf(profile).getNextStartedActivityForResult().intent;
        // An 8 by 8 PNG in the app's files directory serves as the picked photo.
        java.io.File photo = new java.io.File(profile.getFilesDir(), "me.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(profile).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photo)));
        // Polls instead of calling idle(), up to 50 times 20 ms, about one second, until
        // user_photo is written; the assertion after it fails if that never happens.
        for (int i = 0; i < 50 && doc("users/me").getString("user_photo") == null; i++) Thread.sleep(20);
        // The stored user_photo value resolves through StoredObjects.file to a file named me.png.
        assertEquals("me.png", com.solsarix.app.StoredObjects.file(doc("users/me").getString("user_photo")).getName());
    }

    @Test
    public void aPostOpenedFromAProfileShowsItsOwnerAndVotesAndTakesAVote() {
        New_Ui_Activity home = home();
        row(home, 0).findViewById(R.id.user_name).performClick();
        Profile_New profile = open(home);
        RecyclerView gallery = profile.findViewById(R.id.gallery_recycler);
        gallery.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        gallery.layout(0, 0, 1080, 1920);
        gallery.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.overlay_img).performClick();
        // The intent the gallery tile started is replayed into a real Notes2Activity so the like
        // can be tested end to end.
        Notes2Activity post = Robolectric.buildActivity(Notes2Activity.class, shadowOf(profile).getNextStartedActivity()).setup().visible().get();
        idle();
        assertEquals("Ravi", ((TextView) post.findViewById(R.id.user_name)).getText().toString());
        // The seeded board ravi1 starts with a vote count of 2.
        assertEquals("2", ((TextView) post.findViewById(R.id.likescount)).getText().toString());

        // One like touches several documents. It stores the voter's name under the board's likes,
        // sets the owner's score to 5 and the week contest copy's vote to 3, and updates the shown
        // count.
        post.findViewById(R.id.like).performClick();
        idle();
        assertEquals("Asha", doc("board/ravi1/likes/me").getString("name"));
        assertEquals(5L, (long) doc("Points/ravi").getLong("score"));
        assertEquals(3L, (long) doc("week_contest/week_12/board/ravi1").getLong("vote"));
        assertEquals("3", ((TextView) post.findViewById(R.id.likescount)).getText().toString());

        // the owner's name opens their profile under the older name
        post.findViewById(R.id.user_name).performClick();
        // This screen is built with setup only, without visible; its name and gallery count come
        // from the same data as Profile_New.
        Profile_activity owner = Robolectric.buildActivity(Profile_activity.class, shadowOf(post).getNextStartedActivity()).setup().get();
        idle();
        assertEquals("Ravi", ((TextView) owner.findViewById(R.id.fullname)).getText().toString());
        assertEquals(2, ((RecyclerView) owner.findViewById(R.id.gallery_recycler)).getAdapter().getItemCount());
    }

    @Test
    public void theOwnersDraftOpensInTheEditorAndAPortfolioPictureGoesToThePublishDialog() throws Exception {
        // Two boards by "me" are added. draft1 has complete set to 0 so it counts as a draft;
        // work1 has portfolio set to 1 so it lands in the portfolio tab.
        Map<String, Object> draft = HomeFeedTest.post("me", "Asha", 5000, "Unfinished", "3", "set1");
        draft.put("complete", 0);
        FirebaseFirestore.getInstance().document("board/draft1").set(draft);
        Map<String, Object> work = HomeFeedTest.post("me", "Asha", 6000, "Best work", "1", "abc");
        work.put("portfolio", 1);
        FirebaseFirestore.getInstance().document("board/work1").set(work);
        New_Ui_Activity home = home();
        home.findViewById(R.id.canvas_free).performClick();
        Profile_New profile = open(home);

        com.google.android.material.tabs.TabLayout tabs = profile.findViewById(R.id.tablayout);
        // Tab 1 shows the drafts list, which holds only draft1.
        tabs.getTabAt(1).select();
        RecyclerView drafts = profile.findViewById(R.id.drafts_recycler);
        assertEquals(1, drafts.getAdapter().getItemCount());
        drafts.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        drafts.layout(0, 0, 1080, 1920);
        drafts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.overlay_img).performClick();
        Intent editor = shadowOf(profile).getNextStartedActivity();
        assertEquals(com.solsarix.app.Drawing.Main.DraftViewActivity.class.getName(), editor.getComponent().getClassName());
        // A draft opens in DraftViewActivity with its board id, draft1.
        assertEquals("draft1", editor.getStringExtra("boardid"));

        // the portfolio tab: the add tile, then the one portfolio post
        tabs.getTabAt(2).select();
        RecyclerView portfolio = profile.findViewById(R.id.portfolio_recycler);
        // Two means the add tile at position 0 plus work1.
        assertEquals(2, portfolio.getAdapter().getItemCount());
        shadowOf(profile.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        portfolio.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        portfolio.layout(0, 0, 1080, 1920);
        // Position 0 is the add tile, which starts an ACTION_PICK picker once storage is granted.
        portfolio.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.overlay_img).performClick();
        Intent picker = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        // The picked picture is written under an images folder in the files directory, whose
        // parent must be created first.
        java.io.File picture = new java.io.File(profile.getFilesDir(), "images/best.png");
        picture.getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(profile).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picture)));
        idle();
        // The picked picture opens the title dialog tagged titledialog. Its arguments carry
        // portfolio 1, the file's absolute path and mediatype "1".
        androidx.fragment.app.Fragment dialog = profile.getSupportFragmentManager().findFragmentByTag("titledialog");
        assertEquals(1L, dialog.getArguments().getLong("portfolio"));
        assertEquals(picture.getAbsolutePath(), dialog.getArguments().getString("path"));
        assertEquals("1", dialog.getArguments().getString("mediatype"));
    }

    /** Adds a picture through the portfolio tab's add tile and posts it under the given title. */
    public static void addPortfolioPicture(Profile_New profile, String name) throws Exception {
        RecyclerView portfolio = profile.findViewById(R.id.portfolio_recycler);
        portfolio.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        portfolio.layout(0, 0, 1080, 1920);
        portfolio.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.overlay_img).performClick();
        Intent picker = shadowOf(profile).getNextStartedActivityForResult().intent;
        java.io.File picture = new java.io.File(profile.getFilesDir(), "images/" + name + ".png");
        picture.getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(profile).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picture)));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        androidx.fragment.app.DialogFragment dialog = (androidx.fragment.app.DialogFragment) profile.getSupportFragmentManager().findFragmentByTag("titledialog");
        ((EditText) dialog.getView().findViewById(R.id.title)).setText(name);
        dialog.getView().findViewById(R.id.save).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    @Test
    public void aNewUserAddsAFirstAndASecondPortfolioPicture() throws Exception {
        // The sync work manager is started on the application before the profile opens or any
        // picture is added.
        com.solsarix.app.SyncWorkManager.start(org.robolectric.RuntimeEnvironment.getApplication());
        // Storage is granted on the application, so the profile's picker click does not stop at a
        // permission request.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        New_Ui_Activity home = home();
        home.findViewById(R.id.canvas_free).performClick();
        Profile_New profile = open(home);
        ((com.google.android.material.tabs.TabLayout) profile.findViewById(R.id.tablayout)).getTabAt(2).select();
        RecyclerView portfolio = profile.findViewById(R.id.portfolio_recycler);
        // no boards yet: the add tile alone
        assertEquals(1, portfolio.getAdapter().getItemCount());

        addPortfolioPicture(profile, "Harbour");
        addPortfolioPicture(profile, "Lighthouse");
        // Three means the add tile plus the two pictures just added.
        assertEquals(3, portfolio.getAdapter().getItemCount());
        // A one-element array lets the success listener hand its result out of the lambda.
        com.google.firebase.firestore.QuerySnapshot[] boards = new com.google.firebase.firestore.QuerySnapshot[1];
        FirebaseFirestore.getInstance().collection("board").whereEqualTo("ownerid", "me").get().addOnSuccessListener(q -> boards[0] = q);
        idle();
        // Exactly two boards owned by "me", one per added picture.
        assertEquals(2, boards[0].size());
        for (com.google.firebase.firestore.DocumentSnapshot board : boards[0].getDocuments()) {
            assertEquals(1L, (long) board.getLong("portfolio"));
            String picture = ((java.util.List<String>) board.get("uploadedImages")).get(0);
            // Each board's first uploaded image must resolve through StoredObjects.file to a file
            // with content.
            assertTrue(com.solsarix.app.StoredObjects.file(picture).length() > 0);
        }
    }

    @Test
    public void anOwnerWhoDeniesStorageGetsNoPhotoPicker() {
        New_Ui_Activity home = home();
        home.findViewById(R.id.canvas_free).performClick();
        Profile_New profile = open(home);
        // No storage permission is granted in this test, so the click records a permission request
        // with code 111 instead of a picker.
        profile.findViewById(R.id.edit_profile_pic).performClick();
        assertEquals(111, shadowOf(profile).getNextStartedActivityForResult().requestCode);
        // Answers that request code with both storage permissions denied.
        profile.onRequestPermissionsResult(111, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED, android.content.pm.PackageManager.PERMISSION_DENIED});
        org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(profile).getNextStartedActivityForResult();
        // After the denial, either nothing more is started or the next start is not a pick intent.
        assertFalse(next != null && Intent.ACTION_PICK.equals(next.intent.getAction()));
    }
}
