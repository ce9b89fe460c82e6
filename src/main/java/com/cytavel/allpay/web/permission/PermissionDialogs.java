/*
 * Builds and shows a two-button settings dialog whose message explains each requested permission.
 * The positive button dismisses the dialog and opens the permission settings screen through
 * AndPermission, which calls the supplied Setting.Action when the user comes back. The negative
 * button dismisses it and runs the CancelCallback. The message text comes from rationaleMessage,
 * which rationaleFor wraps for varargs callers.
 */
package com.cytavel.allpay.web.permission;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;

import com.cytavel.bundlelibrary.permission.AppSettingsDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Setting;

import java.util.Arrays;
import java.util.List;

public class PermissionDialogs {

    public interface CancelCallback {
        void onCancel();
    }


    /**
     * callback is called without a null check when the user cancels, so callers pass a non-null
     * one; listener is reached only through the settings route.
     */
    public static void showSettingsDialog(final Context context, List<String> permissions, final Setting.Action listener, final CancelCallback callback) {

        String rationale = rationaleMessage(permissions);

        new AppSettingsDialog.Builder(context)
                .setRationale(rationale)
                .setTitle("请授权以下该权限")
                .setPositiveButton("确定")
                .setNegativeButton("取消")
                .build()
        .showDialog(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Dismisses before starting the settings request so the dialog is not left open over it;
                // the listener is handed to that chain.
                AndPermission.with(context)
                        .runtime().setting()
                        .onComeback(listener)
                        .start();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                callback.onCancel();
            }
        });
    }




    /**
     * Varargs form of rationaleMessage, e.g. rationaleFor(CAMERA) yields the camera line followed
     * by a newline.
     */
    public static String rationaleFor(String... permissions) {
        return rationaleMessage(Arrays.asList(permissions));
    }


    /**
     * Appends one fixed line plus a newline for each recognised permission, in the order of these
     * checks rather than the list's order, so [CAMERA, READ_EXTERNAL_STORAGE] puts the storage
     * line first; duplicates add nothing extra, other permissions are skipped, and an empty or
     * unmatched list gives an empty string.
     */
    public static String rationaleMessage(List<String> permissions) {
        StringBuilder builder = new StringBuilder();
        if (permissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            builder.append("读取存储权限已关闭，开启后以便您使用存储相关功能");
            builder.append("\n");
        }
        if (permissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            builder.append("写入存储权限已关闭，开启后以便您使用存储相关功能");
            builder.append("\n");
        }
        if (permissions.contains(Manifest.permission.CAMERA)) {
            builder.append("相机权限已关闭，开启后以便您使用拍照功能");
            builder.append("\n");
        }
        if (permissions.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
            builder.append("位置权限已关闭，开启后以便您准确查找周围车辆、司机能准确接您上车");
            builder.append("\n");
        }

        if (permissions.contains(Manifest.permission.READ_PHONE_STATE)) {
            builder.append("获取手机号码、IMEI、IMSI权限");
            builder.append("\n");
        }
        return builder.toString();
    }
}
