/*
 * Tests the home feed and provides the fixtures the other feed tests share. seedFeed writes a
 * signed-in user into the "login" preferences, moderator and admin lists, one running set, four
 * posts, the owner's points and weekly votes. home() starts the router activity and builds
 * New_Ui_Activity from the intent it fires, and row() lays out the feed to reach a row's views.
 * doc, count and stored idle the main looper after each Firestore or Storage call, then read what
 * the success listener left. The @Before seed runs per test, and the static helpers let other
 * classes seed and drive the same data.
 */
package com.solsarix.app.NewUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.solsarix.app.Activities.ContestsCarouselActivity;
import com.solsarix.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

    /**
     * Same instance that the static helpers get through FirebaseFirestore.getInstance().
     */
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();
    public static final String SETS = "Video_Input/8SS5s6C0RaSEAnpgzwHP/Sets";

    public static void idle() {
        // Runs every task queued on the main looper, including Firestore success listeners, so
        // callers can assert right after.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static DocumentSnapshot doc(String path) {
        // A lambda cannot assign a local variable, so the snapshot goes through a one-element
        // array. The result is null if the read has not succeeded once idle returns.
        DocumentSnapshot[] doc = new DocumentSnapshot[1];
        FirebaseFirestore.getInstance().document(path).get().addOnSuccessListener(d -> doc[0] = d);
        idle();
        return doc[0];
    }

    public static int count(String path) {
        QuerySnapshot[] q = new QuerySnapshot[1];
        FirebaseFirestore.getInstance().collection(path).get().addOnSuccessListener(s -> q[0] = s);
        idle();
        // q[0] is null, and this throws, if the query has not completed by the time idle returns.
        return q[0].size();
    }

    /**
     * The embedded question set uses week 12, matching the week_contest/week_12 path that seedFeed
     * writes votes to.
     */
    public static Map<String, Object> post(String owner, String ownerName, long time, String title, String mediatype, String setId) {
        Map<String, Object> set = new HashMap<>();
        set.put("name", "Sketch week");
        set.put("challenge", 1);
        set.put("week", 12);
        set.put("subtype", "d01");
        set.put("points", 3);
        Map<String, Object> post = new HashMap<>();
        post.put("ownerid", owner);
        post.put("ownername", ownerName);
        post.put("title", title);
        post.put("timeInMills", time);
        post.put("visibility", 1);
        post.put("questionset", set);
        post.put("questionsetId", setId);
        post.put("mediatypes", Collections.singletonList(mediatype));
        post.put("uploadedImages", Collections.singletonList("file:///sdcard/" + title + (mediatype.equals("3") ? ".mp4" : ".png")));
        post.put("hashtags", Collections.singletonList("sketch"));
        return post;
    }

    /** The feed as the start leaves it: a signed-in user, moderators, one live challenge and posts of three users. */
    @Before
    public void seed() {
        seedFeed();
    }

    public static void seedFeed() {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // commit writes synchronously, so the activities see this user as soon as they start.
        RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).edit().putString("userid", "me")
                .putString("fullname", "Asha").commit();
        // "mod" is the only moderator and the admin list starts empty; admin tests overwrite
        // Moderators/Admin.
        db.document("Moderators/Users").set(Collections.singletonMap("Ids", Collections.singletonList("mod")));
        db.document("Moderators/Admin").set(Collections.singletonMap("Ids", Collections.emptyList()));
        Map<String, Object> set = new HashMap<>();
        set.put("id", "set1");
        set.put("name", "Sketch week");
        set.put("challenge", 1);
        // The set started 1 s ago and ends 86,400,000 ms (24 h) from now, so it is live whenever
        // the test runs.
        set.put("starttime", System.currentTimeMillis() - 1000);
        set.put("endtime", System.currentTimeMillis() + 86400000L);
        db.document(SETS + "/set1").set(set);
        // Of the four posts, only ravi1 (time 3000) and meera1 (2000, a video) are public feed
        // posts. meera2 is a portfolio post and ravi2 has visibility 0, and both stay out of the
        // feed.
        db.document("board/ravi1").set(post("ravi", "Ravi", 3000, "Sunset", "1", "set1"));
        db.document("board/meera1").set(post("meera", "Meera", 2000, "Dance", "3", "set1"));
        Map<String, Object> portfolio = post("meera", "Meera", 1500, "Portfolio", "1", "set1");
        portfolio.put("portfolio", 1);
        db.document("board/meera2").set(portfolio);
        Map<String, Object> hidden = post("ravi", "Ravi", 1000, "Hidden", "1", "set1");
        hidden.put("visibility", 0);
        db.document("board/ravi2").set(hidden);
        // Points the vote tests expect to change: one vote moves 4 to 5.
        db.document("Points/ravi").set(Collections.singletonMap("score", 4));
        Map<String, Object> votes = new HashMap<>();
        votes.put("vote", 2);
        // Gives ravi1 the 2 votes its row shows.
        db.document("week_contest/week_12/board/ravi1").set(votes);
        // Flushes the queued writes so they are stored before any screen starts.
        idle();
    }

    /** Home as the start reaches it: the router hands on to New_Ui_Activity. */
    public static New_Ui_Activity home() {
        // Home is reached the way the app starts, through the router; its next started intent is
        // what New_Ui_Activity is built from.
        ContestsCarouselActivity router = Robolectric.buildActivity(ContestsCarouselActivity.class).setup().get();
        idle();
        Intent next = shadowOf(router).getNextStartedActivity();
        // visible() attaches the window, which the feed's RecyclerView needs before it can be laid
        // out.
        New_Ui_Activity home = Robolectric.buildActivity(New_Ui_Activity.class, next).setup().visible().get();
        idle();
        return home;
    }

    public static View row(New_Ui_Activity home, int position) {
        RecyclerView feed = home.findViewById(R.id.new_exo_rv);
        // Scroll, then measure and lay out at 1080x1920 so the holder for this position exists.
        // The following idle lets its bind finish loading.
        feed.scrollToPosition(position);
        feed.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        feed.layout(0, 0, 1080, 1920);
        idle();
        return feed.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Stores bytes through the Storage stand-in, as an upload does, and gives the object's download URL. */
    public static String stored(String path, byte[] bytes) {
        com.google.firebase.storage.StorageReference object = com.google.firebase.storage.FirebaseStorage.getInstance().getReference().child(path);
        // The upload must finish, which the next idle makes happen, before getDownloadUrl can
        // resolve.
        object.putBytes(bytes);
        idle();
        com.google.android.gms.tasks.Task<android.net.Uri> url = object.getDownloadUrl();
        idle();
        // Task.getResult throws if the task has not completed.
        return url.getResult().toString();
    }

    public static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Up to 600 rounds of 50 ms, about 30 s of real time and 30 s of looper clock, stopping as
        // soon as the condition holds.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            // the players' own threads wait on the shared clock too
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        // Fails the test if the condition never became true within the rounds.
        assertTrue(done.getAsBoolean());
    }

    private static byte[] png() {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // A blank 40x30 image encoded as PNG; the quality argument has no effect on PNG.
        android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theFeedShowsPublicPostsWithTheirOwnersAndVotes() {
        New_Ui_Activity home = home();
        RecyclerView feed = home.findViewById(R.id.new_exo_rv);
        // The portfolio post and the post with visibility 0 are left out, so two rows remain.
        assertEquals(2, feed.getAdapter().getItemCount());
        View first = row(home, 0);
        assertEquals("Ravi", text(first, R.id.user_name));
        assertEquals("2", text(first, R.id.likescount));
        assertEquals("Meera", text(row(home, 1), R.id.user_name));
    }

    @Test
    public void aVoteOnAPostCountsForItsOwnerAndASecondTapTakesItBack() {
        View row = row(home(), 0);
        row.findViewById(R.id.like).performClick();
        idle();
        // The first tap writes a like under the signed-in user's name, raises the owner's points
        // from 4 to 5 and the week votes from 2 to 3. The second tap undoes all three.
        assertEquals("Asha", doc("board/ravi1/likes/me").getString("name"));
        assertEquals(5L, (long) doc("Points/ravi").getLong("score"));
        assertEquals(3L, (long) doc("week_contest/week_12/board/ravi1").getLong("vote"));
        assertEquals("3", text(row, R.id.likescount));

        row.findViewById(R.id.like).performClick();
        idle();
        assertFalse(doc("board/ravi1/likes/me").exists());
        assertEquals(4L, (long) doc("Points/ravi").getLong("score"));
        assertEquals(2L, (long) doc("week_contest/week_12/board/ravi1").getLong("vote"));
        assertEquals("2", text(row, R.id.likescount));
    }

    @Test
    public void followingAPostsOwnerWritesBothSidesAndUnfollowingRemovesThem() {
        // Row 1 is meera1, a post whose owner is not the signed-in user.
        View row = row(home(), 1);
        row.findViewById(R.id.follow_text).performClick();
        idle();
        assertEquals("Meera", doc("followers/me/followed/meera").getString("name"));
        assertEquals("Asha", doc("followers/meera/followed_by/me").getString("name"));
        assertEquals("Following", text(row, R.id.follow_text));

        row.findViewById(R.id.follow_text).performClick();
        idle();
        assertFalse(doc("followers/me/followed/meera").exists());
        assertFalse(doc("followers/meera/followed_by/me").exists());
        assertEquals("Follow", text(row, R.id.follow_text));
    }

    @Test
    public void aCommentIsPostedUnderThePostAndAnEmptyOneIsNot() {
        View row = row(home(), 0);
        EditText input = row.findViewById(R.id.editTextAddComment);
        // Text that is only spaces counts as empty, so an error is set and nothing is written.
        input.setText("   ");
        row.findViewById(R.id.imageViewSend).performClick();
        idle();
        assertEquals("Please enter text", input.getError().toString());
        assertEquals(0, count("board/ravi1/items"));

        input.setText("Lovely colours");
        row.findViewById(R.id.imageViewSend).performClick();
        idle();
        assertEquals(1, count("board/ravi1/items"));
        // After a successful send the input is cleared.
        assertEquals("", input.getText().toString());
    }

    @Test
    public void theOwnerDeletesTheirPostWithItsVotes() {
        // At time 4000 this post is the newest, so it lands in row 0, and owner "me" makes the
        // delete button visible.
        Map<String, Object> mine = post("me", "Asha", 4000, "Mine", "1", "set1");
        db.document("board/mine").set(mine);
        db.document("Votes_Count/set1/board/mine").set(Collections.singletonMap("vote", 1));
        db.document("week_contest/week_12/board/mine").set(Collections.singletonMap("vote", 1));
        // After the delete, the owner is removed from the set's users, leaving only "ravi".
        db.document(SETS + "/set1").update("users", Arrays.asList("me", "ravi"));
        View row = row(home(), 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.delete).getVisibility());
        row.findViewById(R.id.delete).performClick();
        idle();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.yesBtn).performClick();
        idle();
        assertFalse(doc("board/mine").exists());
        assertFalse(doc("Votes_Count/set1/board/mine").exists());
        assertFalse(doc("week_contest/week_12/board/mine").exists());
        assertEquals(Collections.singletonList("ravi"), doc(SETS + "/set1").get("users"));
        assertEquals("Successfully Deleted", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAdminDeletingAnotherUsersPostTakesTheOwnerOutOfTheSet() {
        // Makes the signed-in user an admin, so ravi1's row in position 0 offers delete.
        db.document("Moderators/Admin").set(Collections.singletonMap("Ids", Collections.singletonList("me")));
        db.document("Votes_Count/set1/board/ravi1").set(Collections.singletonMap("vote", 2));
        db.document(SETS + "/set1").update("users", Arrays.asList("me", "ravi"));
        View row = row(home(), 0);
        row.findViewById(R.id.delete).performClick();
        idle();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.yesBtn).performClick();
        idle();
        assertFalse(doc("board/ravi1").exists());
        assertEquals(Collections.singletonList("me"), doc(SETS + "/set1").get("users"));
    }

    @Test
    public void downloadOnTheOwnersWriteUpSaysItHasNoFile() {
        // Mediatype "5" with writeUpText is a text post, so the download tap finds no file.
        Map<String, Object> mine = post("me", "Asha", 4000, "Rivers", "5", "set1");
        mine.put("writeUpText", "<p>Two rivers meet here.</p>");
        db.document("board/mine").set(mine);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        row(home(), 0).findViewById(R.id.download_img).performClick();

        assertEquals("This post has no file to download", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharingAStoredImagePostToWhatsAppQueuesItsDownloadAndSendsTheShare() throws Exception {
        byte[] picture = png();
        // The post's image now points at bytes actually stored, so the download can be checked
        // byte for byte.
        String url = stored("ravi1/images/sunset.png", picture);
        db.document("board/ravi1").update("uploadedImages", Collections.singletonList(url));
        New_Ui_Activity home = home();
        row(home, 0).findViewById(R.id.whatsappshare).performClick();
        idle();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.whatsapp_share).performClick();
        idle();

        android.app.DownloadManager downloads = (android.app.DownloadManager) home.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        // Exactly one download is queued. Its URI is the storage download URL and serves the same
        // bytes that were uploaded.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        String queued = shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString();
        assertTrue(queued.startsWith("https://firebasestorage.googleapis.com/"));
        try (java.io.InputStream in = new java.net.URL(queued).openStream()) {
            org.junit.Assert.assertArrayEquals(picture, in.readAllBytes());
        }
        // Marking the request done and advancing the clock by 5 s lets the app see the finished
        // download and start the share. Its text carries the post id URL-encoded (%3D is "="), and
        // the post's share counter becomes 1.
        shadowOf(shadowOf(downloads).getRequest(0)).setStatus(android.app.DownloadManager.STATUS_SUCCESSFUL);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals("com.whatsapp", share.getPackage());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("boardid%3Dravi1"));
        assertEquals(1L, (long) doc("board/ravi1").getLong("Whatsapp_count"));
    }

    @Test
    public void storedImagesShowAndStoredVideosPlayInTheFeed() throws Exception {
        db.document("board/ravi1").update("uploadedImages", Collections.singletonList(stored("ravi1/images/sunset.png", png())));
        // A clip made with argument 2; its duration is checked as 2000 ms further down.
        java.io.File clip = com.solsarix.app.VideoModule.Clips.video(new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "dance.mp4"), 2);
        // timeInMills 4000 makes meera1 newer than ravi1 (3000), so the video is row 0 and the
        // image is row 1.
        db.document("board/meera1").update("uploadedImages", Collections.singletonList(stored("meera1/images/dance.mp4", java.nio.file.Files.readAllBytes(clip.toPath()))),
                "timeInMills", 4000);
        New_Ui_Activity home = home();
        android.widget.ImageView image = row(home, 1).findViewById(R.id.linkimage);
        // Polls until the image loader has set a bitmap on the row.
        waitFor(() -> image.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);

        // the feed plays the row most in view when a scroll ends
        android.view.ViewGroup video = row(home, 0).findViewById(R.id.mediaContainer);
        ((com.solsarix.app.CustomViews.ExoPlayerRecyclerView) home.findViewById(R.id.new_exo_rv)).playVideo();
        // The player is found by scanning the media container for its PlayerView child.
        com.google.android.exoplayer2.Player player = null;
        for (int i = 0; i < video.getChildCount(); i++) {
            if (video.getChildAt(i) instanceof com.google.android.exoplayer2.ui.PlayerView) player = ((com.google.android.exoplayer2.ui.PlayerView) video.getChildAt(i)).getPlayer();
        }
        // An effectively final copy so the lambda below can use it.
        com.google.android.exoplayer2.Player playing = player;
        // Waits until the clip is ready or has failed; the next assert tells which happened.
        waitFor(() -> playing.getPlaybackState() == com.google.android.exoplayer2.Player.STATE_READY || playing.getPlayerError() != null);
        assertNull(playing.getPlayerError());
        // The duration must be 2000 ms, within 100 ms.
        assertEquals(2000, playing.getDuration(), 100);
    }

    @Test
    public void backFromAPostsWebPageReturnsToTheFeedAndASecondBackLeaves() {
        db.document("board/ravi1").update("urls", Collections.singletonList("https://example.org/sunsets"));
        New_Ui_Activity home = home();
        // The post's link opens in a web view inside home, which hides the main layout.
        row(home, 0).findViewById(R.id.img_urls).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.webview).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.main_layout).getVisibility());

        // The first back closes the web view and keeps the activity; only the second back finishes
        // it.
        home.onBackPressed();
        idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.main_layout).getVisibility());
        assertFalse(home.isFinishing());

        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    /** Opens a post's options menu and picks the item with this title. */
    public static void pick(View options, String title) {
        // Idling shows the popup. Every window root is then searched for a ListView whose MenuItem
        // titles are compared with the one asked for. Throws AssertionError if no window holds a
        // matching item.
        options.performClick();
        idle();
        android.view.WindowManagerGlobal windows = android.view.WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            android.widget.ListView list = root instanceof android.view.ViewGroup ? find((android.view.ViewGroup) root) : null;
            if (list == null) continue;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (title.equals(String.valueOf(((android.view.MenuItem) list.getAdapter().getItem(i)).getTitle()))) {
                    list.performItemClick(list.getChildAt(i), i, i);
                    idle();
                    return;
                }
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    private static android.widget.ListView find(android.view.ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof android.widget.ListView) return (android.widget.ListView) child;
            // Depth-first search that returns the first ListView found. A matching subtree is
            // searched twice, once to test it and once to return the result.
            if (child instanceof android.view.ViewGroup && find((android.view.ViewGroup) child) != null) return find((android.view.ViewGroup) child);
        }
        return null;
    }

    @Test
    public void anAdminSetsAPostsVotesAndHidesIt() {
        db.document("Moderators/Admin").set(Collections.singletonMap("Ids", Collections.singletonList("me")));
        db.document("Votes_Count/set1/board/ravi1").set(Collections.singletonMap("vote", 2));
        View row = row(home(), 0);
        // "Edit" opens a dialog where the vote count is typed; "9" replaces the stored 2.
        pick(row.findViewById(R.id.options), "Edit");
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.votes_edit)).setText("9");
        dialog.findViewById(R.id.update_votes_btn).performClick();
        idle();
        assertEquals(9L, (long) doc("Votes_Count/set1/board/ravi1").getLong("vote"));
        assertEquals("9", text(row, R.id.likescount));

        // The title is matched exactly, so it is spelled as the menu spells it.
        pick(row.findViewById(R.id.options), "Visiblity");
        idle();
        // Toggling visibility sets the post's field to 2 and the matching vote entry's field to 0.
        assertEquals(2L, (long) doc("board/ravi1").getLong("visibility"));
        assertEquals(0L, (long) doc("Votes_Count/set1/board/ravi1").getLong("visibility"));
    }
}
