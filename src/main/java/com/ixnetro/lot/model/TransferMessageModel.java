/*
 * A transfer message: transfer type, target id, content and an attachment.
 */
package com.ixnetro.lot.model;

import com.ixnetro.lot.entity.Attachment;

public class TransferMessageModel {
    public int transferType;
    public String targetId;
    public String content;
    public Attachment attachment;
}
