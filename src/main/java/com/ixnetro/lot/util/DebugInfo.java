/*
 * Builds a multi-line text for display. It holds the app version, the four server hosts from
 * DomainConfig, device maker and model, Android release and API level, and whether an account is
 * logged in, one labelled item per line.
 */
package com.ixnetro.lot.util;

import android.content.Context;
import android.os.Build;

import com.ixnetro.base.provider.AccountProvider;
import com.ixnetro.base.utils.DomainConfig;

/**
 * What a developer needs to see on a device: app version, server hosts, device and login state.
 */
public class DebugInfo {

    public static String collect(Context context) {
        DomainConfig domains = DomainConfig.getInstance();
        return "版本: " + AppUtils.getVersionName(context)
                + "\n平台: " + domains.getPlatformDomain()
                + "\n消息: " + domains.getMessageDomain()
                + "\n长连接: " + domains.getMessageWsDomain()
                + "\n文件: " + domains.getFileDomain()
                + "\n设备: " + Build.MANUFACTURER + " " + Build.MODEL
                + "\n系统: Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")"
                + "\n已登录: " + AccountProvider.getInstance().isLoggedIn();
    }
}
