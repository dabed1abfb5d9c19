/*
 * Stores kanban items, contacts and notifications in a Room SQLite database and maps rows back
 * into model objects. Writes go through insertion adapters or shared update and delete statements
 * that the constructor sets up once. Each write runs in its own transaction, which commits only if
 * setTransactionSuccessful is reached before endTransaction. Reads bind any argument into a pooled
 * query, look up every column index first, then copy each cursor row field by field into a new
 * model. KanbanItem list and map fields are stored as strings through four converter instances,
 * which both the insert binding and the readers use.
 */
package com.solsarix.app.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.solsarix.app.Models.ContactModel;
import com.solsarix.app.Models.KanbanItem;
import com.solsarix.app.Models.NotificationModel;
import com.solsarix.app.database.TypeConvertors.ArraylistConvertor;
import com.solsarix.app.database.TypeConvertors.ChecklistmodelConverter;
import com.solsarix.app.database.TypeConvertors.FileMoelArraylistConvertor;
import com.solsarix.app.database.TypeConvertors.HashMapConvertor;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements DAO on the single RoomDatabase given to the constructor. Every field is final and set
 * at construction, so one instance serves all calls against that database.
 */
public final class DAO_Impl implements DAO {
  /**
   * Database that every statement is compiled against and that every transaction and query runs
   * on.
   */
  private final RoomDatabase __db;

  /**
   * Turns seven KanbanItem list fields into one text column each and back: mediatypes,
   * assignedUsers, urls, uploadedImages, websiteTitles, metaImageURls and uploadedFiles. All seven
   * columns share this one instance.
   */
  private final ArraylistConvertor arraylistConvertor = new ArraylistConvertor();

  /**
   * Converts checklistmodels to the text bound at index 9 of the kanban insert, and back when
   * reading.
   */
  private final ChecklistmodelConverter checklistmodelConverter = new ChecklistmodelConverter();

  /**
   * Converts filedetails to the text bound at index 10 of the kanban insert, and back when
   * reading.
   */
  private final FileMoelArraylistConvertor fileMoelArraylistConvertor = new FileMoelArraylistConvertor();

  /**
   * Converts the alarmdata map with fromMap and toMap, unlike the list converters, which use
   * fromArray and toArray; it fills index 11 of the kanban insert.
   */
  private final HashMapConvertor hashMapConvertor = new HashMapConvertor();

  /**
   * Writes a whole KanbanItem as one row; upateKanban reuses its compiled INSERT.
   */
  private final EntityInsertionAdapter __insertionAdapterOfKanbanItem;

  private final EntityInsertionAdapter __insertionAdapterOfContactModel;

  /**
   * Writes notifications; its SQL wraps the id placeholder in nullif, unlike the other two
   * adapters.
   */
  private final EntityInsertionAdapter __insertionAdapterOfNotificationModel;

