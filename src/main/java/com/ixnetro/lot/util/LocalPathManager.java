/*
 * Turns a download URL into a local file path. The file name taken from the URL's path by
 * FileDownloader.getFileName is appended to basePath, which can be changed on the single shared
 * instance; createDirs makes the folder tree.
 */
package com.ixnetro.lot.util;

import java.io.File;
import java.net.URL;

import com.ixnetro.lot.okhttp.FileDownloader;

// url转成本地路径
public class LocalPathManager {
    /**
     * The holder class creates the instance on first access through getInstance.
     */
    private static final class InstanceHolder {
        static LocalPathManager instance = new LocalPathManager();
    }

    public static LocalPathManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Joined to file names without a separator, so a new base path should end with "/".
     */
    private String basePath = "/sdcard/";

    private LocalPathManager() {
    }

    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    /**
     * Makes the directory and any missing parents; an existing one is left as it is.
     */
    public void createDirs(String dir) {
        File directory = new File(dir);
        if (!directory.exists()) {
            directory.mkdirs();
        }
    }

    public String resolvePath(String url) {
        String result = "";
        try {
            String path = FileDownloader.getFileName(new URL(url).getPath());
            result = basePath + path;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
