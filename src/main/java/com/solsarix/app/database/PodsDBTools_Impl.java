/*
 * Supplies the SQLite open helper, change tracker, table wipe and DAO behind PodsDBTools. On first
 * access to podsdata.db, RoomOpenHelper handles a new file with createAllTables and then onCreate.
 * It handles a version 1 file with MIGRATION_1_2 and then validateMigration, which throws unless
 * every table's live layout matches the expected one. onOpen runs after either path. The hash
 * strings given to RoomOpenHelper are compared with the one stored in room_master_table, and a
 * mismatch stops the open. The four table names recur in creating, dropping, validating, tracking
 * and clearing, so a schema change must touch every list.
 */
package com.solsarix.app.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public final class PodsDBTools_Impl extends PodsDBTools {
  /**
   * Created lazily by feedDao; volatile so that feedDao's unlocked first read sees a fully built
   * DAO_Impl published by another thread.
   */
  private volatile DAO _dAO;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 2 passed to the Delegate is the schema version; an existing file at version 1 goes
    // through MIGRATION_1_2 and validateMigration before it is used.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // KanbanItem and TopicModel are keyed by the text postId, so a second row with the same
        // postId conflicts on insert; id is an ordinary NOT NULL column here, not a key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `KanbanItem` (`userId` TEXT, `title` TEXT, `userName` TEXT, `mediatypes` TEXT, `desc` TEXT, `boardid` TEXT, `tabid` TEXT, `id` INTEGER NOT NULL, `checklistmodels` TEXT, `filedetails` TEXT, `alarmdata` TEXT, `groupId` TEXT, `assignedUsers` TEXT, `urls` TEXT, `uploadedImages` TEXT, `userPic` TEXT, `privacy` INTEGER NOT NULL, `date` TEXT, `time` TEXT, `type` TEXT, `members` TEXT, `timeInMills` INTEGER NOT NULL, `postId` TEXT NOT NULL, `websiteTitles` TEXT, `metaImageURls` TEXT, `uploadedFiles` TEXT, PRIMARY KEY(`postId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TopicModel` (`userId` TEXT NOT NULL, `title` TEXT, `userName` TEXT, `type` INTEGER NOT NULL, `groupId` TEXT, `mediatypes` TEXT, `checklistmodels` TEXT, `filedetails` TEXT, `uploadedImages` TEXT, `websiteTitles` TEXT, `userPic` TEXT, `privacy` INTEGER NOT NULL, `date` TEXT, `time` TEXT, `postId` TEXT NOT NULL, `members` TEXT, `timeInMills` INTEGER NOT NULL, `metaImageURls` TEXT, `polloptions` TEXT, `urls` TEXT, `uploadedFiles` TEXT, PRIMARY KEY(`postId`))");
        // ContactModel is keyed by number rather than id, so each phone number is stored at most
        // once.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ContactModel` (`id` INTEGER NOT NULL, `userId` TEXT, `name` TEXT, `number` TEXT NOT NULL, `followedstatus` TEXT, `profile_pic` TEXT, PRIMARY KEY(`number`))");
        // Identical to the MIGRATION_1_2 statement, so fresh installs and upgraded files end with
        // the same table; AUTOINCREMENT keeps SQLite from reusing ids of deleted rows.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `NotificationModel` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `channelid` INTEGER NOT NULL, `groupid` TEXT, `message` TEXT, `groupname` TEXT)");
        // INSERT OR REPLACE on the fixed id 42 keeps room_master_table at exactly one row, holding
        // the hash that later opens are checked against.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"9a26ec2afab2947ef59f941643dba1f5\")");
      }

      // Drops the four entity tables but leaves room_master_table, whose single row
      // createAllTables overwrites when it rebuilds the schema.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `KanbanItem`");
        _db.execSQL("DROP TABLE IF EXISTS `TopicModel`");
        _db.execSQL("DROP TABLE IF EXISTS `ContactModel`");
        _db.execSQL("DROP TABLE IF EXISTS `NotificationModel`");
      }

      // Runs once, right after createAllTables on a new file, and forwards to callbacks registered
      // on the builder; the list may be null, hence the check.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stored before the tracker and the callbacks run, so code they trigger can reach the open
        // database through this RoomDatabase.
        mDatabase = _db;
        // Prepares the tracker's bookkeeping on this connection so that observers of the four
        // tables are told about writes.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // For each table it compares the whole layout: column names, declared types, NOT NULL flags,
      // primary-key positions, foreign keys and indices. The first mismatch throws, so a
      // half-migrated file is never used.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // The capacity hint equals the 26 columns; the key set must match the live columns
        // exactly, so one extra or missing column fails.
        final HashMap<String, TableInfo.Column> _columnsKanbanItem = new HashMap<String, TableInfo.Column>(26);
        _columnsKanbanItem.put("userId", new TableInfo.Column("userId", "TEXT", false, 0));
        _columnsKanbanItem.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsKanbanItem.put("userName", new TableInfo.Column("userName", "TEXT", false, 0));
        _columnsKanbanItem.put("mediatypes", new TableInfo.Column("mediatypes", "TEXT", false, 0));
        _columnsKanbanItem.put("desc", new TableInfo.Column("desc", "TEXT", false, 0));
        _columnsKanbanItem.put("boardid", new TableInfo.Column("boardid", "TEXT", false, 0));
        _columnsKanbanItem.put("tabid", new TableInfo.Column("tabid", "TEXT", false, 0));
        // The arguments are the column name, the declared type, NOT NULL, and the position in the
        // primary key, where 0 means not part of it.
        _columnsKanbanItem.put("id", new TableInfo.Column("id", "INTEGER", true, 0));
        _columnsKanbanItem.put("checklistmodels", new TableInfo.Column("checklistmodels", "TEXT", false, 0));
        _columnsKanbanItem.put("filedetails", new TableInfo.Column("filedetails", "TEXT", false, 0));
        _columnsKanbanItem.put("alarmdata", new TableInfo.Column("alarmdata", "TEXT", false, 0));
        _columnsKanbanItem.put("groupId", new TableInfo.Column("groupId", "TEXT", false, 0));
        _columnsKanbanItem.put("assignedUsers", new TableInfo.Column("assignedUsers", "TEXT", false, 0));
        _columnsKanbanItem.put("urls", new TableInfo.Column("urls", "TEXT", false, 0));
        _columnsKanbanItem.put("uploadedImages", new TableInfo.Column("uploadedImages", "TEXT", false, 0));
        _columnsKanbanItem.put("userPic", new TableInfo.Column("userPic", "TEXT", false, 0));
        _columnsKanbanItem.put("privacy", new TableInfo.Column("privacy", "INTEGER", true, 0));
        _columnsKanbanItem.put("date", new TableInfo.Column("date", "TEXT", false, 0));
        _columnsKanbanItem.put("time", new TableInfo.Column("time", "TEXT", false, 0));
        _columnsKanbanItem.put("type", new TableInfo.Column("type", "TEXT", false, 0));
        _columnsKanbanItem.put("members", new TableInfo.Column("members", "TEXT", false, 0));
        _columnsKanbanItem.put("timeInMills", new TableInfo.Column("timeInMills", "INTEGER", true, 0));
        // The only key column, at position 1, mirroring PRIMARY KEY(`postId`).
        _columnsKanbanItem.put("postId", new TableInfo.Column("postId", "TEXT", true, 1));
        _columnsKanbanItem.put("websiteTitles", new TableInfo.Column("websiteTitles", "TEXT", false, 0));
        _columnsKanbanItem.put("metaImageURls", new TableInfo.Column("metaImageURls", "TEXT", false, 0));
        _columnsKanbanItem.put("uploadedFiles", new TableInfo.Column("uploadedFiles", "TEXT", false, 0));
        // Empty sets state that this table is expected to have no foreign keys and no indices.
        final HashSet<TableInfo.ForeignKey> _foreignKeysKanbanItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesKanbanItem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoKanbanItem = new TableInfo("KanbanItem", _columnsKanbanItem, _foreignKeysKanbanItem, _indicesKanbanItem);
        // Reads the layout the file actually has; a missing table yields no columns, which fails
        // the comparison below.
        final TableInfo _existingKanbanItem = TableInfo.read(_db, "KanbanItem");
        if (! _infoKanbanItem.equals(_existingKanbanItem)) {
          throw new IllegalStateException("Migration didn't properly handle KanbanItem(com.solsarix.app.Models.KanbanItem).\n"
                  + " Expected:\n" + _infoKanbanItem + "\n"
                  + " Found:\n" + _existingKanbanItem);
        }
        final HashMap<String, TableInfo.Column> _columnsTopicModel = new HashMap<String, TableInfo.Column>(21);
        // Unlike KanbanItem, TopicModel's userId is NOT NULL and its type is INTEGER, matching its
        // CREATE statement.
        _columnsTopicModel.put("userId", new TableInfo.Column("userId", "TEXT", true, 0));
        _columnsTopicModel.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsTopicModel.put("userName", new TableInfo.Column("userName", "TEXT", false, 0));
        _columnsTopicModel.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columnsTopicModel.put("groupId", new TableInfo.Column("groupId", "TEXT", false, 0));
        _columnsTopicModel.put("mediatypes", new TableInfo.Column("mediatypes", "TEXT", false, 0));
        _columnsTopicModel.put("checklistmodels", new TableInfo.Column("checklistmodels", "TEXT", false, 0));
        _columnsTopicModel.put("filedetails", new TableInfo.Column("filedetails", "TEXT", false, 0));
        _columnsTopicModel.put("uploadedImages", new TableInfo.Column("uploadedImages", "TEXT", false, 0));
        _columnsTopicModel.put("websiteTitles", new TableInfo.Column("websiteTitles", "TEXT", false, 0));
        _columnsTopicModel.put("userPic", new TableInfo.Column("userPic", "TEXT", false, 0));
        _columnsTopicModel.put("privacy", new TableInfo.Column("privacy", "INTEGER", true, 0));
        _columnsTopicModel.put("date", new TableInfo.Column("date", "TEXT", false, 0));
        _columnsTopicModel.put("time", new TableInfo.Column("time", "TEXT", false, 0));
        _columnsTopicModel.put("postId", new TableInfo.Column("postId", "TEXT", true, 1));
        _columnsTopicModel.put("members", new TableInfo.Column("members", "TEXT", false, 0));
        _columnsTopicModel.put("timeInMills", new TableInfo.Column("timeInMills", "INTEGER", true, 0));
        _columnsTopicModel.put("metaImageURls", new TableInfo.Column("metaImageURls", "TEXT", false, 0));
        _columnsTopicModel.put("polloptions", new TableInfo.Column("polloptions", "TEXT", false, 0));
        _columnsTopicModel.put("urls", new TableInfo.Column("urls", "TEXT", false, 0));
        _columnsTopicModel.put("uploadedFiles", new TableInfo.Column("uploadedFiles", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTopicModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTopicModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTopicModel = new TableInfo("TopicModel", _columnsTopicModel, _foreignKeysTopicModel, _indicesTopicModel);
        final TableInfo _existingTopicModel = TableInfo.read(_db, "TopicModel");
        if (! _infoTopicModel.equals(_existingTopicModel)) {
          throw new IllegalStateException("Migration didn't properly handle TopicModel(com.solsarix.app.Models.TopicModel).\n"
                  + " Expected:\n" + _infoTopicModel + "\n"
                  + " Found:\n" + _existingTopicModel);
        }
        final HashMap<String, TableInfo.Column> _columnsContactModel = new HashMap<String, TableInfo.Column>(6);
        // number, not id, is the key at position 1, while id stays a plain NOT NULL column.
        _columnsContactModel.put("id", new TableInfo.Column("id", "INTEGER", true, 0));
        _columnsContactModel.put("userId", new TableInfo.Column("userId", "TEXT", false, 0));
        _columnsContactModel.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsContactModel.put("number", new TableInfo.Column("number", "TEXT", true, 1));
        _columnsContactModel.put("followedstatus", new TableInfo.Column("followedstatus", "TEXT", false, 0));
        _columnsContactModel.put("profile_pic", new TableInfo.Column("profile_pic", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysContactModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesContactModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoContactModel = new TableInfo("ContactModel", _columnsContactModel, _foreignKeysContactModel, _indicesContactModel);
        final TableInfo _existingContactModel = TableInfo.read(_db, "ContactModel");
        if (! _infoContactModel.equals(_existingContactModel)) {
          throw new IllegalStateException("Migration didn't properly handle ContactModel(com.solsarix.app.Models.ContactModel).\n"
                  + " Expected:\n" + _infoContactModel + "\n"
                  + " Found:\n" + _existingContactModel);
        }
        final HashMap<String, TableInfo.Column> _columnsNotificationModel = new HashMap<String, TableInfo.Column>(5);
        // AUTOINCREMENT is not among the Column arguments, so only NOT NULL and key position 1 are
        // checked for id.
        _columnsNotificationModel.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsNotificationModel.put("channelid", new TableInfo.Column("channelid", "INTEGER", true, 0));
        _columnsNotificationModel.put("groupid", new TableInfo.Column("groupid", "TEXT", false, 0));
        _columnsNotificationModel.put("message", new TableInfo.Column("message", "TEXT", false, 0));
        _columnsNotificationModel.put("groupname", new TableInfo.Column("groupname", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNotificationModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNotificationModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNotificationModel = new TableInfo("NotificationModel", _columnsNotificationModel, _foreignKeysNotificationModel, _indicesNotificationModel);
        final TableInfo _existingNotificationModel = TableInfo.read(_db, "NotificationModel");
        if (! _infoNotificationModel.equals(_existingNotificationModel)) {
          throw new IllegalStateException("Migration didn't properly handle NotificationModel(com.solsarix.app.Models.NotificationModel).\n"
                  + " Expected:\n" + _infoNotificationModel + "\n"
                  + " Found:\n" + _existingNotificationModel);
        }
      }
    }, "9a26ec2afab2947ef59f941643dba1f5", "24517310f2ab7f968473e34fd93cfeda");
    // Pairs the file name from the builder with the callback above that creates, migrates and
    // validates the tables.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // No openHelperFactory is set in PodsDBTools, so Room's default factory, backed by the
    // platform SQLiteOpenHelper, is used; the file opens on first database access, not here.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // These names must match the created tables; only changes to these four tables reach
    // observers.
    return new InvalidationTracker(this, "KanbanItem","TopicModel","ContactModel","NotificationModel");
  }

  @Override
  public void clearAllTables() {
    // Room skips this check when the builder allowed main-thread queries, as PodsDBTools does.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All four deletes commit together: if one throws, setTransactionSuccessful is skipped and
      // endTransaction rolls every table back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `KanbanItem`");
      _db.execSQL("DELETE FROM `TopicModel`");
      _db.execSQL("DELETE FROM `ContactModel`");
      _db.execSQL("DELETE FROM `NotificationModel`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs in finally, so it happens even after a rollback; in WAL mode a full checkpoint copies
      // pending pages into the main file so VACUUM can shrink it, and close releases the returned
      // cursor.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped while a caller's outer
      // transaction is still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public DAO feedDao() {
    // Double-checked locking: this unlocked read skips the lock once the DAO exists, and the
    // second check under the lock stops two threads that both saw null from building two DAO_Impl
    // objects.
    if (_dAO != null) {
      return _dAO;
    } else {
      synchronized(this) {
        if(_dAO == null) {
          _dAO = new DAO_Impl(this);
        }
        return _dAO;
      }
    }
  }
}
