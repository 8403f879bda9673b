/*
 * Measures a directory tree recursively and formats the byte total, and empties the app's internal
 * and external cache directories by deleting each child through CommonTool.deleteFolder.
 */
package com.solmeza.flyinghorse.util;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 缓存的大小与清除。
 */
public class DataCleanManager {

    /**
     * 目录中所有文件的大小，如 "0K"、"12.34K"、"1.50M"
     */
    public static String getCacheSize(File file) {
        return formatSize(getFolderSize(file));
    }

    /**
     * 清除应用的缓存：内部缓存目录和外部缓存目录中的内容
     */
    public static void cleanApplicationData(Context context) {
        cleanDirectory(context.getCacheDir());
        // getExternalCacheDir can return null when external storage is unavailable. cleanDirectory
        // then returns early. Only the contents are removed, never the cache directories
        // themselves.
        cleanDirectory(context.getExternalCacheDir());
    }

    private static void cleanDirectory(File directory) {
        if (directory == null) return;
        File[] children = directory.listFiles();
        if (children == null) return;
        for (File child : children) {
            CommonTool.deleteFolder(child.getPath());
        }
    }

    private static long getFolderSize(File file) {
        // A null or missing path counts as 0 bytes. A directory that cannot be listed adds
        // nothing.
        if (file == null || !file.exists()) return 0;
        if (file.isFile()) return file.length();
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    private static String formatSize(long bytes) {
        double kb = bytes / 1024d;
        if (kb < 1) return "0K";
        String[] units = {"K", "M", "G", "T"};
        int unit = 0;
        double value = kb;
        // For 1,572,864 bytes: 1536 K is 1024 or more, so it becomes 1.5 M, and the result is
        // "1.50M". 500 bytes is below 1 K and gives "0K". Above T the value stays in T.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return new BigDecimal(value).setScale(2, RoundingMode.HALF_UP).toPlainString() + units[unit];
    }
}
