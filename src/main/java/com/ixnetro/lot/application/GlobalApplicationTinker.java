/*
 * Serves as the app's Application class for Tinker, enabling all patch types, naming
 * MyApplicationLike as the delegate and turning load verification off.
 */
package com.ixnetro.lot.application;

import com.tencent.tinker.loader.app.TinkerApplication;
import com.tencent.tinker.loader.shareutil.ShareConstants;

public class GlobalApplicationTinker extends TinkerApplication {

    public GlobalApplicationTinker() {
        super(ShareConstants.TINKER_ENABLE_ALL, "com.ixnetro.lot.application.MyApplicationLike",
                "com.tencent.tinker.loader.TinkerLoader", false);
    }
}
