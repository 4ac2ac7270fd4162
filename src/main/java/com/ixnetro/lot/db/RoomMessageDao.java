/*
 * Stores and loads PrivateClientDataModel objects as rows of the SQLite `message` table through
 * Room. The constructor prepares the insert, delete, update and delete-by-msgId statements once,
 * and each write method runs one of them inside its own transaction. Every read method uses the
 * same row-to-object mapping: the nested PrivateDataModel is flattened into columns 5 to 14 on
 * write, and on read it is rebuilt only when at least one of those ten columns is non-NULL. Some
 * reads run at once on the caller's thread. Others are deferred into an RxJava Single, or into a
 * Flowable that re-queries whenever Room reports a change to the `message` table.
 */
package com.ixnetro.lot.db;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EmptyResultSetException;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.RxRoom;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.ixnetro.lot.model.PrivateClientDataModel;
import com.ixnetro.lot.model.PrivateDataModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Flowable;
import io.reactivex.Single;

/**
 * Implements PrivateClientDataDao against one RoomDatabase, and every statement it builds targets
 * the `message` table. It must be constructed with the database that owns that table, because the
 * statements are compiled against it.
 */
public class RoomMessageDao implements PrivateClientDataDao {
  /**
   * The database that runs every statement, query and transaction in this class.
   */
  private final RoomDatabase __db;

  /**
   * Writes whole models with INSERT OR REPLACE, so a row that clashes on a unique constraint is
   * replaced rather than raising an error.
   */
  private final EntityInsertionAdapter __insertionAdapterOfPrivateClientDataModel;

