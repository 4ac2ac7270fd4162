/*
 * Configures Bugly's Beta upgrade module through init, and lets the app trigger update checks
 * itself.
 */
package com.ixnetro.lot.util;

import android.content.Context;

import com.ixnetro.lot.R;
import com.ixnetro.lot.component.ui.activity.MainActivity;
import com.ixnetro.lot.component.ui.activity.SettingActivity;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;

/**
 * 版本更新
 */
public class UpgradeHelper {
    public static final String TAG = UpgradeHelper.class.getSimpleName();

    public static void init(Context context) {
        // 自定义升级弹窗布局
        Beta.upgradeDialogLayoutId = R.layout.layout_bugly_update;

        // 自动检查更新开关
        Beta.autoCheckUpgrade = false;
        Beta.canShowUpgradeActs.add(MainActivity.class);
        Beta.canShowUpgradeActs.add(SettingActivity.class);
        // Beta settings are assigned first so they are in place when the SDK starts: automatic
        // checks are off, and the dialog shows only on MainActivity and SettingActivity.
        Bugly.init(context, "YOUR_BUGLY_APP_ID", false);
    }

    public static void checkUpgrade() {
        Beta.checkUpgrade(false, false);
    }
}
