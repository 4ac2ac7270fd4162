/*
 * Holds a DataBean message with its messageId, event name and timestamp. event can be set but not
 * read back through this class.
 */
package com.ixnetro.lot.entity;

public class ServerMessageInfoBean {
    private DataBean message;
    /**
     * messageId is a long here, while ClientMessageInfoBean carries msgId as a String.
     */
    private long messageId;
    private String event;
    private long timestamp;

    public DataBean getMessage() {
        return message;
    }

    public void setMessage(DataBean message) {
        this.message = message;
    }

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
