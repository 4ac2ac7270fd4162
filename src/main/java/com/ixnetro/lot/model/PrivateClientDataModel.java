package com.ixnetro.lot.model;

import android.arch.persistence.room.Embedded;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * A row of the local message table: the socket envelope (event, msgId, send state) around one
 * private message. flag is the list's view type (1 sent, 2 received, 3 customer-service scenes)
 * and, like the other ignored fields, is not stored.
 */
@Entity(tableName = "message")
public class PrivateClientDataModel implements MultiItemEntity {
    @PrimaryKey(autoGenerate = true)
    public int localId;
    public String event;
    public String msgId;
    public int msgState;
    @Embedded
    public PrivateDataModel data;

    @Ignore
    public int flag;
    @Ignore
    public long timestamp;
    @Ignore
    public long messageId;
    @Ignore
    public int showRedDot;

    @Override
    public int getItemType() {
        return flag;
    }
}
