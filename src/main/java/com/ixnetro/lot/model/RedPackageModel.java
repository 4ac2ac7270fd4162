/*
 * Holds the sender and receiver nicknames of a red package.
 */
package com.ixnetro.lot.model;

public class RedPackageModel {
    public String senderNickname;
    public String receiverNickname;
}
