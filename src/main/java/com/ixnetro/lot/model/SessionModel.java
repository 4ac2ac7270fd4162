/*
 * Gson holder for a session; JSON "sessionid" fills sessionId, alongside its expiry time.
 */
package com.ixnetro.lot.model;

import com.google.gson.annotations.SerializedName;

public class SessionModel {

    @SerializedName("sessionid")
    public String sessionId;
    public long expiryTime;


}
