package com.ixnetro.lot.db;

import android.arch.persistence.room.TypeConverter;

import com.ixnetro.base.utils.JsonUtils;
import com.ixnetro.lot.entity.Attachment;

/**
 * Stores a message's attachment as its JSON text; a null attachment is a NULL column.
 */
public class AttachmentConverter {
    @TypeConverter
    public static String attachmentToString(Attachment attachment) {
        return attachment == null ? null : JsonUtils.toJson(attachment);
    }

    @TypeConverter
    public static Attachment stringToAttachment(String json) {
        return json == null ? null : JsonUtils.fromJson(json, Attachment.class);
    }
}
