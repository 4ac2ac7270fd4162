package com.ixnetro.lot.db;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.TypeConverters;

import com.ixnetro.lot.model.PrivateClientDataModel;

/**
 * The chat database. Besides the message entity it holds two plain tables that
 * DatabaseRepository reads and writes itself: role (chat members by openid, as JSON) and dialogue
 * (the conversation list with unread counts). MessageDatabase_Impl creates them.
 */
@Database(entities = {PrivateClientDataModel.class}, version = 1, exportSchema = false)
@TypeConverters(AttachmentConverter.class)
public abstract class MessageDatabase extends RoomDatabase {
    public static final String NAME = "lot_message.db";

    public abstract PrivateClientDataDao messageDao();
}
