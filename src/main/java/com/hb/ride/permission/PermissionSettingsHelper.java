/*
 * Turns a list of denied permissions into a notice and shows it in a settings dialog.
 * showSettingsDialog builds the text with buildMessage. The user then either goes to the system
 * permission settings through the permission library, or the same listener is called at once.
 */
package com.hb.ride.permission;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;

import com.cytavel.bundlelibrary.permission.AppSettingsDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Setting;

import java.util.Arrays;
import java.util.List;

public class PermissionSettingsHelper {
    /**
     * Varargs overload; wraps the array as a list and delegates to the List version.
     */
    public static String buildMessage(String... permissions){
        // Arrays.asList gives a fixed-size view of the array, which buildMessage only reads.
        return buildMessage(Arrays.asList(permissions));
    }

    /**
     * Confirming dismisses the dialog and starts the permission library's settings request with
     * listener; cancelling dismisses and invokes listener so the caller can report the result.
     */
    public static void showSettingsDialog(final Context context, List<String> permissions, final Setting.Action listener){
        // The title and both button labels are fixed strings. Only the message depends on the
        // permissions passed in.
        new AppSettingsDialog.Builder(context)
                .setMessage(buildMessage(permissions))//提示消息
                .setTitle("请授权以下该权限")//标题
                .setPositiveButton("确定").setNegativeButton("取消")
                .build().showDialog(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                AndPermission.with(context).runtime().setting()
                        .onComeback(listener)
                        .start();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // With a null listener, cancel only dismisses the dialog.
                if (listener != null) {
                    listener.onAction();
                }
            }
        }).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    /**
     * Builds one line per recognised permission, each ending in a newline; unrecognised
     * permissions add nothing, so an unmatched list yields an empty message.
     */
    public static String buildMessage(List<String> permissions){
        // permissions must not be null, because contains is called on it directly.
        StringBuilder stringBuilder = new StringBuilder();
        // Lines always come in this fixed order, whatever the order of the list. For example,
        // [CAMERA, READ_EXTERNAL_STORAGE] gives the read-storage line first, then the camera line.
        // A duplicate entry still adds its line only once, since each permission is tested with
        // contains.
        if (permissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE)){
            stringBuilder.append("读取存储权限已关闭，开启后以便您使用存储相关功能");
            stringBuilder.append("\n");
        }
        if (permissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            stringBuilder.append("写入存储权限已关闭，开启后以便您使用存储相关功能");
            stringBuilder.append("\n");
        }
        if (permissions.contains(Manifest.permission.CAMERA)){
            stringBuilder.append("相机权限已关闭，开启后以便您使用拍照功能");
            stringBuilder.append("\n");
        }
        if (permissions.contains(Manifest.permission.ACCESS_FINE_LOCATION)){
            stringBuilder.append("位置权限已关闭，开启后以便您准确查找周围车辆、司机能准确接您上车");
            stringBuilder.append("\n");
        }
        if (permissions.contains(Manifest.permission.READ_PHONE_STATE)){
            stringBuilder.append("获取手机号码、IMEI、IMSI权限");
            stringBuilder.append("\n");
        }
        return stringBuilder.toString();
    }
}
