/*
 * Holds table names, column names and CREATE TABLE statements for four plain SQLite tables:
 * platform_users, kanbanboard, groups and topics. Each nested class implements BaseColumns, so _ID
 * names the auto-incrementing integer key that every statement declares first. The statements are
 * only strings: they carry no IF NOT EXISTS, so whatever runs them must do so once per database.
 * These tables are separate from the Room tables in PodsDBTools_Impl, for example topics versus
 * TopicModel.
 */
package com.solsarix.app.database;

import android.provider.BaseColumns;

import java.util.ArrayList;

public class TransactionDbContract {

    // To prevent someone from accidentally instantiating the contract class,
    // make the constructor private.
    private TransactionDbContract() {
    }

    /* Inner class that defines the table contents */
    public static final class ContactEntry implements BaseColumns {
        /**
         * Keyed by _ID, not by phone number as Room's ContactModel is; number uniqueness comes
         * only from the UNIQUE constraint below.
         */
        public static final String TABLE_NAME = "platform_users";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_PROFILEPIC = "profilepic";
        public static final String COLUMN_NUMBER = "number";
        public static final String COLUMN_USER_ID = "user_id";

        /**
         * A second row with the same number fails under UNIQUE unless the insert uses a conflict
         * policy such as replace, while several null numbers are allowed because SQLite treats
         * nulls as distinct. user_id has INTEGER affinity, so text such as "42" is stored as the
         * integer 42.
         */
        public static final String SQL_CREATE_CONTACTS_TABLE =
                "CREATE TABLE " + TABLE_NAME + " ( " + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        COLUMN_NAME + " TEXT, " +
                        COLUMN_PROFILEPIC+" TEXT, " +
                        COLUMN_NUMBER + " TEXT UNIQUE, " +
                        COLUMN_USER_ID + " INTEGER);";
    }

    public static final class KanbanEntry implements BaseColumns {
        public static final String TABLE_NAME = "kanbanboard";
        public static final String COLUMN_BOARDID = "boardid";
        public static final String COLUMN_title = "title";
        public static final String COLUMN_desc = "desc";
        public static final String TABLE_ownerid = "ownerid";
        public static final String COLUMN_type = "type";
        public static final String COLUMN_groupId = "groupId";
        public static final String COLUMN_ownername = "ownername";
        public static final String COLUMN_createdon = "createdon";
        public static final String COLUMN_date = "date";
        public static final String COLUMN_time = "time";
        public static final String COLUMN_timeInMills = "timeInMills";

        /**
         * boardid is UNIQUE, so each board occupies one row. timeInMills has TEXT affinity, so
         * numbers stored there become text and ORDER BY compares them as strings: "9" sorts after
         * "10000".
         */
        public static final String SQL_CREATE_KANBAN_TABLE =
                "CREATE TABLE "+TABLE_NAME+" ( "
                        + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + COLUMN_BOARDID + " TEXT UNIQUE, "
                        + COLUMN_title + " TEXT, "
                        + COLUMN_desc + " TEXT , "
                        + TABLE_ownerid + " TEXT , "
                        + COLUMN_type + " TEXT , "
                        + COLUMN_groupId + " TEXT , "
                        + COLUMN_ownername + " TEXT , "
                        + COLUMN_createdon + " TEXT , "
                        + COLUMN_date + " TEXT , "
                        + COLUMN_time + " TEXT , "
                        + COLUMN_timeInMills + " TEXT"
                        + ");";
    }

