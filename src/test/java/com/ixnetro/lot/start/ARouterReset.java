package com.ixnetro.lot.start;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;
import org.robolectric.util.ReflectionHelpers;

/**
 * Each Robolectric test is a new run of the app, but library statics outlive it in the JVM: ARouter
 * would keep the first test's Application and route tables and skip every later ARouter.init. After
 * each test its state is cleared, so the next application's ARouter.init starts afresh, as in a new
 * process. Listed in src/test/resources/META-INF/services/org.robolectric.internal.ShadowProvider.
 */
public class ARouterReset implements ShadowProvider {

    @Override
    public void reset(ClassTracker classTracker) {
        if (!classTracker.isClassLoaded("com.alibaba.android.arouter.launcher._ARouter")) {
            return;
        }
        try {
            ClassLoader loader = getClass().getClassLoader();
            ReflectionHelpers.setStaticField(Class.forName("com.alibaba.android.arouter.launcher.ARouter", false, loader), "hasInit", false);
            Class<?> router = Class.forName("com.alibaba.android.arouter.launcher._ARouter", false, loader);
            ReflectionHelpers.setStaticField(router, "hasInit", false);
            ReflectionHelpers.setStaticField(router, "mContext", null);
            ReflectionHelpers.setStaticField(router, "interceptorService", null);
            ReflectionHelpers.callStaticMethod(Class.forName("com.alibaba.android.arouter.core.Warehouse", false, loader), "clear");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String[] getProvidedPackageNames() {
        return new String[0];
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        return Collections.emptyList();
    }
}
