/*
 * Runs a runtime-permission request in stages. It first finds the given permissions that are still
 * denied and reports success at once when there are none. Otherwise it shows PermissionDialog,
 * then asks the system through AndPermission, and after a system denial it shows
 * PermissionSettingsDialog and checks the permissions again. The system-request stages send
 * tracking events through PermissionTracker under one authType id string. Results reach the caller
 * only through the optional PermissionListener, so a null listener receives nothing.
 */
package com.cytavel.bundlelibrary.permission

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.cytavel.bundlelibrary.R
import com.yanzhenjie.permission.AndPermission

/**
 * 权限管理
 */
object PermissionRequester {

    /**
     * 申请定位权限
     */
    fun requestLocationPermission(context: Context, listener: PermissionListener?) {
        val popTitle = context.getString(R.string.permission_name_location_title)
        val popContent = context.getString(R.string.permission_name_location_message)
        // Only fine location is requested, and PermissionTracker.buildAuthTypeIds maps it to
        // authType 1.
        requestPermissions(context, popTitle, popContent, listener, "android.permission.ACCESS_FINE_LOCATION")
    }

    /**
     * 申请存储权限
     */
    fun requestStoragePermission(context: Context, listener: PermissionListener?) {
        val popTitle = context.getString(R.string.permission_name_storage_title)
        val popContent = context.getString(R.string.permission_name_storage_message)
        // WRITE_EXTERNAL_STORAGE maps to authType 2, the same id READ_EXTERNAL_STORAGE gets.
        requestPermissions(context, popTitle, popContent, listener, "android.permission.WRITE_EXTERNAL_STORAGE")
    }

    /**
     * 申请权限
     *
     * @param popTitle      弹框标题
     * @param popContent    弹框内容
     * @param permissions   需要申请的权限
     */
    fun requestPermissions(
        context: Context,
        popTitle: String,
        popContent: String,
        listener: PermissionListener?,
        vararg permissions: String
    ) {
        // Keeps only the permissions still denied, so the dialog and the tracking cover just
        // those; with no permissions passed, the list stays empty and the call counts as granted.
        val missingPermissions: ArrayList<String> = ArrayList()
        for (permission in permissions) {
            val checkSelfPermission = ContextCompat.checkSelfPermission(context, permission)
            if (checkSelfPermission == PackageManager.PERMISSION_DENIED) {
                missingPermissions.add(permission)
            }
        }

        // Nothing is missing, so onGranted fires synchronously and no dialog appears.
        if (missingPermissions.size == 0) {
            listener?.onGranted()
            return
        }
        // 显示积极主动弹框
        PermissionDialog.showPermissionDialog(context, popTitle, popContent, object : PermissionDialog.DialogListener {
            override fun onConfirm() {
                requestMissing(context, missingPermissions, onGranted = {
                    listener?.onGranted()
                }, onDenied = {
                    listener?.onDenied()
                })
            }

            // Declining the explanation dialog ends the request without any system prompt.
            override fun onCancel() {
                listener?.onDenied()
            }
        })
    }

    // 申请缺失权限
    private fun requestMissing(
        context: Context,
        missingPermissions: ArrayList<String>,
        onGranted: () -> Unit,
        onDenied: () -> Unit
    ) {
        // Computed once, so every callback reports under the same id; location plus storage gives
        // ids 1 and 2 joined by a comma.
        val authTypeIDStr = PermissionTracker.buildAuthTypeIds(missingPermissions)
        AndPermission.with(context)
            .runtime()
            .permission(missingPermissions.toTypedArray())
            .onGranted {
                PermissionTracker.reportAuth(authTypeIDStr, true)
                onGranted.invoke()
            }
            .onDenied { data ->
                PermissionTracker.reportPermissionResult(
                    authTypeIDStr,
                    missingPermissions,
                    data,
                    true
                )
                // data holds the permissions the system reported as denied; any denial opens the
                // settings dialog, whose callback checks the whole missing list again, not just
                // data.
                if (data.size > 0) {
                    // 显示引导dialog
                    PermissionSettingsDialog.showPermissionSettingsDialog(context, missingPermissions) {
                        // 重新校验所有权限，若都已授权，则通过
                        checkPermissionsGranted(context, missingPermissions, onGranted, onDenied)
                    }
                } else {
                    // An onDenied call with an empty denied list is treated as success.
                    onGranted.invoke()
                }
            }
            .rationale { context, permissions, executor ->
                PermissionTracker.reportPermissionsAuth(permissions, true)
                // The rationale step only records a page view, then continues the request without
                // extra UI.
                executor.execute()
            }
            .start()
    }

    // 使用SDK提供的权限检查接口校验权限是否全部已授予
    private fun checkPermissionsGranted(
        context: Context,
        permissionsList: ArrayList<String>,
        onGranted: () -> Unit,
        onDenied: () -> Unit
    ) {
        // Granted only when every listed permission is held; a single one still missing gives
        // onDenied.
        if (AndPermission.hasPermissions(context, permissionsList.toTypedArray())) {
            onGranted.invoke()
        } else {
            onDenied.invoke()
        }
    }
}