  /**
   * Deletes rows matched only on localId, and it ignores every other field of the model it is
   * given.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfPrivateClientDataModel;

  /**
   * Rewrites all fourteen columns of the row whose localId matches the model's localId.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfPrivateClientDataModel;

  /**
   * Holds one compiled delete-by-msgId statement that is reused across calls. Each use must pair
   * acquire with release so the statement can be handed out again.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByMsgId;

  public RoomMessageDao(RoomDatabase __db) {
    this.__db = __db;
    // The column list fixes the binding positions that bind() relies on, with localId at 1 and
    // dialogueId at 14. nullif(?, 0) passes a localId of 0 to SQLite as NULL instead of 0.
    this.__insertionAdapterOfPrivateClientDataModel = new EntityInsertionAdapter<PrivateClientDataModel>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `message`(`localId`,`event`,`msgId`,`msgState`,`chatId`,`sender`,`receiver`,`content`,`type`,`bussType`,`timestamp`,`attachment`,`attachmentStr`,`dialogueId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PrivateClientDataModel value) {
        // Example: localId 0 reaches SQLite as NULL through nullif. localId 7 is written as 7 and,
        // because of OR REPLACE, overwrites any existing row that clashes with it.
        stmt.bindLong(1, value.localId);
        // Each nullable String field goes through an explicit null check, so a null field is
        // stored as SQL NULL with bindNull.
        if (value.event == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.event);
        }
        if (value.msgId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.msgId);
        }
        // msgState is a primitive, so it is always bound as a number; the default 0 is stored as
        // 0, not NULL.
        stmt.bindLong(4, value.msgState);
        // The nested data object has no table of its own. Its fields fill positions 5 to 14 in the
        // same order as the column list.
        final PrivateDataModel _tmpData = value.data;
        if (_tmpData != null) {
          if (_tmpData.chatId == null) {
            stmt.bindNull(5);
          } else {
            stmt.bindString(5, _tmpData.chatId);
          }
          if (_tmpData.sender == null) {
            stmt.bindNull(6);
          } else {
            stmt.bindString(6, _tmpData.sender);
          }
          if (_tmpData.receiver == null) {
            stmt.bindNull(7);
          } else {
            stmt.bindString(7, _tmpData.receiver);
          }
          if (_tmpData.content == null) {
            stmt.bindNull(8);
          } else {
            stmt.bindString(8, _tmpData.content);
          }
          // type, bussType and timestamp are primitives and are bound directly, so a zero value
          // lands in the column as 0. That makes the column non-NULL, which matters for the
          // all-NULL test the readers apply.
          stmt.bindLong(9, _tmpData.type);
          stmt.bindLong(10, _tmpData.bussType);
          stmt.bindLong(11, _tmpData.timestamp);
          // The attachment object is stored in text form through AttachmentConverter. A null
          // string from the converter becomes SQL NULL.
          final String _tmp = AttachmentConverter.attachmentToString(_tmpData.attachment);
          if (_tmp == null) {
            stmt.bindNull(12);
          } else {
            stmt.bindString(12, _tmp);
          }
          if (_tmpData.attachmentStr == null) {
            stmt.bindNull(13);
          } else {
            stmt.bindString(13, _tmpData.attachmentStr);
          }
          if (_tmpData.dialogueId == null) {
            stmt.bindNull(14);
          } else {
            stmt.bindString(14, _tmpData.dialogueId);
          }
        } else {
          // With no data object, all ten embedded columns are NULL, the numeric ones included. The
          // readers treat ten NULLs as "no data", so such a row reads back with data == null.
          stmt.bindNull(5);
          stmt.bindNull(6);
          stmt.bindNull(7);
          stmt.bindNull(8);
          stmt.bindNull(9);
          stmt.bindNull(10);
          stmt.bindNull(11);
          stmt.bindNull(12);
          stmt.bindNull(13);
          stmt.bindNull(14);
        }
      }
    };
    // Delete statement keyed on localId alone. A model whose localId matches no row deletes
    // nothing.
    this.__deletionAdapterOfPrivateClientDataModel = new EntityDeletionOrUpdateAdapter<PrivateClientDataModel>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `message` WHERE `localId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PrivateClientDataModel value) {
        stmt.bindLong(1, value.localId);
      }
    };
    // The SET clause writes localId too, but the value comes from the same field as the WHERE
    // argument, so the key of the matched row does not change. OR REPLACE removes any other row
    // that the new values would clash with on a unique constraint.
    this.__updateAdapterOfPrivateClientDataModel = new EntityDeletionOrUpdateAdapter<PrivateClientDataModel>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR REPLACE `message` SET `localId` = ?,`event` = ?,`msgId` = ?,`msgState` = ?,`chatId` = ?,`sender` = ?,`receiver` = ?,`content` = ?,`type` = ?,`bussType` = ?,`timestamp` = ?,`attachment` = ?,`attachmentStr` = ?,`dialogueId` = ? WHERE `localId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PrivateClientDataModel value) {
        // Positions 1 to 14 are bound in the same order as the insert. There is no nullif here, so
        // a localId of 0 is written as 0.
        stmt.bindLong(1, value.localId);
        if (value.event == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.event);
        }
        if (value.msgId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.msgId);
        }
        stmt.bindLong(4, value.msgState);
        final PrivateDataModel _tmpData = value.data;
        if (_tmpData != null) {
          if (_tmpData.chatId == null) {
            stmt.bindNull(5);
          } else {
            stmt.bindString(5, _tmpData.chatId);
          }
          if (_tmpData.sender == null) {
            stmt.bindNull(6);
          } else {
            stmt.bindString(6, _tmpData.sender);
          }
          if (_tmpData.receiver == null) {
            stmt.bindNull(7);
          } else {
            stmt.bindString(7, _tmpData.receiver);
          }
          if (_tmpData.content == null) {
            stmt.bindNull(8);
          } else {
            stmt.bindString(8, _tmpData.content);
          }
          stmt.bindLong(9, _tmpData.type);
          stmt.bindLong(10, _tmpData.bussType);
          stmt.bindLong(11, _tmpData.timestamp);
          final String _tmp = AttachmentConverter.attachmentToString(_tmpData.attachment);
          if (_tmp == null) {
            stmt.bindNull(12);
          } else {
            stmt.bindString(12, _tmp);
          }
          if (_tmpData.attachmentStr == null) {
            stmt.bindNull(13);
          } else {
            stmt.bindString(13, _tmpData.attachmentStr);
          }
          if (_tmpData.dialogueId == null) {
            stmt.bindNull(14);
          } else {
            stmt.bindString(14, _tmpData.dialogueId);
          }
        } else {
          stmt.bindNull(5);
          stmt.bindNull(6);
          stmt.bindNull(7);
          stmt.bindNull(8);
          stmt.bindNull(9);
          stmt.bindNull(10);
          stmt.bindNull(11);
          stmt.bindNull(12);
          stmt.bindNull(13);
          stmt.bindNull(14);
        }
        // Position 15 is the WHERE argument. If no row has this localId, the statement changes
        // nothing.
        stmt.bindLong(15, value.localId);
      }
    };
    // Statement behind deleteByMsgId. It is compiled once and shared through acquire and release.
    this.__preparedStmtOfDeleteByMsgId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE  FROM message WHERE msgId = ?";
        return _query;
      }
    };
  }

  /**
   * If the insert throws, setTransactionSuccessful is skipped, so endTransaction in the finally
   * block rolls the write back.
   */
  @Override
  public void insert(PrivateClientDataModel dataModel) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfPrivateClientDataModel.insert(dataModel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The whole list is written inside one transaction, so either every row is committed or, if one
   * insert throws, none are. An empty list commits an empty transaction.
   */
  @Override
  public void insertAll(List<PrivateClientDataModel> clientModelList) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfPrivateClientDataModel.insert(clientModelList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAll(List<PrivateClientDataModel> models) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfPrivateClientDataModel.handleMultiple(models);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Runs the localId-keyed UPDATE in a transaction. The affected-row count from handle is dropped,
   * so an update that matches no row passes without notice.
   */
  @Override
  public void update(PrivateClientDataModel dataModel) {
    __db.beginTransaction();
    try {
      __updateAdapterOfPrivateClientDataModel.handle(dataModel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes every row whose msgId equals the argument. A null msgId binds NULL, and "msgId = NULL"
   * is never true in SQL, so nothing is deleted.
   */
  @Override
  public void deleteByMsgId(String msgId) {
    // The shared statement is acquired before the transaction opens and released in the finally
    // block after endTransaction, so it goes back to the pool even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByMsgId.acquire();
    __db.beginTransaction();
    try {
      if (msgId == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, msgId);
      }
      // The affected-row count is dropped; zero matches and many matches finish the same way.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByMsgId.release(_stmt);
    }
  }

  /**
   * Runs synchronously on the caller's thread and returns the first row whose msgId matches, or
   * null when none does. There is no ORDER BY, so if several rows share a msgId, which one comes
   * back is up to SQLite.
   */
  @Override
  public PrivateClientDataModel getByKey(String msgId) {
    final String _sql = "SELECT * FROM message WHERE msgId = ?";
    // The query object is taken from Room's pool with room for one argument, and it is released in
    // the finally block after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (msgId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, msgId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once, before any row is read. getColumnIndexOrThrow
      // throws IllegalArgumentException if the table lacks a column, so a schema change surfaces
      // here.
      final int _cursorIndexOfLocalId = _cursor.getColumnIndexOrThrow("localId");
      final int _cursorIndexOfEvent = _cursor.getColumnIndexOrThrow("event");
      final int _cursorIndexOfMsgId = _cursor.getColumnIndexOrThrow("msgId");
      final int _cursorIndexOfMsgState = _cursor.getColumnIndexOrThrow("msgState");
      final int _cursorIndexOfChatId = _cursor.getColumnIndexOrThrow("chatId");
      final int _cursorIndexOfSender = _cursor.getColumnIndexOrThrow("sender");
      final int _cursorIndexOfReceiver = _cursor.getColumnIndexOrThrow("receiver");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfBussType = _cursor.getColumnIndexOrThrow("bussType");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final int _cursorIndexOfAttachment = _cursor.getColumnIndexOrThrow("attachment");
      final int _cursorIndexOfAttachmentStr = _cursor.getColumnIndexOrThrow("attachmentStr");
      final int _cursorIndexOfDialogueId = _cursor.getColumnIndexOrThrow("dialogueId");
      final PrivateClientDataModel _result;
      // moveToFirst returns false on an empty result, which takes the null-return branch below.
      if (_cursor.moveToFirst()) {
        final PrivateDataModel _tmpData;
        // The data object is built only when at least one embedded column is non-NULL. Example: a
        // row inserted with data == null has all ten columns NULL, so data stays null. A row whose
        // only set column is timestamp 0 still gets a PrivateDataModel, with null strings.
        if (! (_cursor.isNull(_cursorIndexOfChatId) && _cursor.isNull(_cursorIndexOfSender) && _cursor.isNull(_cursorIndexOfReceiver) && _cursor.isNull(_cursorIndexOfContent) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfBussType) && _cursor.isNull(_cursorIndexOfTimestamp) && _cursor.isNull(_cursorIndexOfAttachment) && _cursor.isNull(_cursorIndexOfAttachmentStr) && _cursor.isNull(_cursorIndexOfDialogueId))) {
          _tmpData = new PrivateDataModel();
          _tmpData.chatId = _cursor.getString(_cursorIndexOfChatId);
          _tmpData.sender = _cursor.getString(_cursorIndexOfSender);
          _tmpData.receiver = _cursor.getString(_cursorIndexOfReceiver);
          _tmpData.content = _cursor.getString(_cursorIndexOfContent);
          _tmpData.type = _cursor.getInt(_cursorIndexOfType);
          _tmpData.bussType = _cursor.getInt(_cursorIndexOfBussType);
          _tmpData.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
          final String _tmp;
          _tmp = _cursor.getString(_cursorIndexOfAttachment);
          // The stored text goes back through AttachmentConverter to rebuild the attachment
          // object.
          _tmpData.attachment = AttachmentConverter.stringToAttachment(_tmp);
          _tmpData.attachmentStr = _cursor.getString(_cursorIndexOfAttachmentStr);
          _tmpData.dialogueId = _cursor.getString(_cursorIndexOfDialogueId);
        } else {
          _tmpData = null;
        }
        _result = new PrivateClientDataModel();
        // The outer fields are read even when the embedded data is absent, so a row always yields
        // a model unless the result set is empty.
        _result.localId = _cursor.getInt(_cursorIndexOfLocalId);
        _result.event = _cursor.getString(_cursorIndexOfEvent);
        _result.msgId = _cursor.getString(_cursorIndexOfMsgId);
        _result.msgState = _cursor.getInt(_cursorIndexOfMsgState);
        _result.data = _tmpData;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every row whose dialogueId equals openId, in no specified order, synchronously on the
   * caller's thread. No match yields an empty list, never null. A null openId matches nothing
   * under SQL NULL rules.
   */
  @Override
  public List<PrivateClientDataModel> getByOpenId(String openId) {
    final String _sql = "SELECT * FROM message WHERE dialogueId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (openId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, openId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfLocalId = _cursor.getColumnIndexOrThrow("localId");
      final int _cursorIndexOfEvent = _cursor.getColumnIndexOrThrow("event");
      final int _cursorIndexOfMsgId = _cursor.getColumnIndexOrThrow("msgId");
      final int _cursorIndexOfMsgState = _cursor.getColumnIndexOrThrow("msgState");
      final int _cursorIndexOfChatId = _cursor.getColumnIndexOrThrow("chatId");
      final int _cursorIndexOfSender = _cursor.getColumnIndexOrThrow("sender");
      final int _cursorIndexOfReceiver = _cursor.getColumnIndexOrThrow("receiver");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfBussType = _cursor.getColumnIndexOrThrow("bussType");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final int _cursorIndexOfAttachment = _cursor.getColumnIndexOrThrow("attachment");
      final int _cursorIndexOfAttachmentStr = _cursor.getColumnIndexOrThrow("attachmentStr");
      final int _cursorIndexOfDialogueId = _cursor.getColumnIndexOrThrow("dialogueId");
      // getCount sizes the list to the number of result rows, so it never has to grow while the
      // loop adds them.
      final List<PrivateClientDataModel> _result = new ArrayList<PrivateClientDataModel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PrivateDataModel _tmpData;
        if (! (_cursor.isNull(_cursorIndexOfChatId) && _cursor.isNull(_cursorIndexOfSender) && _cursor.isNull(_cursorIndexOfReceiver) && _cursor.isNull(_cursorIndexOfContent) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfBussType) && _cursor.isNull(_cursorIndexOfTimestamp) && _cursor.isNull(_cursorIndexOfAttachment) && _cursor.isNull(_cursorIndexOfAttachmentStr) && _cursor.isNull(_cursorIndexOfDialogueId))) {
          _tmpData = new PrivateDataModel();
          _tmpData.chatId = _cursor.getString(_cursorIndexOfChatId);
          _tmpData.sender = _cursor.getString(_cursorIndexOfSender);
          _tmpData.receiver = _cursor.getString(_cursorIndexOfReceiver);
          _tmpData.content = _cursor.getString(_cursorIndexOfContent);
          _tmpData.type = _cursor.getInt(_cursorIndexOfType);
          _tmpData.bussType = _cursor.getInt(_cursorIndexOfBussType);
          _tmpData.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
          final String _tmp;
          _tmp = _cursor.getString(_cursorIndexOfAttachment);
          _tmpData.attachment = AttachmentConverter.stringToAttachment(_tmp);
          _tmpData.attachmentStr = _cursor.getString(_cursorIndexOfAttachmentStr);
          _tmpData.dialogueId = _cursor.getString(_cursorIndexOfDialogueId);
        } else {
          _tmpData = null;
        }
        final PrivateClientDataModel _item;
        _item = new PrivateClientDataModel();
        _item.localId = _cursor.getInt(_cursorIndexOfLocalId);
        _item.event = _cursor.getString(_cursorIndexOfEvent);
        _item.msgId = _cursor.getString(_cursorIndexOfMsgId);
        _item.msgState = _cursor.getInt(_cursorIndexOfMsgState);
        _item.data = _tmpData;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns one page of at most limit rows from the dialogue, strictly older than timestamp and
   * newest first. Example: with stored timestamps 100, 200 and 300, calling with timestamp 300 and
   * limit 1 yields only the row at 200. The arguments are bound now, but the query runs only when
   * the Single is subscribed.
   */
  @Override
  public Single<List<PrivateClientDataModel>> getOlderMessages(String openId,
      long timestamp, int limit) {
    final String _sql = "SELECT * FROM message WHERE dialogueId = ? AND timestamp < ? ORDER BY timestamp DESC limit ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    if (openId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, openId);
    }
    _statement.bindLong(2, timestamp);
    // limit is bound as the LIMIT argument. SQLite treats a negative LIMIT as no upper bound, so a
    // negative value returns every older row.
    _statement.bindLong(3, limit);
    // Single.fromCallable defers the query until subscription, and runs it again for each
    // subscriber with the same bound arguments. The caller's scheduler decides which thread does
    // the work.
    return Single.fromCallable(new Callable<List<PrivateClientDataModel>>() {
      @Override
      public List<PrivateClientDataModel> call() throws Exception {
        // Each subscription opens and closes its own cursor on the shared, already-bound query.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfLocalId = _cursor.getColumnIndexOrThrow("localId");
          final int _cursorIndexOfEvent = _cursor.getColumnIndexOrThrow("event");
          final int _cursorIndexOfMsgId = _cursor.getColumnIndexOrThrow("msgId");
          final int _cursorIndexOfMsgState = _cursor.getColumnIndexOrThrow("msgState");
          final int _cursorIndexOfChatId = _cursor.getColumnIndexOrThrow("chatId");
          final int _cursorIndexOfSender = _cursor.getColumnIndexOrThrow("sender");
          final int _cursorIndexOfReceiver = _cursor.getColumnIndexOrThrow("receiver");
          final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfBussType = _cursor.getColumnIndexOrThrow("bussType");
          final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
          final int _cursorIndexOfAttachment = _cursor.getColumnIndexOrThrow("attachment");
          final int _cursorIndexOfAttachmentStr = _cursor.getColumnIndexOrThrow("attachmentStr");
          final int _cursorIndexOfDialogueId = _cursor.getColumnIndexOrThrow("dialogueId");
          final List<PrivateClientDataModel> _result = new ArrayList<PrivateClientDataModel>(_cursor.getCount());
          // This mapping loop is the same as the one in getByOpenId. Any change to the row layout
          // has to be made in every copy.
          while(_cursor.moveToNext()) {
            final PrivateDataModel _tmpData;
            if (! (_cursor.isNull(_cursorIndexOfChatId) && _cursor.isNull(_cursorIndexOfSender) && _cursor.isNull(_cursorIndexOfReceiver) && _cursor.isNull(_cursorIndexOfContent) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfBussType) && _cursor.isNull(_cursorIndexOfTimestamp) && _cursor.isNull(_cursorIndexOfAttachment) && _cursor.isNull(_cursorIndexOfAttachmentStr) && _cursor.isNull(_cursorIndexOfDialogueId))) {
              _tmpData = new PrivateDataModel();
              _tmpData.chatId = _cursor.getString(_cursorIndexOfChatId);
              _tmpData.sender = _cursor.getString(_cursorIndexOfSender);
              _tmpData.receiver = _cursor.getString(_cursorIndexOfReceiver);
              _tmpData.content = _cursor.getString(_cursorIndexOfContent);
              _tmpData.type = _cursor.getInt(_cursorIndexOfType);
              _tmpData.bussType = _cursor.getInt(_cursorIndexOfBussType);
              _tmpData.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
              final String _tmp;
              _tmp = _cursor.getString(_cursorIndexOfAttachment);
              _tmpData.attachment = AttachmentConverter.stringToAttachment(_tmp);
              _tmpData.attachmentStr = _cursor.getString(_cursorIndexOfAttachmentStr);
              _tmpData.dialogueId = _cursor.getString(_cursorIndexOfDialogueId);
            } else {
              _tmpData = null;
            }
            final PrivateClientDataModel _item;
            _item = new PrivateClientDataModel();
            _item.localId = _cursor.getInt(_cursorIndexOfLocalId);
            _item.event = _cursor.getString(_cursorIndexOfEvent);
            _item.msgId = _cursor.getString(_cursorIndexOfMsgId);
            _item.msgState = _cursor.getInt(_cursorIndexOfMsgState);
            _item.data = _tmpData;
            _result.add(_item);
          }
          if(_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Selects at most one row: the dialogue's message with the largest timestamp. The list therefore
   * holds zero or one element, delivered once through a Single that does not track later changes
   * to the table.
   */
  @Override
  public Single<List<PrivateClientDataModel>> getByOpenIdLiveData(String openId) {
    // ORDER BY timestamp DESC with limit 1 picks the newest row. If two rows share the top
    // timestamp, SQLite decides which of them comes back.
    final String _sql = "SELECT * FROM message WHERE dialogueId = ? ORDER BY timestamp DESC limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (openId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, openId);
    }
    // The query runs only on subscription, against the query object bound above.
    return Single.fromCallable(new Callable<List<PrivateClientDataModel>>() {
      @Override
      public List<PrivateClientDataModel> call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfLocalId = _cursor.getColumnIndexOrThrow("localId");
          final int _cursorIndexOfEvent = _cursor.getColumnIndexOrThrow("event");
          final int _cursorIndexOfMsgId = _cursor.getColumnIndexOrThrow("msgId");
          final int _cursorIndexOfMsgState = _cursor.getColumnIndexOrThrow("msgState");
          final int _cursorIndexOfChatId = _cursor.getColumnIndexOrThrow("chatId");
          final int _cursorIndexOfSender = _cursor.getColumnIndexOrThrow("sender");
          final int _cursorIndexOfReceiver = _cursor.getColumnIndexOrThrow("receiver");
          final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfBussType = _cursor.getColumnIndexOrThrow("bussType");
          final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
          final int _cursorIndexOfAttachment = _cursor.getColumnIndexOrThrow("attachment");
          final int _cursorIndexOfAttachmentStr = _cursor.getColumnIndexOrThrow("attachmentStr");
          final int _cursorIndexOfDialogueId = _cursor.getColumnIndexOrThrow("dialogueId");
          final List<PrivateClientDataModel> _result = new ArrayList<PrivateClientDataModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final PrivateDataModel _tmpData;
            if (! (_cursor.isNull(_cursorIndexOfChatId) && _cursor.isNull(_cursorIndexOfSender) && _cursor.isNull(_cursorIndexOfReceiver) && _cursor.isNull(_cursorIndexOfContent) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfBussType) && _cursor.isNull(_cursorIndexOfTimestamp) && _cursor.isNull(_cursorIndexOfAttachment) && _cursor.isNull(_cursorIndexOfAttachmentStr) && _cursor.isNull(_cursorIndexOfDialogueId))) {
              _tmpData = new PrivateDataModel();
              _tmpData.chatId = _cursor.getString(_cursorIndexOfChatId);
              _tmpData.sender = _cursor.getString(_cursorIndexOfSender);
              _tmpData.receiver = _cursor.getString(_cursorIndexOfReceiver);
              _tmpData.content = _cursor.getString(_cursorIndexOfContent);
              _tmpData.type = _cursor.getInt(_cursorIndexOfType);
              _tmpData.bussType = _cursor.getInt(_cursorIndexOfBussType);
              _tmpData.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
              final String _tmp;
              _tmp = _cursor.getString(_cursorIndexOfAttachment);
              _tmpData.attachment = AttachmentConverter.stringToAttachment(_tmp);
              _tmpData.attachmentStr = _cursor.getString(_cursorIndexOfAttachmentStr);
              _tmpData.dialogueId = _cursor.getString(_cursorIndexOfDialogueId);
            } else {
              _tmpData = null;
            }
            final PrivateClientDataModel _item;
            _item = new PrivateClientDataModel();
            _item.localId = _cursor.getInt(_cursorIndexOfLocalId);
            _item.event = _cursor.getString(_cursorIndexOfEvent);
            _item.msgId = _cursor.getString(_cursorIndexOfMsgId);
            _item.msgState = _cursor.getInt(_cursorIndexOfMsgState);
            _item.data = _tmpData;
            _result.add(_item);
          }
          if(_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Emits every row in the dialogue with a timestamp strictly greater than the argument, newest
   * first. Unlike the Single-based reads, it emits again with a fresh list after each change to
   * the table.
   */
  @Override
  public Flowable<List<PrivateClientDataModel>> getNewerMessages(String openId,
      long timestamp) {
    final String _sql = "SELECT * FROM message WHERE dialogueId = ? AND timestamp > ? ORDER BY timestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    if (openId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, openId);
    }
    // The arguments are bound once. Every re-run of the query uses this same openId and timestamp,
    // so rows at or before the original timestamp never appear.
    _statement.bindLong(2, timestamp);
    // RxRoom.createFlowable watches the listed table names and calls the Callable again whenever
    // Room invalidates them. Writes to `message` through this database therefore trigger a new
    // emission.
    return RxRoom.createFlowable(__db, new String[]{"message"}, new Callable<List<PrivateClientDataModel>>() {
      @Override
      public List<PrivateClientDataModel> call() throws Exception {
        // Each emission queries the shared statement afresh and closes its cursor before
        // returning. The result is a new list, not one updated in place.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfLocalId = _cursor.getColumnIndexOrThrow("localId");
          final int _cursorIndexOfEvent = _cursor.getColumnIndexOrThrow("event");
          final int _cursorIndexOfMsgId = _cursor.getColumnIndexOrThrow("msgId");
          final int _cursorIndexOfMsgState = _cursor.getColumnIndexOrThrow("msgState");
          final int _cursorIndexOfChatId = _cursor.getColumnIndexOrThrow("chatId");
          final int _cursorIndexOfSender = _cursor.getColumnIndexOrThrow("sender");
          final int _cursorIndexOfReceiver = _cursor.getColumnIndexOrThrow("receiver");
          final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfBussType = _cursor.getColumnIndexOrThrow("bussType");
          final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
          final int _cursorIndexOfAttachment = _cursor.getColumnIndexOrThrow("attachment");
          final int _cursorIndexOfAttachmentStr = _cursor.getColumnIndexOrThrow("attachmentStr");
          final int _cursorIndexOfDialogueId = _cursor.getColumnIndexOrThrow("dialogueId");
          final List<PrivateClientDataModel> _result = new ArrayList<PrivateClientDataModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final PrivateDataModel _tmpData;
            if (! (_cursor.isNull(_cursorIndexOfChatId) && _cursor.isNull(_cursorIndexOfSender) && _cursor.isNull(_cursorIndexOfReceiver) && _cursor.isNull(_cursorIndexOfContent) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfBussType) && _cursor.isNull(_cursorIndexOfTimestamp) && _cursor.isNull(_cursorIndexOfAttachment) && _cursor.isNull(_cursorIndexOfAttachmentStr) && _cursor.isNull(_cursorIndexOfDialogueId))) {
              _tmpData = new PrivateDataModel();
              _tmpData.chatId = _cursor.getString(_cursorIndexOfChatId);
              _tmpData.sender = _cursor.getString(_cursorIndexOfSender);
              _tmpData.receiver = _cursor.getString(_cursorIndexOfReceiver);
              _tmpData.content = _cursor.getString(_cursorIndexOfContent);
              _tmpData.type = _cursor.getInt(_cursorIndexOfType);
              _tmpData.bussType = _cursor.getInt(_cursorIndexOfBussType);
              _tmpData.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
              final String _tmp;
              _tmp = _cursor.getString(_cursorIndexOfAttachment);
              _tmpData.attachment = AttachmentConverter.stringToAttachment(_tmp);
              _tmpData.attachmentStr = _cursor.getString(_cursorIndexOfAttachmentStr);
              _tmpData.dialogueId = _cursor.getString(_cursorIndexOfDialogueId);
            } else {
              _tmpData = null;
            }
            final PrivateClientDataModel _item;
            _item = new PrivateClientDataModel();
            _item.localId = _cursor.getInt(_cursorIndexOfLocalId);
            _item.event = _cursor.getString(_cursorIndexOfEvent);
            _item.msgId = _cursor.getString(_cursorIndexOfMsgId);
            _item.msgState = _cursor.getInt(_cursorIndexOfMsgState);
            _item.data = _tmpData;
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Returns every row whose msgState is 0, synchronously on the caller's thread. The query has no
   * arguments, so the pooled query object is acquired with zero bind slots.
   */
  @Override
  public List<PrivateClientDataModel> getUnsentMessages() {
    // Only msgState 0 is selected. Rows written with any other state, including ones written by
    // update, are left out.
    final String _sql = "SELECT * FROM message WHERE msgState = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfLocalId = _cursor.getColumnIndexOrThrow("localId");
      final int _cursorIndexOfEvent = _cursor.getColumnIndexOrThrow("event");
      final int _cursorIndexOfMsgId = _cursor.getColumnIndexOrThrow("msgId");
      final int _cursorIndexOfMsgState = _cursor.getColumnIndexOrThrow("msgState");
      final int _cursorIndexOfChatId = _cursor.getColumnIndexOrThrow("chatId");
      final int _cursorIndexOfSender = _cursor.getColumnIndexOrThrow("sender");
      final int _cursorIndexOfReceiver = _cursor.getColumnIndexOrThrow("receiver");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfBussType = _cursor.getColumnIndexOrThrow("bussType");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final int _cursorIndexOfAttachment = _cursor.getColumnIndexOrThrow("attachment");
      final int _cursorIndexOfAttachmentStr = _cursor.getColumnIndexOrThrow("attachmentStr");
      final int _cursorIndexOfDialogueId = _cursor.getColumnIndexOrThrow("dialogueId");
      // An empty result gives an empty list. The query object is still released in the finally
      // block.
      final List<PrivateClientDataModel> _result = new ArrayList<PrivateClientDataModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PrivateDataModel _tmpData;
        if (! (_cursor.isNull(_cursorIndexOfChatId) && _cursor.isNull(_cursorIndexOfSender) && _cursor.isNull(_cursorIndexOfReceiver) && _cursor.isNull(_cursorIndexOfContent) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfBussType) && _cursor.isNull(_cursorIndexOfTimestamp) && _cursor.isNull(_cursorIndexOfAttachment) && _cursor.isNull(_cursorIndexOfAttachmentStr) && _cursor.isNull(_cursorIndexOfDialogueId))) {
          _tmpData = new PrivateDataModel();
          _tmpData.chatId = _cursor.getString(_cursorIndexOfChatId);
          _tmpData.sender = _cursor.getString(_cursorIndexOfSender);
          _tmpData.receiver = _cursor.getString(_cursorIndexOfReceiver);
          _tmpData.content = _cursor.getString(_cursorIndexOfContent);
          _tmpData.type = _cursor.getInt(_cursorIndexOfType);
          _tmpData.bussType = _cursor.getInt(_cursorIndexOfBussType);
          _tmpData.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
          final String _tmp;
          _tmp = _cursor.getString(_cursorIndexOfAttachment);
          _tmpData.attachment = AttachmentConverter.stringToAttachment(_tmp);
          _tmpData.attachmentStr = _cursor.getString(_cursorIndexOfAttachmentStr);
          _tmpData.dialogueId = _cursor.getString(_cursorIndexOfDialogueId);
        } else {
          _tmpData = null;
        }
        final PrivateClientDataModel _item;
        _item = new PrivateClientDataModel();
        _item.localId = _cursor.getInt(_cursorIndexOfLocalId);
        _item.event = _cursor.getString(_cursorIndexOfEvent);
        _item.msgId = _cursor.getString(_cursorIndexOfMsgId);
        _item.msgState = _cursor.getInt(_cursorIndexOfMsgState);
        _item.data = _tmpData;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
