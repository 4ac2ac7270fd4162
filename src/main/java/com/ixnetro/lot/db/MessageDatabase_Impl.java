/*
 * Room implementation of MessageDatabase. Its open helper creates the message, role and dialogue
 * tables on first open. Its invalidation tracker watches those three tables, and messageDao hands
 * out one lazily built RoomMessageDao. Room stores the identity hash given to RoomOpenHelper and
 * compares it on later opens, so a schema change needs a new hash and version.
 */
package com.ixnetro.lot.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;

/**
 * The implementation Room.databaseBuilder looks up for MessageDatabase, in the form Room's
 * generator gives it.
 */
public class MessageDatabase_Impl extends MessageDatabase {
  /**
   * This field is volatile so the double-checked creation in messageDao publishes a fully built
   * DAO to other threads.
   */
  private volatile PrivateClientDataDao _privateClientDataDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) is schema version 1, matching the @Database version on MessageDatabase.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // localId is the AUTOINCREMENT key. msgId, which the DAO queries by, has no index or
        // unique constraint.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `message` (`localId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `event` TEXT, `msgId` TEXT, `msgState` INTEGER NOT NULL, `chatId` TEXT, `sender` TEXT, `receiver` TEXT, `content` TEXT, `type` INTEGER, `bussType` INTEGER, `timestamp` INTEGER, `attachment` TEXT, `attachmentStr` TEXT, `dialogueId` TEXT)");
        // role and dialogue are keyed by their text ids, openid and chatId, so writing a second
        // row with the same id conflicts on the key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `role` (`openid` TEXT PRIMARY KEY NOT NULL, `json` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `dialogue` (`chatId` TEXT PRIMARY KEY NOT NULL, `openId` TEXT, `peer` TEXT, `timestamp` INTEGER NOT NULL, `unread` INTEGER NOT NULL, `json` TEXT)");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Room calls this when it recreates the schema destructively; it removes all three tables.
        _db.execSQL("DROP TABLE IF EXISTS `message`");
        _db.execSQL("DROP TABLE IF EXISTS `role`");
        _db.execSQL("DROP TABLE IF EXISTS `dialogue`");
      }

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
        // RoomDatabase counts itself as open only once mDatabase is set here.
        mDatabase = _db;
        // Sets up the tracker's bookkeeping on this connection before callbacks or queries use it.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
      }
    }, "lot_message_v1");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Flowable queries such as getNewerMessages watch only the tables named here. A table left off
    // this list would never trigger a re-emission.
    return new InvalidationTracker(this, "message", "role", "dialogue");
  }

  @Override
  public void clearAllTables() {
    // Clearing everything is refused on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // All three deletes share one transaction, so either every table is emptied or none is.
      _db.execSQL("DELETE FROM `message`");
      _db.execSQL("DELETE FROM `role`");
      _db.execSQL("DELETE FROM `dialogue`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction, a full WAL checkpoint writes logged pages back to the main file.
      // VACUUM then runs only when no transaction is open, because SQLite rejects VACUUM inside
      // one, for example when the caller had already begun a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public PrivateClientDataDao messageDao() {
    // This is the lock-free path once the DAO exists. The re-check inside the lock stops two
    // threads from both building one.
    if (_privateClientDataDao != null) {
      return _privateClientDataDao;
    } else {
      synchronized(this) {
        if(_privateClientDataDao == null) {
          _privateClientDataDao = new RoomMessageDao(this);
        }
        return _privateClientDataDao;
      }
    }
  }
}