  /**
   * Shared UPDATE behind updateContact. Each acquire must be matched by a release; if it is not,
   * later calls compile a fresh statement every time instead of reusing this one.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateContact;

  /**
   * Shared statement behind ClearContacts; its DELETE has no WHERE clause and no parameters.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearContacts;

  /**
   * Shared statement behind deletebyboardid; its one parameter is compared with the groupid column
   * of NotificationModel.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeletebyboardid;

  /**
   * Supplies only the SQL text for the three adapters and three shared statements. Each statement
   * is compiled the first time it is acquired, not here.
   */
  public DAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfKanbanItem = new EntityInsertionAdapter<KanbanItem>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE deletes any existing row that clashes on a unique or primary key and
        // then inserts, so saving an item with an existing key overwrites it instead of failing.
        // bind fills the 26 placeholders by position, so the column order here and the index
        // numbers in bind must change together.
        return "INSERT OR REPLACE INTO `KanbanItem`(`userId`,`title`,`userName`,`mediatypes`,`desc`,`boardid`,`tabid`,`id`,`checklistmodels`,`filedetails`,`alarmdata`,`groupId`,`assignedUsers`,`urls`,`uploadedImages`,`userPic`,`privacy`,`date`,`time`,`type`,`members`,`timeInMills`,`postId`,`websiteTitles`,`metaImageURls`,`uploadedFiles`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, KanbanItem value) {
        if (value.getUserId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUserId());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getUserName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUserName());
        }
        // The converter runs first, and its result, not the raw field, decides between NULL and a
        // string. A field the converter maps to null is therefore stored as NULL.
        final String _tmp = arraylistConvertor.fromArray(value.getMediatypes());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        if (value.getDesc() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDesc());
        }
        if (value.getBoardid() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getBoardid());
        }
        if (value.getTabid() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getTabid());
        }
        // id, privacy and timeInMills are bound with bindLong and have no null branch, so these
        // three columns are never NULL when written through this adapter.
        stmt.bindLong(8, value.getId());
        final String _tmp_1 = checklistmodelConverter.fromArray(value.getChecklistmodels());
        if (_tmp_1 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_1);
        }
        final String _tmp_2 = fileMoelArraylistConvertor.fromArray(value.getFiledetails());
        if (_tmp_2 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_2);
        }
        // alarmdata is a map, so it goes through fromMap instead of fromArray.
        final String _tmp_3 = hashMapConvertor.fromMap(value.getAlarmdata());
        if (_tmp_3 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmp_3);
        }
        if (value.getGroupId() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getGroupId());
        }
        final String _tmp_4 = arraylistConvertor.fromArray(value.getAssignedUsers());
        if (_tmp_4 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, _tmp_4);
        }
        final String _tmp_5 = arraylistConvertor.fromArray(value.getUrls());
        if (_tmp_5 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, _tmp_5);
        }
        final String _tmp_6 = arraylistConvertor.fromArray(value.getUploadedImages());
        if (_tmp_6 == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, _tmp_6);
        }
        if (value.getUserPic() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getUserPic());
        }
        // privacy is a number column, so it is bound as a long like id.
        stmt.bindLong(17, value.getPrivacy());
        if (value.getDate() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getDate());
        }
        if (value.getTime() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getTime());
        }
        if (value.getType() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getType());
        }
        if (value.getMembers() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getMembers());
        }
        // timeInMills keeps its full long value here and is read back with getLong.
        stmt.bindLong(22, value.getTimeInMills());
        if (value.getPostId() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getPostId());
        }
        final String _tmp_7 = arraylistConvertor.fromArray(value.getWebsiteTitles());
        if (_tmp_7 == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, _tmp_7);
        }
        final String _tmp_8 = arraylistConvertor.fromArray(value.getMetaImageURls());
        if (_tmp_8 == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, _tmp_8);
        }
        final String _tmp_9 = arraylistConvertor.fromArray(value.getUploadedFiles());
        if (_tmp_9 == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, _tmp_9);
        }
      }
    };
    this.__insertionAdapterOfContactModel = new EntityInsertionAdapter<ContactModel>(__db) {
      @Override
      public String createQuery() {
        // The column list includes id, so a contact is written with whatever id its model holds,
        // and any row clashing on a unique or primary key is replaced.
        return "INSERT OR REPLACE INTO `ContactModel`(`id`,`userId`,`name`,`number`,`followedstatus`,`profile_pic`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContactModel value) {
        // Unlike the notification adapter, id is bound as it is, with no nullif, so an id of 0 is
        // stored as 0.
        stmt.bindLong(1, value.getId());
        if (value.getUserId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUserId());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getNumber() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getNumber());
        }
        if (value.getFollowedstatus() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFollowedstatus());
        }
        if (value.getProfile_pic() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getProfile_pic());
        }
      }
    };
    this.__insertionAdapterOfNotificationModel = new EntityInsertionAdapter<NotificationModel>(__db) {
      @Override
      public String createQuery() {
        // nullif turns a bound 0 into NULL. A new model whose id is still 0 therefore does not
        // write key 0; for an integer primary key, SQLite assigns the next rowid instead.
        return "INSERT OR REPLACE INTO `NotificationModel`(`id`,`channelid`,`groupid`,`message`,`groupname`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NotificationModel value) {
        // Binding 0 here triggers the nullif above. For example, a NotificationModel with id 0 is
        // inserted with a NULL id, while one with id 7 writes 7 and replaces any clashing row.
        stmt.bindLong(1, value.getId());
        // channelid is bound as a long with no null branch, so it is always written.
        stmt.bindLong(2, value.getChannelid());
        if (value.getGroupid() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getGroupid());
        }
        if (value.getMessage() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMessage());
        }
        if (value.getGroupname() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getGroupname());
        }
      }
    };
    this.__preparedStmtOfUpdateContact = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholders run userId, profile_pic, followedstatus, then number in the WHERE clause.
        // Every row with that number is updated, not just the first.
        final String _query = "UPDATE ContactModel SET userId = ?,profile_pic = ?, followedstatus= ? WHERE number =?";
        return _query;
      }
    };
    this.__preparedStmtOfClearContacts = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every contact row at once.
        final String _query = "DELETE FROM ContactModel";
        return _query;
      }
    };
    this.__preparedStmtOfDeletebyboardid = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // A NULL argument matches no row, because groupid = NULL is never true in SQL.
        final String _query = "DELETE FROM NotificationModel WHERE groupid = ?";
        return _query;
      }
    };
  }

  @Override
  public void upateKanban(final KanbanItem datamodel) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfKanbanItem.insert(datamodel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long addContact(final ContactModel model) {
    __db.beginTransaction();
    try {
      // insertAndReturnId returns the rowid of the newly inserted row, or -1 if SQLite reports no
      // insert. The value is taken before commit but reaches the caller only after endTransaction
      // in finally has run.
      long _result = __insertionAdapterOfContactModel.insertAndReturnId(model);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long addNotification(final NotificationModel model) {
    __db.beginTransaction();
    try {
      // When the model's id was 0, this is the key SQLite chose. The model object itself is not
      // updated, so callers that need the new id must use this return value.
      long _result = __insertionAdapterOfNotificationModel.insertAndReturnId(model);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateContact(final String profilepic, final String userId, final String status,
      final String number) {
    // The statement is acquired before the transaction starts and released only after it ends, in
    // finally, so it is handed back even if binding or executing throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateContact.acquire();
    __db.beginTransaction();
    try {
      // Index 1 is userId even though profilepic is the method's first parameter; binding follows
      // the SET order in the SQL, not the order of the method's parameters.
      int _argIndex = 1;
      if (userId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, userId);
      }
      _argIndex = 2;
      if (profilepic == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, profilepic);
      }
      _argIndex = 3;
      if (status == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, status);
      }
      _argIndex = 4;
      // A null number binds NULL, and number = NULL is never true, so no contact is updated.
      if (number == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, number);
      }
      // The changed-row count is discarded, so a number that is in no row updates nothing and
      // raises no error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateContact.release(_stmt);
    }
  }

  @Override
  public void ClearContacts() {
    // All contacts are deleted in one transaction, so either every row goes or, if the delete
    // throws, none does.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearContacts.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearContacts.release(_stmt);
    }
  }

  @Override
  public int deletebyboardid(final String boardid) {
    // Acquire and release bracket the transaction as in updateContact, so the shared statement is
    // returned on every path.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeletebyboardid.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (boardid == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, boardid);
      }
      // This is the number of notification rows removed. For example, it is 0 when no row has that
      // groupid, or when boardid is null.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeletebyboardid.release(_stmt);
    }
  }

  @Override
  public List<KanbanItem> getKanbanAlarms() {
    // Reads every KanbanItem row, with no WHERE clause or ORDER BY, so list order is whatever
    // SQLite returns. The lower-case table name still resolves because SQLite table names are
    // case-insensitive.
    final String _sql = "Select * from kanbanitem ";
    // Pooled query with zero arguments; it is released in finally so the pool can reuse it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are looked up by name once, before the loop. A missing column throws here
      // before any item is built, which ties this reader to the column names in the insert SQL.
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfUserName = _cursor.getColumnIndexOrThrow("userName");
      final int _cursorIndexOfMediatypes = _cursor.getColumnIndexOrThrow("mediatypes");
      final int _cursorIndexOfDesc = _cursor.getColumnIndexOrThrow("desc");
      final int _cursorIndexOfBoardid = _cursor.getColumnIndexOrThrow("boardid");
      final int _cursorIndexOfTabid = _cursor.getColumnIndexOrThrow("tabid");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfChecklistmodels = _cursor.getColumnIndexOrThrow("checklistmodels");
      final int _cursorIndexOfFiledetails = _cursor.getColumnIndexOrThrow("filedetails");
      final int _cursorIndexOfAlarmdata = _cursor.getColumnIndexOrThrow("alarmdata");
      final int _cursorIndexOfGroupId = _cursor.getColumnIndexOrThrow("groupId");
      final int _cursorIndexOfAssignedUsers = _cursor.getColumnIndexOrThrow("assignedUsers");
      final int _cursorIndexOfUrls = _cursor.getColumnIndexOrThrow("urls");
      final int _cursorIndexOfUploadedImages = _cursor.getColumnIndexOrThrow("uploadedImages");
      final int _cursorIndexOfUserPic = _cursor.getColumnIndexOrThrow("userPic");
      final int _cursorIndexOfPrivacy = _cursor.getColumnIndexOrThrow("privacy");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfMembers = _cursor.getColumnIndexOrThrow("members");
      final int _cursorIndexOfTimeInMills = _cursor.getColumnIndexOrThrow("timeInMills");
      final int _cursorIndexOfPostId = _cursor.getColumnIndexOrThrow("postId");
      final int _cursorIndexOfWebsiteTitles = _cursor.getColumnIndexOrThrow("websiteTitles");
      final int _cursorIndexOfMetaImageURls = _cursor.getColumnIndexOrThrow("metaImageURls");
      final int _cursorIndexOfUploadedFiles = _cursor.getColumnIndexOrThrow("uploadedFiles");
      // The list is presized to the row count; an empty table gives an empty list, never null.
      final List<KanbanItem> _result = new ArrayList<KanbanItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final KanbanItem _item;
        // Each row gets a fresh KanbanItem whose fields are set from the columns of the same name.
        // A NULL text column comes back from getString as null.
        _item = new KanbanItem();
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(_tmpTitle);
        final String _tmpUserName;
        _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
        _item.setUserName(_tmpUserName);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfMediatypes);
        // Each list or map column is read back through the same converter that wrote it in the
        // insert adapter. The string produced by fromArray must therefore be one that
        // toArray accepts.
        _item.setMediatypes(arraylistConvertor.toArray(_tmp));
        final String _tmpDesc;
        _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
        _item.setDesc(_tmpDesc);
        final String _tmpBoardid;
        _tmpBoardid = _cursor.getString(_cursorIndexOfBoardid);
        _item.setBoardid(_tmpBoardid);
        final String _tmpTabid;
        _tmpTabid = _cursor.getString(_cursorIndexOfTabid);
        _item.setTabid(_tmpTabid);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfChecklistmodels);
        _item.setChecklistmodels(checklistmodelConverter.toArray(_tmp_1));
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfFiledetails);
        _item.setFiledetails(fileMoelArraylistConvertor.toArray(_tmp_2));
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfAlarmdata);
        // alarmdata is decoded with toMap, the counterpart of the fromMap call in the insert
        // binding.
        _item.setAlarmdata(hashMapConvertor.toMap(_tmp_3));
        final String _tmpGroupId;
        _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
        _item.setGroupId(_tmpGroupId);
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfAssignedUsers);
        _item.setAssignedUsers(arraylistConvertor.toArray(_tmp_4));
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfUrls);
        _item.setUrls(arraylistConvertor.toArray(_tmp_5));
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfUploadedImages);
        _item.setUploadedImages(arraylistConvertor.toArray(_tmp_6));
        final String _tmpUserPic;
        _tmpUserPic = _cursor.getString(_cursorIndexOfUserPic);
        _item.setUserPic(_tmpUserPic);
        final int _tmpPrivacy;
        _tmpPrivacy = _cursor.getInt(_cursorIndexOfPrivacy);
        _item.setPrivacy(_tmpPrivacy);
        final String _tmpDate;
        _tmpDate = _cursor.getString(_cursorIndexOfDate);
        _item.setDate(_tmpDate);
        final String _tmpTime;
        _tmpTime = _cursor.getString(_cursorIndexOfTime);
        _item.setTime(_tmpTime);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _item.setType(_tmpType);
        final String _tmpMembers;
        _tmpMembers = _cursor.getString(_cursorIndexOfMembers);
        _item.setMembers(_tmpMembers);
        final long _tmpTimeInMills;
        // timeInMills is the only column this reader takes with getLong, matching its bindLong
        // write without narrowing to int.
        _tmpTimeInMills = _cursor.getLong(_cursorIndexOfTimeInMills);
        _item.setTimeInMills(_tmpTimeInMills);
        final String _tmpPostId;
        _tmpPostId = _cursor.getString(_cursorIndexOfPostId);
        _item.setPostId(_tmpPostId);
        final String _tmp_7;
        _tmp_7 = _cursor.getString(_cursorIndexOfWebsiteTitles);
        _item.setWebsiteTitles(arraylistConvertor.toArray(_tmp_7));
        final String _tmp_8;
        _tmp_8 = _cursor.getString(_cursorIndexOfMetaImageURls);
        _item.setMetaImageURls(arraylistConvertor.toArray(_tmp_8));
        final String _tmp_9;
        _tmp_9 = _cursor.getString(_cursorIndexOfUploadedFiles);
        _item.setUploadedFiles(arraylistConvertor.toArray(_tmp_9));
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query is released. Both steps run even if a column lookup
      // or a converter throws partway through.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public KanbanItem getKanbanAlarmsById(final String gpoupId) {
    // Matches on postId even though the parameter is named gpoupId. A null argument binds NULL,
    // and postId == NULL is never true, so the method then returns null.
    final String _sql = "Select * from kanbanitem where postId==?";
    // Pooled query sized for one bound argument; the index passed to bindString must stay 1.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (gpoupId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, gpoupId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Same column lookup as getKanbanAlarms; a missing column throws before any row is read.
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfUserName = _cursor.getColumnIndexOrThrow("userName");
      final int _cursorIndexOfMediatypes = _cursor.getColumnIndexOrThrow("mediatypes");
      final int _cursorIndexOfDesc = _cursor.getColumnIndexOrThrow("desc");
      final int _cursorIndexOfBoardid = _cursor.getColumnIndexOrThrow("boardid");
      final int _cursorIndexOfTabid = _cursor.getColumnIndexOrThrow("tabid");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfChecklistmodels = _cursor.getColumnIndexOrThrow("checklistmodels");
      final int _cursorIndexOfFiledetails = _cursor.getColumnIndexOrThrow("filedetails");
      final int _cursorIndexOfAlarmdata = _cursor.getColumnIndexOrThrow("alarmdata");
      final int _cursorIndexOfGroupId = _cursor.getColumnIndexOrThrow("groupId");
      final int _cursorIndexOfAssignedUsers = _cursor.getColumnIndexOrThrow("assignedUsers");
      final int _cursorIndexOfUrls = _cursor.getColumnIndexOrThrow("urls");
      final int _cursorIndexOfUploadedImages = _cursor.getColumnIndexOrThrow("uploadedImages");
      final int _cursorIndexOfUserPic = _cursor.getColumnIndexOrThrow("userPic");
      final int _cursorIndexOfPrivacy = _cursor.getColumnIndexOrThrow("privacy");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfMembers = _cursor.getColumnIndexOrThrow("members");
      final int _cursorIndexOfTimeInMills = _cursor.getColumnIndexOrThrow("timeInMills");
      final int _cursorIndexOfPostId = _cursor.getColumnIndexOrThrow("postId");
      final int _cursorIndexOfWebsiteTitles = _cursor.getColumnIndexOrThrow("websiteTitles");
      final int _cursorIndexOfMetaImageURls = _cursor.getColumnIndexOrThrow("metaImageURls");
      final int _cursorIndexOfUploadedFiles = _cursor.getColumnIndexOrThrow("uploadedFiles");
      final KanbanItem _result;
      // Only the first matching row is used. If several rows share the postId, the rest are
      // ignored, and with no match the result is null.
      if(_cursor.moveToFirst()) {
        _result = new KanbanItem();
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        _result.setUserId(_tmpUserId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _result.setTitle(_tmpTitle);
        final String _tmpUserName;
        _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
        _result.setUserName(_tmpUserName);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfMediatypes);
        _result.setMediatypes(arraylistConvertor.toArray(_tmp));
        final String _tmpDesc;
        _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
        _result.setDesc(_tmpDesc);
        final String _tmpBoardid;
        _tmpBoardid = _cursor.getString(_cursorIndexOfBoardid);
        _result.setBoardid(_tmpBoardid);
        final String _tmpTabid;
        _tmpTabid = _cursor.getString(_cursorIndexOfTabid);
        _result.setTabid(_tmpTabid);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfChecklistmodels);
        _result.setChecklistmodels(checklistmodelConverter.toArray(_tmp_1));
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfFiledetails);
        _result.setFiledetails(fileMoelArraylistConvertor.toArray(_tmp_2));
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfAlarmdata);
        _result.setAlarmdata(hashMapConvertor.toMap(_tmp_3));
        final String _tmpGroupId;
        _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
        _result.setGroupId(_tmpGroupId);
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfAssignedUsers);
        _result.setAssignedUsers(arraylistConvertor.toArray(_tmp_4));
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfUrls);
        _result.setUrls(arraylistConvertor.toArray(_tmp_5));
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfUploadedImages);
        _result.setUploadedImages(arraylistConvertor.toArray(_tmp_6));
        final String _tmpUserPic;
        _tmpUserPic = _cursor.getString(_cursorIndexOfUserPic);
        _result.setUserPic(_tmpUserPic);
        final int _tmpPrivacy;
        _tmpPrivacy = _cursor.getInt(_cursorIndexOfPrivacy);
        _result.setPrivacy(_tmpPrivacy);
        final String _tmpDate;
        _tmpDate = _cursor.getString(_cursorIndexOfDate);
        _result.setDate(_tmpDate);
        final String _tmpTime;
        _tmpTime = _cursor.getString(_cursorIndexOfTime);
        _result.setTime(_tmpTime);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _result.setType(_tmpType);
        final String _tmpMembers;
        _tmpMembers = _cursor.getString(_cursorIndexOfMembers);
        _result.setMembers(_tmpMembers);
        final long _tmpTimeInMills;
        _tmpTimeInMills = _cursor.getLong(_cursorIndexOfTimeInMills);
        _result.setTimeInMills(_tmpTimeInMills);
        final String _tmpPostId;
        _tmpPostId = _cursor.getString(_cursorIndexOfPostId);
        _result.setPostId(_tmpPostId);
        final String _tmp_7;
        _tmp_7 = _cursor.getString(_cursorIndexOfWebsiteTitles);
        _result.setWebsiteTitles(arraylistConvertor.toArray(_tmp_7));
        final String _tmp_8;
        _tmp_8 = _cursor.getString(_cursorIndexOfMetaImageURls);
        _result.setMetaImageURls(arraylistConvertor.toArray(_tmp_8));
        final String _tmp_9;
        _tmp_9 = _cursor.getString(_cursorIndexOfUploadedFiles);
        _result.setUploadedFiles(arraylistConvertor.toArray(_tmp_9));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<NotificationModel> getNotificationByGroupId(final String groupid) {
    // Returns every notification whose groupid equals the argument. A null argument gives an empty
    // list, because groupid == NULL is never true in SQL.
    final String _sql = "Select * from NotificationModel where groupid==?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (groupid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupid);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfChannelid = _cursor.getColumnIndexOrThrow("channelid");
      final int _cursorIndexOfGroupid = _cursor.getColumnIndexOrThrow("groupid");
      final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
      final int _cursorIndexOfGroupname = _cursor.getColumnIndexOrThrow("groupname");
      // The list is presized to the row count; no match gives an empty list, not null.
      final List<NotificationModel> _result = new ArrayList<NotificationModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final NotificationModel _item;
        _item = new NotificationModel();
        final int _tmpId;
        // id holds the stored key. For rows inserted with id 0, this is whatever value the nullif
        // insert left in that column.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final int _tmpChannelid;
        _tmpChannelid = _cursor.getInt(_cursorIndexOfChannelid);
        _item.setChannelid(_tmpChannelid);
        final String _tmpGroupid;
        _tmpGroupid = _cursor.getString(_cursorIndexOfGroupid);
        _item.setGroupid(_tmpGroupid);
        final String _tmpMessage;
        _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
        _item.setMessage(_tmpMessage);
        final String _tmpGroupname;
        _tmpGroupname = _cursor.getString(_cursorIndexOfGroupname);
        _item.setGroupname(_tmpGroupname);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ContactModel> getAllContacts() {
    // Reads every contact row, with no filter or ordering; the result may be empty but is never
    // null.
    final String _sql = "Select * from ContactModel ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfNumber = _cursor.getColumnIndexOrThrow("number");
      final int _cursorIndexOfFollowedstatus = _cursor.getColumnIndexOrThrow("followedstatus");
      final int _cursorIndexOfProfilePic = _cursor.getColumnIndexOrThrow("profile_pic");
      final List<ContactModel> _result = new ArrayList<ContactModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ContactModel _item;
        _item = new ContactModel();
        final long _tmpId;
        // The contact id is read with getLong, matching its bindLong write in the contact adapter.
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpNumber;
        _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
        _item.setNumber(_tmpNumber);
        final String _tmpFollowedstatus;
        _tmpFollowedstatus = _cursor.getString(_cursorIndexOfFollowedstatus);
        _item.setFollowedstatus(_tmpFollowedstatus);
        final String _tmpProfile_pic;
        _tmpProfile_pic = _cursor.getString(_cursorIndexOfProfilePic);
        _item.setProfile_pic(_tmpProfile_pic);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query run on every path, including when a
      // column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }
}
