/*
 * Exercises the app's local database through PodsDBTools.getDatabase(...).feedDao(). It covers
 * contacts keyed by phone number, kanban reminders keyed by post id with their list and map
 * fields, and notifications grouped by board id. It also checks that a version-1 database file is
 * upgraded. Each test takes the DAO from the shared database object, and the @After step closes
 * that object and clears PodsDBTools' static INSTANCE field before the next test.
 */
package com.solsarix.app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.solsarix.app.Models.ChecklistModel;
import com.solsarix.app.Models.ContactModel;
import com.solsarix.app.Models.FileModel;
import com.solsarix.app.Models.KanbanItem;
import com.solsarix.app.Models.NotificationModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PodsDBToolsTest {

    /**
     * The Robolectric application context, used both to open the database and to find its file
     * path.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void closeDatabase() throws Exception {
        // Closes the shared database after each test, then clears INSTANCE so the next getDatabase
        // call does not find this closed object there.
        PodsDBTools.getDatabase(context).close();
        Field instance = PodsDBTools.class.getDeclaredField("INSTANCE");
        // INSTANCE is private, so setAccessible lets the test write it; set(null, ...) works
        // because the field is static.
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Builds a contact whose user id is set to an empty string; only updateContact later gives the
     * row a user, a picture and a followed status.
     */
    private static ContactModel contact(String number, String name) {
        ContactModel model = new ContactModel();
        model.setNumber(number);
        model.setName(name);
        model.setUserId("");
        return model;
    }

    @Test
    public void contactsAreStoredMatchedToUsersAndCleared() {
        DAO dao = PodsDBTools.getDatabase(context).feedDao();
        dao.addContact(contact("+15550001", "Ann"));
        dao.addContact(contact("+15550002", "Bob"));
        // the number is the key: the same number saved again replaces the row
        dao.addContact(contact("+15550001", "Ann B."));

        // as FriendsFragment/ContactActivity do once a number turns out to be a user
        dao.updateContact("https://pic/ann.png", "user-ann", "1", "+15550001");

        // Two rows remain because the third add replaced one; updateContact above took the
        // picture, user id, followed status and then the number of the row to change, in that
        // order, as the checks below read them back.
        List<ContactModel> contacts = dao.getAllContacts();
        assertEquals(2, contacts.size());
        // The order of getAllContacts is not relied on, so the row is picked by its number.
        ContactModel ann = contacts.get(0).getNumber().equals("+15550001") ? contacts.get(0) : contacts.get(1);
        assertEquals("Ann B.", ann.getName());
        assertEquals("user-ann", ann.getUserId());
        assertEquals("https://pic/ann.png", ann.getProfile_pic());
        assertEquals("1", ann.getFollowedstatus());

        dao.ClearContacts();
        // ClearContacts leaves no rows behind.
        assertTrue(dao.getAllContacts().isEmpty());
    }

    @Test
    public void kanbanAlarmIsReadBackByPostIdWithItsListsAndSchedule() {
        DAO dao = PodsDBTools.getDatabase(context).feedDao();
        // The schedule map mixes string values with a Boolean under "alarm"; the equality check
        // later passes only if each value comes back with its own type.
        HashMap<String, Object> alarmdata = new HashMap<>();
        alarmdata.put("date", "2024-05-01");
        alarmdata.put("time", "09:30");
        alarmdata.put("repeat", "true");
        alarmdata.put("no", "1");
        alarmdata.put("type", "Day");
        alarmdata.put("end", "0000-00-00");
        alarmdata.put("alarm", true);
        alarmdata.put("except", "17");
        FileModel file = new FileModel();
        file.setName("plan.pdf");
        file.setSize("1.2 MB");
        file.setType("pdf");
        KanbanItem item = new KanbanItem();
        item.setPostId("post-1");
        item.setId(4711);
        item.setTitle("Stand-up");
        item.setType("12");
        item.setBoardid("board-1");
        item.setTimeInMills(1714550000000L);
        item.setAlarmdata(alarmdata);
        // Checklist entries are built with the int indexes 1 and 2.
        item.setChecklistmodels(new ArrayList<>(Arrays.asList(new ChecklistModel(1, "agenda"), new ChecklistModel(2, "notes"))));
        item.setFiledetails(new ArrayList<>(Arrays.asList(file)));
        item.setAssignedUsers(new ArrayList<>(Arrays.asList("u1", "u2")));
        dao.upateKanban(item);
        // saving an edited item again keeps one row per post
        item.setTitle("Daily stand-up");
        dao.upateKanban(item);

        // One row after two saves: rows are keyed by post id, and the second save replaced the
        // first with its new title.
        assertEquals(1, dao.getKanbanAlarms().size());
        KanbanItem stored = dao.getKanbanAlarmsById("post-1");
        assertEquals("Daily stand-up", stored.getTitle());
        assertEquals(4711, stored.getId());
        assertEquals(1714550000000L, stored.getTimeInMills());
        // HashMap equality compares every key and value, so a Boolean read back as the string
        // "true" would fail here.
        assertEquals(alarmdata, stored.getAlarmdata());
        assertEquals("notes", stored.getChecklistmodels().get(1).getTitle());
        // The index given as the number 2 reads back as the string "2".
        assertEquals("2", stored.getChecklistmodels().get(1).getIndex());
        assertEquals("1.2 MB", stored.getFiledetails().get(0).getSize());
        assertEquals(Arrays.asList("u1", "u2"), stored.getAssignedUsers());
        // urls was never set and is still null after the round trip.
        assertNull(stored.getUrls());
        // a deleted or unknown reminder reads as null, which AlarmReceiver checks
        assertNull(dao.getKanbanAlarmsById("board-1"));
    }

    @Test
    public void notificationsGetNewIdsAndAreGroupedAndDeletedByBoard() {
        DAO dao = PodsDBTools.getDatabase(context).feedDao();
        // addNotification returns the new row's id as a long.
        long first = dao.addNotification(notification("board-1", "Ann posted"));
        long second = dao.addNotification(notification("board-1", "Bob posted"));
        dao.addNotification(notification("board-2", "Cy posted"));
        assertNotEquals(first, second);

        List<NotificationModel> board1 = dao.getNotificationByGroupId("board-1");
        assertEquals(2, board1.size());
        assertEquals("Ann posted", board1.get(0).getMessage());
        // Rows come back in insertion order, and getId holds the generated row id, so the second
        // row's id equals the value its add returned.
        assertEquals((int) second, board1.get(1).getId());

        // deletebyboardid returns how many rows it removed: both board-1 rows, while the single
        // board-2 row stays.
        assertEquals(2, dao.deletebyboardid("board-1"));
        assertTrue(dao.getNotificationByGroupId("board-1").isEmpty());
        assertEquals(1, dao.getNotificationByGroupId("board-2").size());
    }

    /**
     * Builds a notification on channel 7 with the given board as its group id and "Pod" as its
     * group name; its id is not set here.
     */
    private static NotificationModel notification(String board, String message) {
        NotificationModel model = new NotificationModel();
        model.setChannelid(7);
        model.setGroupid(board);
        model.setMessage(message);
        model.setGroupname("Pod");
        return model;
    }

    @Test
    public void versionOneDatabaseIsMigratedKeepingItsContacts() {
        // the version-1 schema: the three tables of version 2 without NotificationModel
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("podsdata.db"), null);
        // These definitions recreate the version-1 tables: KanbanItem and TopicModel keyed on
        // postId, ContactModel keyed on number.
        old.execSQL("CREATE TABLE `KanbanItem` (`userId` TEXT, `title` TEXT, `userName` TEXT, `mediatypes` TEXT, `desc` TEXT, `boardid` TEXT, `tabid` TEXT, `id` INTEGER NOT NULL, `checklistmodels` TEXT, `filedetails` TEXT, `alarmdata` TEXT, `groupId` TEXT, `assignedUsers` TEXT, `urls` TEXT, `uploadedImages` TEXT, `userPic` TEXT, `privacy` INTEGER NOT NULL, `date` TEXT, `time` TEXT, `type` TEXT, `members` TEXT, `timeInMills` INTEGER NOT NULL, `postId` TEXT NOT NULL, `websiteTitles` TEXT, `metaImageURls` TEXT, `uploadedFiles` TEXT, PRIMARY KEY(`postId`))");
        old.execSQL("CREATE TABLE `TopicModel` (`userId` TEXT NOT NULL, `title` TEXT, `userName` TEXT, `type` INTEGER NOT NULL, `groupId` TEXT, `mediatypes` TEXT, `checklistmodels` TEXT, `filedetails` TEXT, `uploadedImages` TEXT, `websiteTitles` TEXT, `userPic` TEXT, `privacy` INTEGER NOT NULL, `date` TEXT, `time` TEXT, `postId` TEXT NOT NULL, `members` TEXT, `timeInMills` INTEGER NOT NULL, `metaImageURls` TEXT, `polloptions` TEXT, `urls` TEXT, `uploadedFiles` TEXT, PRIMARY KEY(`postId`))");
        old.execSQL("CREATE TABLE `ContactModel` (`id` INTEGER NOT NULL, `userId` TEXT, `name` TEXT, `number` TEXT NOT NULL, `followedstatus` TEXT, `profile_pic` TEXT, PRIMARY KEY(`number`))");
        // One contact with only id, user id, name and number; followedstatus and profile_pic stay
        // null.
        old.execSQL("INSERT INTO ContactModel (id, userId, name, number) VALUES (0, 'user-ann', 'Ann', '+15550001')");
        // setVersion writes SQLite's user_version, marking the file as version 1.
        old.setVersion(1);
        // Closed so that PodsDBTools opens the same file itself.
        old.close();

        // Opening the file now has to bring it up from version 1 to the current schema.
        DAO dao = PodsDBTools.getDatabase(context).feedDao();
        // The contact inserted under the old schema survived the upgrade.
        assertEquals("Ann", dao.getAllContacts().get(0).getName());
        // Writing and reading a notification shows that the upgraded file has the notification
        // table the old schema lacked.
        dao.addNotification(notification("board-1", "Ann posted"));
        assertEquals(1, dao.getNotificationByGroupId("board-1").size());
    }
}
