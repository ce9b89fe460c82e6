/*
 * Deletes the app's local storage areas and measures their size, using one recursive delete helper
 * and one recursive size helper. Each clear method points deleteRecursively at a single area, and
 * clearAll runs them in a fixed order before deleting any extra paths. getTotalSize sums four
 * areas with getFileSize. clearPublicStore removes preference entries through PreferenceHelper
 * instead of deleting files.
 */
package com.cytavel.startupprotect.blacklist;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.cytavel.publicbundle.preference.PreferenceHelper;

import java.io.File;

public class CacheCleaner {

    private CacheCleaner() {
    }

    /**
     * 删除方法
     */
    public static void clearCacheDir(Context context) {
        deleteRecursively(context.getCacheDir());
    }

    public static void clearDatabases(Context context) {
        // The databases folder is taken as a sibling of the files dir, inside its parent data
        // directory.
        deleteRecursively(new File(context.getFilesDir().getParent() + "/databases"));
    }

    public static void clearSharedPrefs(Context context) {
        deleteRecursively(new File(context.getFilesDir().getParent() + "/shared_prefs"));
    }

    public static void clearFilesDir(Context context) {
        deleteRecursively(context.getFilesDir());
    }

    public static void clearExternalCache(Context context) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            deleteRecursively(context.getExternalCacheDir());
        }
    }

    public static void deletePath(String path) {
        deleteRecursively(new File(path));
    }

    public static void clearAll(Context context, String... paths) {
        // 清理缓存目录
        clearCacheDir(context);
        // 清理外部缓存
        clearExternalCache(context);
        // 清理数据库缓存
        clearDatabases(context);
        // 清理SP
        clearSharedPrefs(context);
        // 清理files
        clearFilesDir(context);
        // 清理自定义目录
        if (paths == null) {
            // A null varargs array means there are no extra paths; an empty array simply skips the
            // loop.
            return;
        }
        for (String path : paths) {
            deletePath(path);
        }
    }

    /**
     * 获取所有大小方法
     */
    public static long getTotalSize(Context context) {
        long ret = 0;
        ret += getFileSize(context.getCacheDir());
        // The external cache is not counted here, so the total can be smaller than what clearAll
        // removes.
        ret += getFileSize(new File(context.getFilesDir().getParent() + "/databases"));
        ret += getFileSize(new File(context.getFilesDir().getParent() + "/shared_prefs"));
        ret += getFileSize(context.getFilesDir());
        return ret;
    }

    public static String getFormattedSize(Context context) {
        return Formatter.formatFileSize(context, getTotalSize(context));
    }

    public static void deleteRecursively(File file) {
        // Children are deleted before the directory itself because File.delete fails on a
        // non-empty directory. A null listFiles result goes straight to that attempt, and no
        // failure is reported.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File child : files) {
                    deleteRecursively(child);
                }
            }
            file.delete();
        } else {
            file.delete();
        }
    }

    public static void deletePathIfNotEmpty(String path) {
        // A null or empty path is ignored.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        deleteRecursively(new File(path));
    }

    public static long getFileSize(File file) {
        long ret = 0;
        // listFiles returns null for a plain file or a missing path, so such a file counts as 0
        // rather than its length. Only entries inside a directory add their byte lengths.
        File[] files = file.listFiles();
        if (files == null) {
            return 0;
        }
        for (File child : files) {
            ret += child.isDirectory() ? getFileSize(child) : child.length();
        }
        return ret;
    }

    /**
     * 清理公共store区域
     * @param spName 共享文件名
     * @param key 清除的key，"clearAll" 时清除全部
     */
    public static void clearPublicStore(Context context, String spName, String key) {
        if (TextUtils.isEmpty(spName)) {
            spName = "CytaVel";
        }
        if (!TextUtils.isEmpty(key)) {
            // The literal key "clearAll" clears the whole preference file, any other non-empty key
            // removes just that entry, and an empty key does nothing.
            if ("clearAll".equals(key)) {
                PreferenceHelper.getInstance(context, spName).clear();
            } else {
                PreferenceHelper.getInstance(context, spName).remove(key);
            }
        }
    }
}
