/*
 * Small Android helpers for the share module: toasts, writing a bitmap to a ck_share folder in the
 * external cache and clearing that folder, and the status bar look. saveShareImage and
 * deleteCachedShareImage use the same folder, so saved share images are removed by the next
 * ShareHandler2 construction.
 */
package com.talrelia.ckshare;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;

/**
 * <br> ClassName: ShareUtils
 * <br> Description: share utils
 */
public class ShareUtils {
    public static void showDebugToast(Context context, String msg) {
        // The toast is shown only while ShareConfig.debugEnabled is true.
        if (ShareConfig.debugEnabled) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }


    /**
     * 将 Bitmap 转为本地文件，用于存放于 SD 卡上
     */
    public static String saveShareImage(Context context, Bitmap bitmap) {
        try {
            File saveFileDir = new File(context.getExternalCacheDir(), "ck_share");
            if (!saveFileDir.exists()) {
                saveFileDir.mkdirs();
            }
            // A millisecond timestamp names the file, and an existing file with that name is
            // deleted first.
            String fileName = "share_" + System.currentTimeMillis() + ".jpg";
            File saveFile = new File(saveFileDir, fileName);
            if (saveFile.exists()) {
                saveFile.delete();
            }
            // Returns the absolute path only when BitmapUtil.saveAsPng reports success; a failure
            // or any exception gives null.
            boolean isSuccess = BitmapUtil.saveAsPng(bitmap, saveFile);
            if (isSuccess) {
                return saveFile.getAbsolutePath();
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * 释放已持久化的图片资源
     */
    public static void deleteCachedShareImage(Context context) {
        try {
            File saveFileDir = new File(context.getExternalCacheDir(), "ck_share");
            // listFiles returns null when the folder is missing. Only direct children are deleted,
            // and the folder delete fails if anything is left in it. Errors are printed, not
            // thrown.
            File[] cachedFiles = saveFileDir.listFiles();
            if (cachedFiles != null) {
                for (File cachedFile : cachedFiles) {
                    cachedFile.delete();
                }
            }
            saveFileDir.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置状态栏背景色为黑色，Android 6.0 及以上开启浅色状态栏模式
     */
    public static void setTransparentStatusBar(Activity activity) {
        try {
            // Below API 21 nothing changes. Clearing the translucent flag and adding the
            // bar-background flag let setStatusBarColor take effect.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // This replaces all system UI visibility flags on the decor view with the
                    // light status bar flag alone, so any flags set earlier are cleared.
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
                window.setStatusBarColor(Color.BLACK);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
