/*
 * Holds an event name, a message id and a DataBean body, with setters only and no getters.
 */
package com.ixnetro.lot.entity;

public class ClientMessageInfoBean {
    private String event;
    private DataBean data;
    private String msgId;

    public void setEvent(String event) {
        this.event = event;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }
}
