/*
 * Keeps a local SQLite store of groups and of contacts (platform users), and creates tables for
 * topics and kanban boards that no method here reads or writes. One shared instance from
 * getInstance opens the database lazily, and each method asks it for a readable or writable handle
 * on every call. Contacts are matched either by their local _id or by their phone number, which
 * the table keeps unique. Groups are matched by their local _id or by the group_id they are stored
 * with. Groups can be written one at a time or as a list inside a single transaction.
 */
package com.solsarix.app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.solsarix.app.Models.ContactModel;
import com.solsarix.app.Models.GroupModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class TransactionDbHelper extends SQLiteOpenHelper {

    private static final String TAG = "TransactionDb";

    private static final String DATABASE_NAME = "Transactions.db";
    /**
     * Raising this number makes the platform call onUpgrade once on each existing install whose
     * stored version is lower.
     */
    private static final int DATABASE_VERSION = 10;
    private static TransactionDbHelper mInstance;

    /**
     * Constructor should be private to prevent direct instantiation.
     * make call to static method "getInstance()" instead.
     */
    private TransactionDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The first check skips the lock once the instance exists, and the second check inside the
     * lock stops two racing threads from each building one. The application context is stored
     * rather than the caller's, so the long-lived instance keeps no shorter-lived context alive.
     */
    public static TransactionDbHelper getInstance(Context ctx) {

        if (mInstance == null) {
            synchronized (TransactionDbHelper.class) {
                if (mInstance == null)
                    mInstance = new TransactionDbHelper(ctx.getApplicationContext());
            }
        }
        return mInstance;

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every create statement uses IF NOT EXISTS, so running onCreate again leaves existing
        // tables and their rows untouched.
        String createTable = "CREATE TABLE IF NOT EXISTS groups" +
                " ( _id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "group_id INTEGER, " +
                "type_id INTEGER, " +
                "group_name TEXT, " +
                "group_desc TEXT, " +
                "full_name TEXT, " +
                "mobile_no TEXT, " +
                "users TEXT, " +
                "created_at TEXT, " +
                "updated_at TEXT, " +
                "last_message_added BIGINT, " +
                "group_settings TEXT);";

        db.execSQL(createTable);

        // The UNIQUE constraint on number makes a second insert with the same phone number fail,
        // which addContact turns into a return value of 0.
        String createPlatformUserTable = "CREATE TABLE IF NOT EXISTS platform_users" +
                " ( _id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "name TEXT, " +
                "profilepic TEXT, " +
                "number TEXT UNIQUE, " +
                "user_id INTEGER);";

        db.execSQL(createPlatformUserTable);

        String createTopics = "CREATE TABLE IF NOT EXISTS topics" +
                " ( _id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "postid TEXT UNIQUE, " +
                "title TEXT, " +
                "userId TEXT , " +
                "userName TEXT , " +
                "type TEXT , " +
                "groupId TEXT , " +
                "uploadedImages TEXT , " +
                "websiteTitles TEXT , " +
                "userPic TEXT , " +
                "date TEXT , " +
                "time TEXT , " +
                "timeInMills TEXT , " +
                "metaImageURls TEXT , " +
                "polloptions TEXT , " +
                "urls TEXT , " +
                "uploadedFiles TEXT);";

        db.execSQL(createTopics);

        String createBoard = "CREATE TABLE IF NOT EXISTS kanbanboard" +
                " ( _id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "boardid TEXT UNIQUE, " +
                "title TEXT, " +
                "desc TEXT , " +
                "ownerid TEXT , " +
                "type TEXT , " +
                "groupId TEXT , " +
                "ownername TEXT , " +
                "createdon TEXT , " +
                "date TEXT , " +
                "time TEXT , " +
                "timeInMills TEXT);";

        db.execSQL(createBoard);

        Log.i(TAG, "onCreate: ");


    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

        Log.i(TAG, "onUpgrade: ");
        onCreate(sqLiteDatabase);
    }


    /**
     * Reads every contact row and returns them sorted by name using String.compareTo, so the order
     * is case-sensitive. A null name in any row would throw inside the comparator.
     */
    public List<ContactModel> getContacts() {

        SQLiteDatabase db = this.getReadableDatabase();

        List<ContactModel> podiumUser = new ArrayList<>();
        List<ContactModel> usersWithout_id = new ArrayList<>();

        Cursor cursor = db.query(
                "platform_users",
                null,
                null,
                null,
                null,
                null,
                null,
                null
        );


        // Only _id, name, number and user_id are copied into each model; profilepic is not read
        // here.
        while (cursor.moveToNext()) {
            ContactModel user = new ContactModel();

            user.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            user.setName(cursor.getString(cursor.getColumnIndex("name")));
            user.setNumber(cursor.getString(cursor.getColumnIndex("number")));
            user.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));

            Log.i(TAG, "getContacts: " + user.getName() + "  " + user.getNumber() + "  " + user.getUserId() + "  ");
            usersWithout_id.add(user);


        }
        cursor.close();

        Collections.sort(podiumUser, new Comparator<ContactModel>() {
            @Override
            public int compare(ContactModel contactModel, ContactModel t1) {
                return contactModel.getName().compareTo(t1.getName());
            }
        });


        Collections.sort(usersWithout_id, new Comparator<ContactModel>() {
            @Override
            public int compare(ContactModel contactModel, ContactModel t1) {
                return contactModel.getName().compareTo(t1.getName());
            }
        });

        // The result list starts empty, so the returned order is the sorted order of the rows read
        // above.
        podiumUser.addAll(usersWithout_id);


        return podiumUser;
    }

    /**
     * Returns the new row id, or 0 when the insert fails, for example when the number is already
     * stored. insertOrThrow throws instead of returning -1, and the empty catch leaves id at 0.
     */
    public long addContact(ContactModel model) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("name", model.getName());
        cv.put("number", model.getNumber());
        cv.put("user_id", model.getUserId());
        cv.put("profilepic", model.getProfile_pic());

        Log.i("", "addContact: " + model.getUserId());

        long id = 0;
        try {
            id = db.insertOrThrow("platform_users", null, cv);

        } catch (Exception e) {
        }
        return id;

    }

    /**
     * Returns the new row id from insert, which is -1 on failure. last_message_added is not set
     * here, so it starts as NULL until addLastMessageTimeInGroup writes it.
     */
    public long createGroup(GroupModel groupModel) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("group_id", groupModel.getGroupId());
        cv.put("group_name", groupModel.getGroupName());
        cv.put("group_desc", groupModel.getGroupDesc());
        cv.put("users", groupModel.getUsers());
        cv.put("type_id", groupModel.getTypeId());
        cv.put("mobile_no", groupModel.getMobileNo());
        cv.put("full_name", groupModel.getFullname());
        cv.put("created_at", groupModel.getCreatedAt());
        cv.put("updated_at", groupModel.getUpdatedAt());
        cv.put("group_settings", groupModel.getGroupSettings());

        long id = db.insert("groups", null, cv);

        return id;
    }


    /**
     * Rewrites only users, mobile_no and full_name. The row is found by the local _id column,
     * using the value returned by getuserId. The result is the number of rows changed, so 0 means
     * no row matched.
     */
    public long updateGroup(GroupModel groupModel) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("users", groupModel.getUsers());
        cv.put("mobile_no", groupModel.getMobileNo());
        cv.put("full_name", groupModel.getFullname());
        long id = db.update("groups", cv, "_id=?", new String[]{groupModel.getuserId()});

        return id;
    }

    /**
     * Each map key is a phone number. Only rows whose number already exists are updated, and
     * unknown numbers are skipped without inserting. Each update runs on its own, outside any
     * transaction.
     */
    public void updateUserInfo(HashMap<String, ContactModel> users) {

        Log.i("", "updateUseraaaaaIds: " + users.size());
        SQLiteDatabase db = this.getWritableDatabase();

        for (String number :
                users.keySet()) {
            ContentValues cv = new ContentValues();
            cv.put("user_id", users.get(number).getUserId());
            cv.put("name", users.get(number).getName());
            cv.put("profilepic", users.get(number).getProfile_pic());
            Log.i("", "updateUseraaaaaIds: " + number + "    " + users.get(number));

            String selection = "number= ?";
            String[] selectionArgs = {number};

            db.update("platform_users", cv,
                    selection,
                    selectionArgs);
        }


    }


    /**
     * A single ContentValues is reused for every group and cleared after each insert, so no value
     * from one group carries into the next.
     */
    public void addGroups(List<GroupModel> groups) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        db.beginTransaction();
        for (GroupModel groupModel : groups) {


            cv.put("group_id", groupModel.getGroupId());
            cv.put("group_name", groupModel.getGroupName());
            cv.put("group_desc", groupModel.getGroupDesc());
            cv.put("users", groupModel.getUsers());
            cv.put("full_name", groupModel.getFullname());
            cv.put("mobile_no", groupModel.getMobileNo());
            cv.put("type_id", groupModel.getTypeId());
            cv.put("created_at", groupModel.getCreatedAt());
            cv.put("updated_at", groupModel.getUpdatedAt());
            cv.put("group_settings", groupModel.getGroupSettings());
            db.insert("groups", null, cv);
            cv.clear();
        }
        // Marking the transaction successful before endTransaction makes all inserts commit
        // together. Without this call, endTransaction rolls them all back.
        db.setTransactionSuccessful();
        db.endTransaction();

    }


    /**
     * A null where clause deletes every row in groups.
     */
    public void removeAllGroups() {

        Log.i(TAG, "removeAllGroups: ");
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete("groups", null, null);
    }

    /**
     * Matches on group_id, the id stored with the group, not on the local _id column.
     */
    public void removeGroup(String id) {
        Log.i(TAG, "removeGroupTransactions: " + id);
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete("groups", "group_id = ?", new String[]{id});


    }

    /**
     * Loads every row of groups just to count them; getCount returns the number of rows in the
     * result.
     */
    public int getGroupsCount() {

        String countQuery = "SELECT * FROM groups";

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(countQuery, null);
        int cnt = cursor.getCount();

        // the first row is only logged when the table is not empty
        if (cursor.moveToFirst()) {
            Log.d("getGroupsCount: ", cursor.getLong(cursor.getColumnIndex("_id")) + " "
                    + cursor.getString(cursor.getColumnIndex("group_name")) + " "
                    + cursor.getString(cursor.getColumnIndex("group_desc")) + " "
                    + cursor.getLong(cursor.getColumnIndex("group_id")) + " "
                    + cursor.getString(cursor.getColumnIndex("users")) + " "
                    + cursor.getString(cursor.getColumnIndex("full_name")) + " "
                    + cursor.getString(cursor.getColumnIndex("mobile_no")) + " "
                    + cursor.getInt(cursor.getColumnIndex("type_id")));
        }

        cursor.close();
        return cnt;
    }


    /**
     * Returns only groups whose type_id equals groupTypeId. They are ordered by updated_at
     * descending as text, so for example "2024-05-01" sorts before "2024-04-30" only because the
     * strings share that fixed layout.
     */
    public List<GroupModel> getGroups(int groupTypeId) {

        SQLiteDatabase db = this.getReadableDatabase();

        // groupTypeId is an int, so appending it to the SQL string can only add digits and a minus
        // sign.
        String selection = "type_id=" + Integer.toString(groupTypeId);


        List<GroupModel> groupList = new ArrayList<>();

        Cursor cursor = db.query(
                "groups",
                null,
                selection,
                null,
                null,
                null,
                "updated_at DESC"
        );


        while (cursor.moveToNext()) {

            long id = cursor.getLong(cursor.getColumnIndex("_id"));
            String groupName = cursor.getString(cursor.getColumnIndex("group_name"));
            String groupDesc = cursor.getString(cursor.getColumnIndex("group_desc"));
            String groupId = cursor.getString(cursor.getColumnIndex("group_id"));
            String userId = cursor.getString(cursor.getColumnIndex("users"));
            String fullName = cursor.getString(cursor.getColumnIndex("full_name"));
            String mobileNo = cursor.getString(cursor.getColumnIndex("mobile_no"));

            GroupModel groupModel = new GroupModel();
            groupModel.setTypeId(cursor.getInt(cursor.getColumnIndex("type_id")));
            groupModel.setGroupName(groupName);
            groupModel.setGroupDesc(groupDesc);
            groupModel.setGroupId(groupId);
            groupModel.setUsers(userId);
            groupModel.setFullNames(fullName);
            groupModel.setMobileNos(mobileNo);
            groupModel.setCreatedAt(cursor.getString(cursor.getColumnIndex("created_at")));
            groupModel.setUpdatedAt(cursor.getString(cursor.getColumnIndex("updated_at")));
            groupModel.setGroupSettings(cursor.getString(cursor.getColumnIndex("group_settings")));
            groupModel.setCreatedAt(cursor.getString(cursor.getColumnIndex("created_at")));
            groupModel.setLastMessageAdded(cursor.getLong(cursor.getColumnIndex("last_message_added")));

            groupList.add(groupModel);

        }
        cursor.close();


        return groupList;
    }


    /**
     * Sets user_id on the single contact row whose local _id is id; other columns of the model are
     * ignored.
     */
    public void updateUserId(long id, ContactModel model) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("user_id", model.getUserId());

        db.update("platform_users", cv, "_id=?", new String[]{Long.toString(id)});

    }


    /**
     * userIds must hold at least one element, because args[0] is written before the loop. The IN
     * clause returns every contact whose user_id is in the list.
     */
    public List<ContactModel> getUserWithUserId(String[] userIds) {

        SQLiteDatabase db = this.getReadableDatabase();


        List<ContactModel> users = new ArrayList<>();


        // one placeholder per id, the ids are bound as arguments
        String[] args = new String[userIds.length];
        // For ids {"5", "9"} the loop builds "?,?" and args {"5", "9"}, giving WHERE user_id IN
        // (?,?).
        String users_id = "?";
        args[0] = String.valueOf(userIds[0]);
        for (int i = 1; i < userIds.length; i++) {
            users_id += ",";
            users_id += "?";
            args[i] = String.valueOf(userIds[i]);

        }

        String query = "SELECT * FROM platform_users" +
                " WHERE user_id IN (" + users_id + ");";


        Cursor cursor = db.rawQuery(query, args);

        while (cursor.moveToNext()) {
            ContactModel user = new ContactModel();

            user.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            user.setName(cursor.getString(cursor.getColumnIndex("name")));
            user.setNumber(cursor.getString(cursor.getColumnIndex("number")));
            user.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
            users.add(user);
        }

        cursor.close();
        return users;
    }


    /**
     * Like updateUserInfo, each key is a phone number, but only user_id is written here, taken
     * from the map's value. Numbers with no matching row change nothing.
     */
    public void updateUserIds(HashMap<String, String> users) {

        SQLiteDatabase db = this.getWritableDatabase();

        for (String number :
                users.keySet()) {
            ContentValues cv = new ContentValues();
            cv.put("user_id", users.get(number));
            Log.i(TAG, "updateUserIds: " + number + "    " + users.get(number));

            String selection = "number= ?";
            String[] selectionArgs = {number};

            db.update("platform_users", cv,
                    selection,
                    selectionArgs);
        }


    }

    /**
     * Empties only groups and platform_users; topics and kanbanboard keep their rows. Closing the
     * handle is allowed because the next getWritableDatabase or getReadableDatabase call reopens
     * the database.
     */
    public void clearDatabase() {

        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM groups");
        db.execSQL("DELETE FROM platform_users");
        db.close();
    }

    /**
     * Matches on group_id. The logged value is the count of updated rows, not a row id.
     */
    public void setGroupUpdatedDate(String updatedDate, String groupId) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("updated_at", updatedDate);

        int _id = db.update("groups", cv, "group_id=?", new String[]{groupId});

        Log.d(TransactionDbHelper.class.getSimpleName(), "setGroupUpdatedDate:  + Id: " + _id);

    }


    /**
     * roomId is matched against group_id. This is the only method here that writes
     * last_message_added, which getGroups reads back.
     */
    public void addLastMessageTimeInGroup(long timeStamp, String roomId) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("last_message_added", timeStamp);

        db.update("groups", cv, "group_id=?", new String[]{roomId});

    }
}
