/*
 * Tells the user which permissions are off and offers to send them to the app's system settings.
 * showPermissionSettingsDialog derives an id string from the permission list through
 * PermissionTracker, reports a page view, and shows an AppSettingsDialog. The positive button
 * reports agreement and starts AndPermission's settings screen, with actionListener as the
 * callback for when the user comes back. The negative button reports rejection and calls
 * actionListener at once. The dismiss listener reports the matching page-view-out. buildMessage
 * mirrors PermissionHintText but uses inline text and adds a camera entry.
 */
package com.cytavel.bundlelibrary.permission;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;

import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Setting;

import java.util.Arrays;
import java.util.List;

public class PermissionSettingsDialog {
    /**
     * Calling it with no arguments gives an empty list and therefore an empty message.
     */
    public static String buildMessage(String... permissions) {
        return buildMessage(Arrays.asList(permissions));
    }

    /**
     * No check for a finishing activity is made here, unlike PermissionRequest; the caller must
     * pass a live context.
     */
    public static void showPermissionSettingsDialog(final Context context, List<String> permissions,
                                                    final Setting.Action actionListener) {
        // The ids are computed once and captured by all three callbacks, so the view, click and
        // view-out events carry the same value.
        final String authTypeIds = PermissionTracker.buildAuthTypeIds(permissions);
        PermissionTracker.reportAuthPageView(authTypeIds, true);
        new AppSettingsDialog.Builder(context)
                .setMessage(buildMessage(permissions))
                .setTitle("请授权以下该权限")
                .setPositiveButton("确定")
                .setNegativeButton("取消")
                .build()
                .showDialog(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The click is tracked before dismiss(), so it is recorded
                                    // ahead of the view-out event that the dismiss listener fires.
                                    PermissionTracker.reportAgreeClick(authTypeIds, true);
                                    dialog.dismiss();
                                    // actionListener runs only after the user returns from the
                                    // settings screen. It must check the permissions again,
                                    // because returning does not mean access was granted.
                                    AndPermission.with(context).runtime()
                                            .setting()
                                            .onComeback(actionListener)
                                            .start();
                                }
                            },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PermissionTracker.reportRejectClick(authTypeIds, true);
                                dialog.dismiss();
                                // Rejecting calls the same action right away, so callers handle
                                // both outcomes in one callback and have to inspect the permission
                                // state themselves.
                                if (actionListener != null) {
                                    actionListener.onAction();
                                }
                            }
                        }).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Both buttons call dismiss(), so this runs after either choice, and it also runs
                // for any other dismissal of the dialog.
                PermissionTracker.reportAuthPageViewOut(authTypeIds, true);
            }
        });
    }

    public static String buildMessage(List<String> permissions) {
        StringBuilder message = new StringBuilder();
        // Entries come out in this fixed order, each followed by a newline. For example, CAMERA
        // plus ACCESS_FINE_LOCATION gives two lines, the camera line first, whatever the order of
        // the list.
        if (permissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            message.append("读取存储权限已关闭，开启后以便您使用存储相关功能");
            message.append("\n");
        }
        if (permissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            message.append("写入存储权限已关闭，开启后以便您使用存储相关功能");
            message.append("\n");
        }
        if (permissions.contains(Manifest.permission.CAMERA)) {
            message.append("相机权限已关闭，开启后以便您使用拍照功能");
            message.append("\n");
        }
        if (permissions.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
            message.append("位置权限已关闭，开启后以便您准确查找周围车辆、司机能准确接您上车");
            message.append("\n");
        }
        if (permissions.contains(Manifest.permission.READ_PHONE_STATE)) {
            message.append("获取手机号码、IMEI、IMSI权限");
            message.append("\n");
        }
        return message.toString();
    }
}
