/*
 * Carries the fields of a registration request for Gson to serialize. Every field goes out under
 * its own name except sessionId, which is written under the key "sessionid". The constructor only
 * assigns its nine arguments to the fields of the same name.
 */
package com.ixnetro.lot.okhttp.protocol;

import com.google.gson.annotations.SerializedName;

/**
 * The register form; the arguments come in the order of the register screen's fields.
 */
public class RegisterReq {
    @SerializedName("sessionid")
    public String sessionId;
    public String account;
    public String password;
    public String inviteCode;
    public String realName;
    public String qq;
    public String phone;
    public String email;
    public String wechat;

    public RegisterReq(String sessionId, String account, String password, String inviteCode,
                       String realName, String qq, String phone, String email, String wechat) {
        this.sessionId = sessionId;
        this.account = account;
        this.password = password;
        this.inviteCode = inviteCode;
        this.realName = realName;
        this.qq = qq;
        this.phone = phone;
        this.email = email;
        this.wechat = wechat;
    }
}
