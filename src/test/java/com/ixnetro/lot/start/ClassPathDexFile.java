package com.ixnetro.lot.start;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDexFile;

import dalvik.system.DexFile;

/**
 * The host's dex files. Under Robolectric the app's classes (its own, and the AAR classes unpacked
 * beside them) lie in the class path's directories instead of the APK's dex files, so an opened
 * DexFile lists the classes found there. ARouter's LogisticsCenter.init finds its route tables
 * (com.alibaba.android.arouter.routes.*) through this listing on a fresh install, as on a device.
 * Named in src/test/resources/robolectric.properties, so every test and the start run with it.
 */
@Implements(value = DexFile.class, isInAndroidSdk = false)
public class ClassPathDexFile extends ShadowDexFile {

    @Implementation
    protected static Object openDexFileNative(String sourceName, String outputName, int flags,
            ClassLoader loader, @ClassName("dalvik.system.DexPathList$Element[]") Object elements) {
        return sourceName;
    }

    @Implementation
    protected static String[] getClassNameList(Object cookie) throws IOException {
        List<String> names = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            Path root = new File(entry).toPath();
            if (!Files.isDirectory(root)) {
                continue;
            }
            try (Stream<Path> files = Files.walk(root)) {
                files.filter(p -> p.toString().endsWith(".class")).forEach(p -> {
                    String name = root.relativize(p).toString();
                    names.add(name.substring(0, name.length() - ".class".length()).replace(File.separatorChar, '.'));
                });
            }
        }
        return names.toArray(new String[0]);
    }

    @Implementation
    protected static boolean closeDexFile(Object cookie) {
        return true;
    }
}