    public static final class GroupEntry implements BaseColumns {
        public static final String TABLE_NAME = "groups";
        public static final String COLUMN_GROUP_ID = "group_id";
        public static final String COLUMN_GROUP_NAME = "group_name";
        public static final String COLUMN_GROUP_DESC = "group_desc";
        public static final String COLUMN_TYPE_ID = "type_id";
        public static final String COLUMN_FULL_NAME = "full_name";
        public static final String COLUMN_MOBILE_NUMBER = "mobile_no";
        public static final String COLUMN_USERS = "users";
        public static final String COLUMN_CREATED_AT = "created_at";
        public static final String COLUMN_UPDATED_AT = "updated_at";
        public static final String COLUMN_LAST_MESSAGE_ADDED = "last_message_added";
        public static final String COLUMN_GROUP_SETTINGS = "group_settings";
        /**
         * Nothing stops two rows from sharing a group_id, so any de-duplication is up to the
         * inserting code. last_message_added is declared BIGINT, which contains INT and so gets
         * INTEGER affinity: millisecond values keep numeric order, unlike TEXT columns.
         */
        public static final String SQL_CREATE_GROUP_TABLE =
                "CREATE TABLE "+TABLE_NAME+" ( "
                        + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + COLUMN_GROUP_ID + " INTEGER, "
                        + COLUMN_TYPE_ID + " INTEGER, "
                        + COLUMN_GROUP_NAME + " TEXT, "
                        + COLUMN_GROUP_DESC + " TEXT, "
                        + COLUMN_FULL_NAME + " TEXT, "
                        + COLUMN_MOBILE_NUMBER+" TEXT, "
                        + COLUMN_USERS + " TEXT, "
                        + COLUMN_CREATED_AT + " TEXT, "
                        + COLUMN_UPDATED_AT + " TEXT, "
                        + COLUMN_LAST_MESSAGE_ADDED + " BIGINT, "
                        + COLUMN_GROUP_SETTINGS + " TEXT"
                        + ");";
    }


    /* Inner class that defines the table contents */
    public static final class TopicEntry implements BaseColumns {
        public static final String TABLE_NAME = "topics";
        public static final String COLUMN_title = "title";
        public static final String COLUMN_USERID = "userId";
        public static final String COLUMN_USERNAME = "userName";
        public static final String COLUMN_type = "type";
        public static final String COLUMN_groupId = "groupId";
        public static final String COLUMN_uploadedImages = "uploadedImages";
        public static final String COLUMN_websiteTitles = "websiteTitles";
        public static final String COLUMN_userPic = "userPic";
        public static final String COLUMN_date = "date";
        public static final String COLUMN_time = "time";
        /**
         * Lower-case postid, while Room's TopicModel uses postId; SQLite matches column names
         * case-insensitively, so either spelling reaches this column.
         */
        public static final String COLUMN_POSTID = "postid";
        public static final String COLUMN_timeInMills = "timeInMills";
        public static final String COLUMN_metaImageURls = "metaImageURls";
        public static final String COLUMN_polloptions = "polloptions";
        public static final String COLUMN_urls = "urls";
        public static final String COLUMN_uploadedFiles = "uploadedFiles";

        private ArrayList<String> uploadedFiles;

        /**
         * postid is UNIQUE while _ID is the key. Unlike TopicModel, type and timeInMills are TEXT
         * here, so numbers written to them are stored as text.
         */
        public static final String SQL_CREATE_TOPIC_TABLE =
                "CREATE TABLE "+TABLE_NAME+" ( "
                        + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + COLUMN_POSTID + " TEXT UNIQUE, "
                        + COLUMN_title + " TEXT, "
                        + COLUMN_USERID + " TEXT , "
                        + COLUMN_USERNAME + " TEXT , "
                        + COLUMN_type + " TEXT , "
                        + COLUMN_groupId + " TEXT , "
                        + COLUMN_uploadedImages + " TEXT , "
                        + COLUMN_websiteTitles + " TEXT , "
                        + COLUMN_userPic +" TEXT , "
                        + COLUMN_date + " TEXT , "
                        + COLUMN_time + " TEXT , "
                        + COLUMN_timeInMills + " TEXT , "
                        + COLUMN_metaImageURls + " TEXT , "
                        + COLUMN_polloptions + " TEXT , "
                        + COLUMN_urls + " TEXT , "
                        + COLUMN_uploadedFiles + " TEXT"
                        + ");";
    }

}
