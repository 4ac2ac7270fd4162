/*
 * Holds app update settings as a single shared instance: a download page address, a market channel
 * string and a platform model set by other code.
 */
package com.ixnetro.lot.util;

import com.ixnetro.base.model.VPlatformModel;
import com.ixnetro.base.model.VersionModel;

import java.util.List;

public class AppUpdateConfig {

    public String downloadUrl = "http://download.example/mobile/other/download.html";
    public String marketChannel = "";
    public VPlatformModel platform;

    private AppUpdateConfig() {
    }

    private static final class Holder {
        static AppUpdateConfig instance = new AppUpdateConfig();
    }

    public static AppUpdateConfig getInstance() {
        return Holder.instance;
    }

    /**
     * Scans platform.getCook() for the first entry whose market is "vivvo" and reports an update
     * when its version differs from "1.0.0". With no platform or no such entry it returns false.
     */
    public boolean isVivoUpdateAvailable() {
        if (platform != null) {
            List<VersionModel> cookyes = platform.getCook();
            for (VersionModel version : cookyes) {
                if ("vivvo".equals(version.getMarket())) {
                    return !"1.0.0".equals(version.getVersion());
                }
            }
        }
        return false;
    }
}
