/*
 * Declares every read and write on the message table. Writes are REPLACE inserts and updates and
 * deletes by row or by msgId; reads are lookups by msgId, by dialogue and by msgState, plus
 * timestamp-bounded pages. Methods with plain return types run their query on the calling thread.
 * Single queries run once per subscription, and the Flowable query emits again whenever the
 * message table changes.
 */
package com.ixnetro.lot.db;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.ixnetro.lot.model.PrivateClientDataModel;

import java.util.List;

import io.reactivex.Flowable;
import io.reactivex.Single;

/**
 * The message table's DAO; RoomMessageDao is its implementation. Messages are filed under
 * dialogueId, the id of the conversation they belong to.
 */
@Dao
public interface PrivateClientDataDao {
    /**
     * REPLACE removes any row with the same localId key before inserting, so re-inserting a stored
     * model overwrites it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(PrivateClientDataModel dataModel);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<PrivateClientDataModel> clientModelList);

    /**
     * Deletes the given rows (matched by localId), despite its name.
     */
    @Delete
    void updateAll(List<PrivateClientDataModel> models);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    void update(PrivateClientDataModel dataModel);

    @Query("DELETE  FROM message WHERE msgId = :msgId")
    void deleteByMsgId(String msgId);

    /**
     * Returns null when no row has this msgId. msgId is not unique in the table, so if several
     * rows match, only one comes back.
     */
    @Query("SELECT * FROM message WHERE msgId = :msgId")
    PrivateClientDataModel getByKey(String msgId);

    @Query("SELECT * FROM message WHERE dialogueId = :openId")
    List<PrivateClientDataModel> getByOpenId(String openId);

    /**
     * Pages backwards: rows strictly older than timestamp, newest first, at most limit of them.
     * For example, limit 20 with the oldest shown message's timestamp gives the 20 messages before
     * it. Messages with exactly that timestamp are skipped.
     */
    @Query("SELECT * FROM message WHERE dialogueId = :openId AND timestamp < :timestamp ORDER BY timestamp DESC limit :limit")
    Single<List<PrivateClientDataModel>> getOlderMessages(String openId, long timestamp, int limit);

    /**
     * Yields a list of zero or one row: the newest message in the dialogue.
     */
    @Query("SELECT * FROM message WHERE dialogueId = :openId ORDER BY timestamp DESC limit 1")
    Single<List<PrivateClientDataModel>> getByOpenIdLiveData(String openId);

    /**
     * Returns only rows strictly newer than timestamp; Room re-runs the query each time the
     * message table changes.
     */
    @Query("SELECT * FROM message WHERE dialogueId = :openId AND timestamp > :timestamp ORDER BY timestamp DESC")
    Flowable<List<PrivateClientDataModel>> getNewerMessages(String openId, long timestamp);

    @Query("SELECT * FROM message WHERE msgState = 0")
    List<PrivateClientDataModel> getUnsentMessages();
}
