/*
 * The envelope of a transfer message: event name, message id and data.
 */
package com.ixnetro.lot.model;

public class TransferMessageEvent {
    public String event;
    public String msgId;
    public TransferMessageModel data;
}
