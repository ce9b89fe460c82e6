/*
 * Asks for storage read and write permissions, first through an explanation dialog and then
 * through the runtime request. requestStorage shows the dialog, and only confirming it starts
 * requestStoragePermission. Every outcome that reports back goes through the same Action. It gets
 * null on cancel and a permission list otherwise, so the callback receives no separate granted or
 * denied flag.
 */
package com.cytavel.bundlelibrary.util

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Context
import com.blankj.utilcode.util.ActivityUtils
import com.cytavel.bundlelibrary.permission.AppSettingsDialog
import com.cytavel.bundlelibrary.permission.PermissionDialog
import com.cytavel.publicbundle.util.DeviceUtils
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission

object StoragePermissionHelper {
    fun requestStorage(context: Context, callback: Action<List<String>>?) {
        PermissionDialog.showPermissionDialog(
            context,
            "存储权限申请",
            "申请存储权限，用于存储",
            object : PermissionDialog.DialogListener {
                override fun onConfirm() {
                    requestStoragePermission(context, callback)
                }

                override fun onCancel() {
                    // Cancel reports null, not an empty list.
                    callback?.onAction(null)
                }
            })
    }

    private fun requestStoragePermission(context: Context, callback: Action<List<String>>?) {
        // On denial, a settings dialog is offered only when both permissions are permanently
        // denied and the context is an Activity; otherwise the denied list goes straight to the
        // callback.
        AndPermission.with(context).runtime().permission(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
            .onDenied { list ->
                if (AndPermission.hasAlwaysDeniedPermission(context, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
                    && context is Activity
                ) { // 前提是在Activity上下文下
                    // If the activity is no longer alive, no dialog is shown and the callback is
                    // not called.
                    if (ActivityUtils.isActivityAlive(context)) {
                        try {
                            AppSettingsDialog.Builder(context)
                                .title("权限申请")
                                .message("允许启用存储权限 同意后可继续使用")
                                .positive("同意")
                                .negative("取消")
                                .build()
                                .showDialog(
                                    { d, _ ->
                                        DeviceUtils.openAppSettings(context)
                                        // Going to settings reports nothing back to the callback.
                                        d.dismiss()
                                    },
                                    { d, _ ->
                                        d.dismiss()
                                        callback?.onAction(list)
                                    }
                                )
                        } catch (e: Exception) {
                            // If building or showing the dialog throws, the denied list is
                            // reported instead.
                            callback?.onAction(list)
                        }
                    }
                } else {
                    callback?.onAction(list)
                }
            }
            .onGranted { list -> callback?.onAction(list) }
            .start()
    }
}
