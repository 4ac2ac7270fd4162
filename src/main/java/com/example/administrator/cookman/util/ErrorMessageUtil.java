/*
 * Maps a throwable to a Chinese user message: one specific hostname-resolution message becomes "no
 * network connection", anything else, null included, a generic "network problem".
 */
package com.example.administrator.cookman.util;

public class ErrorMessageUtil {
    public static String getErrorMessage(Throwable e) {
        String msg = "网络出问题了";

        if (e != null && e.getMessage() != null) {
            if (e.getMessage().equals("No address associated with hostname")) {
                msg = "网络没有连接";
            }
        }

        return msg;
    }
}
