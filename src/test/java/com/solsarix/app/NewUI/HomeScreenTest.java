/*
 * Robolectric tests of the home screen New_Ui_Activity, run on the feed that HomeFeedTest.seedFeed
 * writes before each test. Each test builds the screen with HomeFeedTest.home(), clicks its views
 * and then reads the intents the shadow activity recorded. A click is judged by the screen and
 * extras it would start, without running that screen. Documents a test needs must be written
 * before home() is called. Writes made after the screen is built are followed by idle() before the
 * assertions that depend on them.
 */
package com.solsarix.app.NewUI;

import static com.solsarix.app.NewUI.HomeFeedTest.home;
import static com.solsarix.app.NewUI.HomeFeedTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.solsarix.app.Activities.CertificateActivity;
import com.solsarix.app.Activities.ContestsCarouselActivity;
import com.solsarix.app.Activities.Learning_Activity;
import com.solsarix.app.Activities.ReferralActivity;
import com.solsarix.app.Activities.SettingsActivity;
import com.solsarix.app.Activities.Single_SetView;
import com.solsarix.app.Activities.User_Gallery;
import com.solsarix.app.Back_Stick_Upload.Activities.Image_upload.MainBackground_Upload;
import com.solsarix.app.Back_Stick_Upload.Activities.Music_upload.MainActivity_Audio;
import com.solsarix.app.Back_Stick_Upload.Activities.Video_upload.MainActivity_video;
import com.solsarix.app.Drawing.Main.HandleDrawingActivity;
import com.solsarix.app.GroupTask.GroupTaskCreateGroupActivity;
import com.solsarix.app.GroupTask.Group_Middle_Activity;
import com.solsarix.app.NewUI.Profile.Profile_New;
import com.solsarix.app.QuestionSet.QuestionSet;
import com.solsarix.app.R;
import com.solsarix.app.Swipe.SwipeActivity;
import com.solsarix.app.Winners.All_WinnersActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Robolectric runner runs Android framework code on the JVM, with shadows that record started
 * activities, results and dialogs for the assertions below.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Before
    public void seed() {
        // Runs before every test so each one starts from the same seeded documents; tests that
        // need more write them on top before building the screen.
        HomeFeedTest.seedFeed();
    }

    /**
     * Clicks the view and takes the next recorded start, which consumes it, so each call only sees
     * the intent from its own click. If the click starts nothing, the intent is null and
     * getComponent throws. The view's resource entry name is the assertion message, so a failure
     * names the shortcut. resolveActivity with flags 0 also requires the target to be declared in
     * the manifest, so a class that exists but is not registered fails here.
     */
    private static void opens(New_Ui_Activity home, int id, Class<?> screen) {
        home.findViewById(id).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(home.getResources().getResourceEntryName(id), screen.getName(), intent.getComponent().getClassName());
        assertNotNull(screen.getName(), home.getPackageManager().resolveActivity(intent, 0));
    }

    @Test
    public void eachShortcutOpensItsScreenAndModeratorsGetTheUploadOnes() {
        // Lists "me", the id the suite uses for the signed-in user, as the only moderator. It is
        // written before home() so the screen sees it when it loads.
        FirebaseFirestore.getInstance().document("Moderators/Users").set(Collections.singletonMap("Ids", Collections.singletonList("me")));
        New_Ui_Activity home = home();
        // Checked before any click; the test below expects GONE when this document is not written.
        assertEquals(View.VISIBLE, home.findViewById(R.id.sticker_add).getVisibility());
        opens(home, R.id.create_space_linlay, QuestionSet.class);
        opens(home, R.id.my_spaces, SwipeActivity.class);
        // This shortcut and the next both lead to HandleDrawingActivity.
        opens(home, R.id.linear_create, HandleDrawingActivity.class);
        opens(home, R.id.make_video_linear, HandleDrawingActivity.class);
        opens(home, R.id.top_referrals, ReferralActivity.class);
        opens(home, R.id.top_group, Group_Middle_Activity.class);
        opens(home, R.id.top_add_group, GroupTaskCreateGroupActivity.class);
        opens(home, R.id.setting, SettingsActivity.class);
        opens(home, R.id.top_certificate, CertificateActivity.class);
        opens(home, R.id.top_learning, Learning_Activity.class);
        opens(home, R.id.gallery_top, User_Gallery.class);
        opens(home, R.id.canvas_free, Profile_New.class);
        opens(home, R.id.top_video, All_WinnersActivity.class);
        // The three upload shortcuts can only be clicked here because the moderator document made
        // them visible.
        opens(home, R.id.sticker_add, MainBackground_Upload.class);
        opens(home, R.id.video_add, MainActivity_video.class);
        opens(home, R.id.audio_add, MainActivity_Audio.class);
    }

    @Test
    public void theUploadShortcutsStayHiddenForOtherUsers() {
        // Relies on the seeded feed not listing the current user as a moderator.
        assertEquals(View.GONE, home().findViewById(R.id.sticker_add).getVisibility());
    }

    @Test
    public void theChallengeStripShowsLiveChallengesAfterTheCreateTile() {
        Map<String, Object> ended = new HashMap<>();
        ended.put("name", "Old week");
        // The challenge field is set to 1 and starttime 5 and endtime 10 put the whole window in
        // the past, so this challenge has already ended.
        ended.put("challenge", 1);
        ended.put("starttime", 5L);
        ended.put("endtime", 10L);
        FirebaseFirestore.getInstance().document(HomeFeedTest.SETS + "/old").set(ended);
        New_Ui_Activity home = home();
        // the home strip (each feed row holds a challenge_recycler of its own too)
        RecyclerView strip = org.robolectric.util.ReflectionHelpers.getField(home, "challenge_recycler");
        // A manual measure and layout, 1080 wide and at most 1920 high, make the RecyclerView
        // create and bind rows; without it getChildAt would return no bound child.
        strip.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        strip.layout(0, 0, 1080, 1920);
        // Three covers the Create Space tile at position 0 plus the challenges the strip keeps
        // from the seed and the write above.
        assertEquals(3, strip.getAdapter().getItemCount());
        assertEquals("Create Space", ((TextView) strip.getChildAt(0).findViewById(R.id.contestText)).getText().toString());
        TextView live = strip.getChildAt(1).findViewById(R.id.contestText);
        assertEquals("Sketch week", live.getText().toString());
        // A click on a challenge opens Single_SetView with the challenge's document id, set1, as
        // SetId.
        live.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Single_SetView.class.getName(), intent.getComponent().getClassName());
        assertEquals("set1", intent.getStringExtra("SetId"));
    }

    @Test
    public void aClosedHomeStripNoLongerFollowsTheUsersBoards() {
        // Reads the sign-in task's result directly and keeps the uid, so the post below is owned
        // by the signed-in user.
        String uid = FirebaseAuth.getInstance().signInWithEmailAndPassword("asha@example.com", "x").getResult().getUser().getUid();
        // Written before home is opened, so the strip's boards list should hold just this board.
        FirebaseFirestore.getInstance().document("board/mine1").set(HomeFeedTest.post(uid, "Asha", 4000, "Morning", "1", "set1"));
        // Home is reached through ContestsCarouselActivity; the intent it starts is replayed into
        // a controller so the test can drive home's lifecycle later.
        ContestsCarouselActivity router = Robolectric.buildActivity(ContestsCarouselActivity.class).setup().get();
        idle();
        ActivityController<New_Ui_Activity> opened = Robolectric.buildActivity(New_Ui_Activity.class, shadowOf(router).getNextStartedActivity()).setup().visible();
        idle();
        RecyclerView.Adapter strip = ReflectionHelpers.<RecyclerView>getField(opened.get(), "challenge_recycler").getAdapter();
        // The boards field is private, so it is read through ReflectionHelpers on the adapter kept
        // from the open screen.
        assertEquals(1, ReflectionHelpers.<List<?>>getField(strip, "boards").size());

        // The adapter reference outlives the destroyed activity. A size still at 1 after the later
        // write shows the activity no longer follows the user's boards.
        opened.pause().stop().destroy();
        // the user posts again after leaving home
        FirebaseFirestore.getInstance().document("board/mine2").set(HomeFeedTest.post(uid, "Asha", 5000, "Evening", "1", "set1"));
        idle();

        assertEquals(1, ReflectionHelpers.<List<?>>getField(strip, "boards").size());
    }

    @Test
    public void aLinkOnAPostOpensInTheWebViewAndBackReturnsToTheFeed() {
        // Adds a link to the seeded board ravi1; row 0 must be that post for the img_urls click
        // below to open it.
        FirebaseFirestore.getInstance().document("board/ravi1").update("urls", Collections.singletonList("https://example.org/tips"));
        idle();
        New_Ui_Activity home = home();
        HomeFeedTest.row(home, 0).findViewById(R.id.img_urls).performClick();
        // Opening a link swaps the feed for the WebView: the WebView becomes VISIBLE and
        // main_layout GONE.
        assertEquals(View.VISIBLE, home.findViewById(R.id.webview).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.main_layout).getVisibility());
        assertEquals("https://example.org/tips", shadowOf((android.webkit.WebView) home.findViewById(R.id.webview)).getLastLoadedUrl());
        // Back while the WebView shows brings main_layout back instead of leaving the screen.
        home.onBackPressed();
        assertEquals(View.VISIBLE, home.findViewById(R.id.main_layout).getVisibility());
    }

    @Test
    public void theIntroShowsOnTheFirstOpenOnly() {
        // commit writes synchronously, so the flag is set before home() reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("first", true).commit();
        home();
        // The intro is expected to be the most recently created dialog.
        Dialog intro = ShadowDialog.getLatestDialog();
        assertTrue(intro.isShowing());
        intro.findViewById(R.id.cross_btn).performClick();
        assertFalse(intro.isShowing());
        // The default passed is true, so a missing key would also fail; only an explicit false
        // passes.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("first", true));
    }

    @Test
    public void aPickedVideoGoesToTheEditorAndPickedPhotosArePreviewedAndMakeAStory() {
        New_Ui_Activity home = home();
        // Granting storage first lets the clicks go straight to the pickers.
        shadowOf(home.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        home.findViewById(R.id.edit_video_linear).performClick();
        Intent videoPicker = shadowOf(home).getNextStartedActivityForResult().intent;
        // Delivers the picked file URI as if the video picker returned it. The editor then gets
        // its path, /sdcard/DCIM/clip.mp4, without the file scheme, and a long edit extra of 1.
        shadowOf(home).receiveResult(videoPicker, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.parse("file:///sdcard/DCIM/clip.mp4")));
        Intent editor = shadowOf(home).getNextStartedActivity();
        assertEquals(com.solsarix.app.Drawing.Main.TranscoderActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("/sdcard/DCIM/clip.mp4", editor.getStringExtra("filePath"));
        assertEquals(1L, editor.getLongExtra("edit", 0));

        home.findViewById(R.id.photo_story_linear).performClick();
        Intent picker = shadowOf(home).getNextStartedActivityForResult().intent;
        // Two ClipData items stand for a multi-select result from the photo picker.
        android.content.ClipData picks = android.content.ClipData.newRawUri("", android.net.Uri.parse("file:///sdcard/DCIM/a.png"));
        picks.addItem(new android.content.ClipData.Item(android.net.Uri.parse("file:///sdcard/DCIM/b.png")));
        Intent result = new Intent();
        result.setClipData(picks);
        shadowOf(home).receiveResult(picker, android.app.Activity.RESULT_OK, result);
        assertEquals(View.VISIBLE, home.findViewById(R.id.selected_images_linear).getVisibility());
        // the two picks and the add cell
        assertEquals(3, ((RecyclerView) home.findViewById(R.id.story_recycler)).getAdapter().getItemCount());

        home.findViewById(R.id.ok_story).performClick();
        Intent story = shadowOf(home).getNextStartedActivity();
        assertEquals(com.solsarix.app.SlideShow.SliderShowActivity.class.getName(), story.getComponent().getClassName());
        // The story gets the file paths in pick order, a.png then b.png.
        assertEquals(java.util.Arrays.asList("/sdcard/DCIM/a.png", "/sdcard/DCIM/b.png"), story.getStringArrayListExtra("images"));
    }
}
