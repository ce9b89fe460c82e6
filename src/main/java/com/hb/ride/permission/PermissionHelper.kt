/*
 * Requests Android runtime permissions through AndPermission and shows an explanation dialog
 * first. requestPermissions reports a grant at once when every permission is held; otherwise it
 * collects the denied ones and shows PermissionDialog with a RequestCallback. Confirming the
 * dialog starts the system request, and cancelling it reports denial. If the system request ends
 * with denied permissions, a PermissionSettingsHelper dialog is shown, and when it finishes the
 * permissions are checked again to choose between onGranted and onDenied. The caller's callback
 * may be null, in which case results are dropped.
 */
package com.hb.ride.permission

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.RequestExecutor

object PermissionHelper {

    /**
     * 位置权限
     */
    fun requestLocationPermission(context: Context, callback: PermissionCallback?) {
        // Title and message come from string resources and appear in the confirmation dialog shown
        // before the system prompt.
        val popTitle: String = context.getString(R.string.permission_name_location_title)
        val popContent: String = context.getString(R.string.permission_name_location_message)
        requestPermissions(context, popTitle, popContent, callback, Manifest.permission.ACCESS_FINE_LOCATION)
    }

    /**
     * 存储空间权限
     */
    fun requestStoragePermission(context: Context, callback: PermissionCallback?) {
        val popTitle: String = context.getString(R.string.permission_name_storage_title)
        val popContent: String = context.getString(R.string.permission_name_storage_message)
        requestPermissions(
            context,
            popTitle,
            popContent,
            callback,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }

    /**
     * 申请单个或多个权限
     *
     * @param context         上下文
     * @param permissions     权限列表
     * @param callback        授权结果回调
     * @param popTitle        对话框标题
     * @param popContent      对话框内容
     */
    fun requestPermissions(
        context: Context,
        popTitle: String,
        popContent: String,
        callback: PermissionCallback?,
        vararg permissions: String
    ) {
        // When every permission is already held, onGranted fires synchronously and no dialog
        // appears.
        if (AndPermission.hasPermissions(context, permissions)) {
            callback?.onGranted()
            return
        }

        // 把没有授权的权限收集起来
        val permissionsList: ArrayList<String> = ArrayList()
        // Only denied permissions are collected, so the dialog and the later system request cover
        // just the missing ones; with location granted and storage denied, the list holds only
        // storage.
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(
                    context,
                    permission
                ) == PackageManager.PERMISSION_DENIED
            ) {
                permissionsList.add(permission)
            }
        }

        //已经获取了权限
        if (permissionsList.size == 0) {
            // Reached when checkSelfPermission finds nothing denied even though hasPermissions
            // returned false; this case is treated as granted.
            callback?.onGranted()
            return
        }

        // 展示提示对话框
        PermissionDialog.showConfirmDialog(
            context, popTitle, popContent,
            RequestCallback(context, permissionsList, callback)
        )
    }

    /**
     * Links the confirmation dialog to the system request, keeping the context, the missing
     * permissions and the caller's callback until the user answers.
     */
    class RequestCallback(
        private val context: Context,
        private val permissionsList: ArrayList<String>,
        private val callback: PermissionCallback?
    ) : PermissionDialog.DialogCallback {
        override fun onConfirm() {
            requestMissingPermissions(context, permissionsList,
                onPermissionGranted = { callback?.onGranted() },
                onPermissionDenied = { callback?.onDenied() })
        }

        override fun onCancel() {
            // Cancelling the explanation dialog counts as denial, and the system is never asked.
            callback?.onDenied()
        }
    }

    /**
     * 请求弹出授权框
     */
    private fun requestMissingPermissions(
        context: Context,
        permissionsList: ArrayList<String>,
        onPermissionGranted: () -> Unit,
        onPermissionDenied: () -> Unit
    ) {

        // A grant goes straight to onPermissionGranted, a denial goes through
        // handleRationaleResult, and the rationale step simply continues the request.
        AndPermission.with(context)
            .runtime()
            .permission(*permissionsList.toTypedArray())
            .onGranted { data ->
                invokeOnGranted(onPermissionGranted, data)
            }.onDenied { data ->
                handleRationaleResult(
                    context,
                    permissionsList,
                    onPermissionGranted,
                    onPermissionDenied,
                    data
                )
            }.rationale { context, deniedList, request ->
                onRequestDenied(
                    context,
                    deniedList,
                    request
                )
            }
            .start()
    }

    private fun onRequestDenied(
        context: Context,
        deniedList: List<String>,
        request: RequestExecutor
    ) {
        // Continues the request at once, so the rationale step shows no extra explanation.
        request.execute()
    }

    private fun onRequestRejected(
        context: Context,
        permissionsList: ArrayList<String>,
        onPermissionGranted: () -> Unit,
        onPermissionDenied: () -> Unit
    ) {
    }

    private fun invokeOnGranted(
        onPermissionGranted: () -> Unit,
        data: List<String>
    ) {
        // The list of granted permissions is not inspected; any grant callback counts as success.
        onPermissionGranted()
    }

    private fun handleRationaleResult(
        context: Context,
        permissionsList: ArrayList<String>,
        onPermissionGranted: () -> Unit,
        onPermissionDenied: () -> Unit, data: List<String>
    ) {
        // A non-empty denied list leads to the settings dialog, and an empty one is treated as
        // granted.
        if (data.size > 0) {
            PermissionSettingsHelper.showSettingsDialog(context, permissionsList,
                {
                    // Runs after the settings dialog finishes and checks the permissions again,
                    // since the user may have changed them in settings.
                    dispatchPermissionResult(
                        context,
                        permissionsList,
                        onPermissionGranted,
                        onPermissionDenied
                    )
                }
            )
        } else {
            onPermissionGranted()
        }
    }

    private fun dispatchPermissionResult(
        context: Context,
        permissionsList: ArrayList<String>,
        onPermissionGranted: () -> Unit,
        onPermissionDenied: () -> Unit
    ) {
        // Every one of the originally missing permissions must now be held for
        // onPermissionGranted; if any is still missing, onPermissionDenied runs.
        val hasPermission = AndPermission.hasPermissions(context, permissionsList.toTypedArray())
        if (hasPermission) {
            onPermissionGranted()
        } else {
            onPermissionDenied()
        }
    }
}
