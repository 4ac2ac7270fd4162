/*
 * A login request body carrying the username and password as public string fields.
 */
package com.ixnetro.lot.okhttp.protocol;

public class LoginReq {
    public String username;
    public String password;

    public LoginReq(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
