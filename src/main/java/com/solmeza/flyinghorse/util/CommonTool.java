/*
 * Small static helpers. isDebugVersion asks the framework, selfPermissionGranted asks
 * ContextCompat, and the rest do file work on package archives. UnZipFolder streams each zip entry
 * under a canonical-path check. deleteFolder recurses depth-first. deleteFile and renameFile are
 * single java.io.File calls.
 */
package com.solmeza.flyinghorse.util;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.bellebex.ultimatefram.app.UltimateApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 常用工具：调试版判断、权限检查，以及静态包的解压、删除和改名。
 */
public class CommonTool {

    /**
     * 是否调试版（可调试的 apk），框架在启动时已判断
     */
    public static boolean isDebugVersion(Context context) {
        return UltimateApplication.isDebug();
    }

    /**
     * 是否已获得权限
     */
    public static boolean selfPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 解压 zip 文件到目录
     *
     * @param zipFile 压缩文件路径
     * @param outDir  解压目录，不存在时新建
     */
    public static void UnZipFolder(String zipFile, String outDir) throws Exception {
        File root = new File(outDir);
        // The separator is appended so that a sibling directory such as "/out2" does not pass the
        // prefix check meant for "/out".
        String rootPath = root.getCanonicalPath() + File.separator;
        byte[] buffer = new byte[8192];
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(root, entry.getName());
                // 条目不得写到解压目录之外
                if (!target.getCanonicalPath().startsWith(rootPath)) {
                    throw new IOException("zip entry outside the target directory: " + entry.getName());
                }
                // Directory entries only create the folder. Their content arrives as separate file
                // entries.
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // File entries can arrive without their own directory entries, so parent folders
                // are created first. The parent is never null here, because target passed the
                // check that it lies under root.
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    int len;
                    // in.read returns data for the current entry only and gives -1 at that entry's
                    // end, so each output file gets exactly its own bytes.
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                }
            }
        }
    }

    /**
     * 删除文件夹及其中所有内容
     */
    public static void deleteFolder(String path) {
        deleteRecursively(new File(path));
    }

    private static void deleteRecursively(File file) {
        // listFiles returns null for a plain file or an unreadable directory, so those go straight
        // to delete. Children are removed first because File.delete cannot remove a non-empty
        // directory.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        // The boolean result is not checked, so an entry that cannot be deleted stays without any
        // signal to the caller.
        file.delete();
    }

    /**
     * 删除文件
     */
    public static void deleteFile(String path) {
        File file = new File(path);
        // Only a regular file is removed. A directory, or a path that does not exist, is left
        // alone.
        if (file.isFile()) {
            file.delete();
        }
    }

    /**
     * 文件或文件夹改名
     */
    public static void renameFile(String oldPath, String newPath) {
        // The result of renameTo is discarded, so the caller cannot tell whether the rename
        // happened.
        new File(oldPath).renameTo(new File(newPath));
    }
}
