/*
 * Measures and empties the app's cache. getCacheSize walks the internal cache directory, and the
 * external cache directory only while external storage is mounted, sums the file lengths and
 * formats the total. clearCache deletes the same two trees recursively. Failures while measuring
 * are printed, and the size then falls back to "0B".
 */
package com.ixnetro.lot.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

public class CacheUtil {
    /**
     * Any exception from the walk or the formatting is swallowed here, so the caller always gets a
     * string back.
     */
    public static String getCacheSize(Context context) {
        String cacheSize = "0B";
        try {
            long fileSize = 0;
            fileSize += computeDirSize(context.getCacheDir());
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                fileSize += computeDirSize(context.getExternalCacheDir());
            }
            cacheSize = formatSize(fileSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cacheSize;
    }

    public static void clearCache(Context context) {
        deleteDir(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            deleteDir(context.getExternalCacheDir());
        }
    }

    /**
     * Deletes depth first, children before their directory. It stops at the first child that
     * cannot be deleted and returns false without removing the directory itself. A null directory
     * counts as success.
     */
    private static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }

        return dir == null || dir.delete();
    }

    /**
     * Recursively adds file lengths. An exception is caught at the level where it occurs, so that
     * directory contributes only the sum counted before it; a null directory yields 0.
     */
    private static long computeDirSize(File dir) {
        long size = 0;
        try {

            File[] fileList = dir.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                // 如果下面还有文件
                if (fileList[i].isDirectory()) {
                    size = size + computeDirSize(fileList[i]);
                } else {
                    size = size + fileList[i].length();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * 格式化单位
     */
    private static String formatSize(double size) {
        // Divides by 1024 step by step and uses the first unit whose next step is below 1. For
        // example, 1536 bytes gives 1.5 KB and "1.50KB", while 500 bytes returns "500.0B" because
        // the double is concatenated unrounded.
        double kiloByte = size / 1024;
        String unit;
        if (kiloByte < 1) {
            return size + "B";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            // Going through Double.toString builds the decimal from the printed digits, so half-up
            // rounding acts on a value such as 1.005 as written rather than on its nearest binary
            // double.
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
            unit = result1.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "KB";
            return unit;
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
            unit = result2.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "MB";
            return unit;
        }
        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            unit = result3.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "GB";
        } else {
            // Here the BigDecimal is built straight from the double, so the two-place rounding
            // applies to its exact binary value.
            BigDecimal result4 = new BigDecimal(teraBytes);
            unit = result4.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "TB";
        }

        return unit;
    }
}
