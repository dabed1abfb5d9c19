/*
 * Covers the group chat flow end to end: opening a chat from the groups list or from a group feed,
 * sending text, a photo and documents, and starting new discussion topics. Results are checked in
 * the Discussion, topic_database and Images&Files collections, in the local files that
 * StoredObjects resolves, and in the rows of the laid-out RecyclerViews. Every test first writes
 * userid and fullname into the login preferences that the chat reads for the sender. The idle and
 * laidOut helpers run queued work and bind list rows, so any assert on a list must come after
 * both.
 */
package com.solsarix.app.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.android.gms.tasks.Task;
import com.solsarix.app.StoredObjects;
import com.solsarix.app.ImageAndFilePicker.AlbumGallery;
import com.solsarix.app.Models.GroupModel;
import com.solsarix.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DiscussionActivityTest {

    /**
     * Runs everything queued on Robolectric's paused main looper, including Task success
     * listeners, which run on the main thread by default, and UI posts; it does not run work
     * scheduled for a later time.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A RecyclerView creates no child views until it is measured and laid out. An exact pass at
     * 1080 by 1920 binds enough rows for the getChildAt calls. The same list is returned so calls
     * can be chained.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void aTextAndAPhotoSentInTheGroupChatShowInTheOrderSent() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit()
                .putString("userid", "u1").putString("fullname", "Asha").commit();
        // The group's users list includes u1, the logged-in user, which is what makes the group
        // appear in that user's groups tab.
        Map<String, Object> group = new HashMap<>();
        group.put("group_name", "trekkers");
        group.put("userId", "u2");
        group.put("userName", "Ravi");
        group.put("users", Arrays.asList("u2", "u1"));
        group.put("timeInMills", 1_700_000_000_000L);
        FirebaseFirestore.getInstance().collection("groups_data").document("g7").set(group);
        idle();

        // Groups home, first tab: my groups; tapping one opens its chat.
        GroupActivity home = Robolectric.buildActivity(GroupActivity.class).setup().get();
        idle();
        RecyclerView groups = laidOut(home.findViewById(R.id.grouplistrv));
        // The seeded group is the second row (index 1), not the first. With no messages sent yet,
        // its last-message text is built from the group's userName field.
        assertEquals("Ravi added you", ((TextView) groups.getChildAt(1).findViewById(R.id.last_message)).getText().toString());
        groups.getChildAt(1).findViewById(R.id.linear_main).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        // The chat is keyed by the group document id passed as the id extra, and that same id
        // names the Discussion document its messages go under.
        assertEquals("g7", open.getStringExtra("id"));
        DiscussionActivity chat = Robolectric.buildActivity(DiscussionActivity.class, open).setup().get();
        idle();

        ((EditText) chat.findViewById(R.id.editWriteMessage)).setText("Saturday 6am at the base?");
        chat.findViewById(R.id.btnSend).performClick();
        // idleFor moves the looper clock forward by two seconds, so work the send step posts with
        // a delay of up to two seconds also runs, which plain idle would leave queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // Attach, Images: the album picker hands back one photo.
        shadowOf(chat.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        chat.findViewById(R.id.menuBtn).performClick();
        chat.findViewById(R.id.rl1).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(AlbumGallery.class.getName(), pick.intent.getComponent().getClassName());
        // A real 40 by 30 JPEG is written to external storage because the upload step reads these
        // bytes; the picker result passes its path as a one-element String list under
        // selectedImages.
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/route.jpg");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // receiveResult delivers to onActivityResult with the request code of the original pick
        // intent, because Robolectric does not return results between activities by itself.
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("selectedImages", new ArrayList<>(Arrays.asList(photo.getAbsolutePath()))));
        idle();

        // The two items are read in ascending timestamp order: type "1" is the text and type "2"
        // the image.
        Task<QuerySnapshot> read = FirebaseFirestore.getInstance().collection("Discussion").document("g7").collection("items")
                .orderBy("timestamp", Query.Direction.ASCENDING).get();
        idle();
        List<DocumentSnapshot> items = read.getResult().getDocuments();
        assertEquals(2, items.size());
        assertEquals("1", items.get(0).getString("type"));
        assertEquals("2", items.get(1).getString("type"));
        // The images field holds a stored reference; StoredObjects.file maps it to a local file,
        // and isFile shows the upload actually wrote bytes.
        assertTrue(StoredObjects.file(items.get(1).getString("images")).isFile());

        RecyclerView messages = laidOut(chat.findViewById(R.id.recyclerChat));
        assertEquals(2, messages.getAdapter().getItemCount());
        assertEquals("Saturday 6am at the base?", ((TextView) messages.getChildAt(0).findViewById(R.id.textContentUser)).getText().toString());
        assertTrue(messages.getChildAt(1).findViewById(R.id.image) != null);
        // The group list shows the newest message.
        assertEquals("Image", ((TextView) laidOut(groups).getChildAt(1).findViewById(R.id.last_message)).getText().toString());

        // The group's chat starts the group's first discussion from its menu.
        assertTrue(((Toolbar) chat.findViewById(R.id.toolbar10)).getMenu().findItem(R.id.new_discussion) != null);
        // clickMenuItem calls onOptionsItemSelected directly with the toolbar's new_discussion
        // item.
        shadowOf(chat).clickMenuItem(R.id.new_discussion);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.title)).setText("Route");
        dialog.findViewById(R.id.save).performClick();
        idle();
        // The new topic is found by the chat's group id, g7, which shows that the topic is filed
        // under the open group.
        Task<QuerySnapshot> topics = FirebaseFirestore.getInstance().collection("topic_database").whereEqualTo("groupId", "g7").get();
        idle();
        assertEquals("Route", topics.getResult().getDocuments().get(0).getString("title"));
    }
    @Test
    public void aTopicOfTheGroupFeedOpensAndStartsANewTopicInTheGroup() {
        RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit()
                .putString("userid", "u1").putString("fullname", "Asha").commit();
        // A message from u2, who is not the logged-in user, is seeded under Discussion/d1. Because
        // the sender differs, it must render in the friend row layout rather than the user layout.
        Map<String, Object> said = new HashMap<>();
        said.put("userid", "u2");
        said.put("fullname", "Ravi");
        said.put("message", "Who brings the tent?");
        said.put("type", "1");
        said.put("timestamp", 1_700_000_000_000L);
        FirebaseFirestore.getInstance().collection("Discussion").document("d1").collection("items").add(said);
        idle();
        GroupModel trip = new GroupModel();
        trip.setGroupId("g1");
        trip.setGroupName("Trekkers");
        // Type "11" marks a discussion entry in the group feed, and boardid d1 links it to the
        // Discussion document seeded above, so tapping the entry opens that board.
        Map<String, Object> entry = new HashMap<>();
        entry.put("title", "Route");
        entry.put("ownername", "Ravi");
        entry.put("type", "11");
        entry.put("groupId", "g1");
        entry.put("boardid", "d1");
        entry.put("timeInMills", 1_700_000_000_000L);
        FirebaseFirestore.getInstance().collection("topic_database").add(entry);
        idle();

        // The group feed lists the discussion entry; tapping it opens the discussion.
        NotesActivity feed = Robolectric.buildActivity(NotesActivity.class, new Intent().putExtra("groupinfo", trip)).setup().get();
        idle();
        laidOut(feed.findViewById(R.id.feedsrecycler)).getChildAt(1).performClick();
        DiscussionActivity chat = Robolectric.buildActivity(DiscussionActivity.class, shadowOf(feed).getNextStartedActivity()).setup().get();
        idle();
        RecyclerView messages = laidOut(chat.findViewById(R.id.recyclerChat));
        // textContentFriend is used because the sender u2 differs from the logged-in u1; the first
        // test's own message used textContentUser.
        assertEquals("Who brings the tent?", ((TextView) messages.getChildAt(0).findViewById(R.id.textContentFriend)).getText().toString());

        shadowOf(chat).clickMenuItem(R.id.new_discussion);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Saving with an empty title shows a toast and writes nothing, and the save button stays
        // enabled so the user can correct the title and save again.
        dialog.findViewById(R.id.save).performClick();
        assertEquals("Title cannot be empty", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.findViewById(R.id.save).isEnabled());
        ((EditText) dialog.findViewById(R.id.title)).setText("Packing list");
        dialog.findViewById(R.id.save).performClick();
        idle();

        Task<QuerySnapshot> topics = FirebaseFirestore.getInstance().collection("topic_database").whereEqualTo("title", "Packing list").get();
        idle();
        // The new topic has type "11" and takes the open group's id, g1, from the feed's
        // GroupModel. Its boardid names a fresh Discussion document that the chat switches to.
        DocumentSnapshot topic = topics.getResult().getDocuments().get(0);
        assertEquals("Packing list", topic.getString("title"));
        assertEquals("11", topic.getString("type"));
        assertEquals("g1", topic.getString("groupId"));
        String id = topic.getString("boardid");
        // After saving, the action bar title and the send target both move to the new board, so
        // the next message is written under the new boardid.
        assertEquals("Packing list", chat.getSupportActionBar().getTitle().toString());

        ((EditText) chat.findViewById(R.id.editWriteMessage)).setText("Stove, tent, headlamps");
        chat.findViewById(R.id.btnSend).performClick();
        idle();
        Task<QuerySnapshot> items = FirebaseFirestore.getInstance().collection("Discussion").document(id).collection("items").get();
        idle();
        assertEquals("Stove, tent, headlamps", items.getResult().getDocuments().get(0).getString("message"));
        // Only the new message is listed; the message from the previous board d1 must not carry
        // over into the new chat.
        assertEquals(1, laidOut(chat.findViewById(R.id.recyclerChat)).getAdapter().getItemCount());
    }

    @Test
    public void ofTheDocumentsPickedInTheChatOnlySupportedOnesAreSentAndFiledInTheGroup() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit()
                .putString("userid", "u1").putString("fullname", "Asha").commit();
        // Two files are written: a .txt, which is expected to be accepted, and a .mp3, which is
        // expected to be rejected. Only the .txt should be sent.
        File dir = new File(Environment.getExternalStorageDirectory(), "Documents");
        dir.mkdirs();
        File list = new File(dir, "packing.txt");
        Files.write(list.toPath(), "tent, stove".getBytes());
        File song = new File(dir, "song.mp3");
        Files.write(song.toPath(), "ID3".getBytes());
        DiscussionActivity chat = Robolectric.buildActivity(DiscussionActivity.class,
                new Intent().putExtra("id", "g7").putExtra("name", "trekkers")).setup().get();
        idle();

        // card1 opens the document picker, and the result below is delivered as ClipData holding
        // two file URIs.
        chat.findViewById(R.id.card1).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        ClipData both = ClipData.newRawUri("", android.net.Uri.fromFile(list));
        both.addItem(new ClipData.Item(android.net.Uri.fromFile(song)));
        Intent picked = new Intent();
        picked.setClipData(both);
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        idle();

        // The unsupported file produces a toast and is skipped, while the supported one is still
        // sent; one bad item does not stop the batch.
        assertEquals("File not supported", ShadowToast.getTextOfLatestToast());
        Task<QuerySnapshot> sent = FirebaseFirestore.getInstance().collection("Discussion").document("g7").collection("items").get();
        Task<QuerySnapshot> filed = FirebaseFirestore.getInstance().collection("Images&Files").document("g7").collection("files").document("111111").collection("files").get();
        idle();
        assertEquals(1, sent.getResult().size());
        DocumentSnapshot item = sent.getResult().getDocuments().get(0);
        assertEquals("3", item.getString("type"));
        assertEquals("packing.txt", ((Map<?, ?>) item.get("filedetails")).get("name"));
        assertEquals("tent, stove", new String(Files.readAllBytes(StoredObjects.file(item.getString("file")).toPath())));
        // The group's file listing records exactly the same stored reference as the chat item, so
        // the chat and the files tab point to one copy.
        assertEquals(Collections.singletonList(item.getString("file")), filed.getResult().getDocuments().get(0).get("files"));
        assertEquals("packing.txt", ((TextView) laidOut(chat.findViewById(R.id.recyclerChat)).getChildAt(0).findViewById(R.id.filename)).getText().toString());
    }

    @Test
    public void aDocumentPickedAfterAnotherIsSentAlone() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit()
                .putString("userid", "u1").putString("fullname", "Asha").commit();
        File dir = new File(Environment.getExternalStorageDirectory(), "Documents");
        dir.mkdirs();
        DiscussionActivity chat = Robolectric.buildActivity(DiscussionActivity.class,
                new Intent().putExtra("id", "g7").putExtra("name", "trekkers")).setup().get();
        idle();

        for (String name : new String[]{"packing.txt", "route.txt"}) {
            File doc = new File(dir, name);
            Files.write(doc.toPath(), name.getBytes());
            chat.findViewById(R.id.card1).performClick();
            ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
            shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(doc)));
            idle();
        }

        Task<QuerySnapshot> sent = FirebaseFirestore.getInstance().collection("Discussion").document("g7").collection("items").get();
        idle();
        assertEquals(2, sent.getResult().size());
    }

    @Test
    public void aChatOpenedByItsGroupIdSendsTheMessageToThatGroup() {
        RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit()
                .putString("userid", "u1").putString("fullname", "Asha").commit();
        DiscussionActivity chat = Robolectric.buildActivity(DiscussionActivity.class,
                new Intent().putExtra("groupid", "g7").putExtra("name", "trekkers")).setup().get();
        idle();

        ((EditText) chat.findViewById(R.id.editWriteMessage)).setText("Bus at 5");
        chat.findViewById(R.id.btnSend).performClick();
        idle();

        Task<QuerySnapshot> sent = FirebaseFirestore.getInstance().collection("Discussion").document("g7").collection("items").get();
        idle();
        assertEquals("Bus at 5", sent.getResult().getDocuments().get(0).getString("message"));
        // The list holds exactly one row: the message just sent, shown once even though it is both
        // written locally and read back from the store.
        assertEquals(1, laidOut(chat.findViewById(R.id.recyclerChat)).getAdapter().getItemCount());
    }
}
