/*
 * Requests runtime permissions for calendar reminders and, on denial, loops through the system
 * settings page until the permissions are granted or the user gives up. requestPermissions and
 * showSettingsDialog call each other, because returning from settings runs the request again.
 */
package com.cytavel.bundlelibrary.util.calendarreminder

import android.app.Activity
import android.content.Context
import com.cytavel.bundlelibrary.permission.AppSettingsDialog
import com.yanzhenjie.permission.AndPermission

/**
 * 日历提醒的权限检测
 */
object CalendarPermissionHelper {

    fun hasPermission(context: Context, permission: String): Boolean {
        return AndPermission.hasPermissions(context, permission)
    }

    interface Callback2 {
        fun onGranted()
        fun onDenied()
    }

    fun requestPermissions(context: Context, permissions: Array<String>, explain: String, callback: Callback2) {
        // The rationale step continues at once, so no rationale UI is shown.
        AndPermission.with(context)
            .runtime()
            .permission(*permissions)
            .onGranted { callback.onGranted() }
            .onDenied { showSettingsDialog(context, permissions, explain, callback) }
            .rationale { _, _, executor -> executor.execute() }
            .start()
    }


    fun showSettingsDialog(
        context: Context,
        permissions: Array<String>,
        explain: String,
        callback: Callback2) {
        // For a destroyed or finishing Activity the method returns without calling either callback
        // method.
        if (context is Activity && (context.isDestroyed || context.isFinishing)) {
            return
        }

        AppSettingsDialog.Builder(context)
            .message(explain)
            .title("暂时无法访问日历功能")
            .positive("去设置")
            .negative("知道了")
            .build()
            .showDialog(
                { dialog, _ ->
                    dialog?.dismiss()
                    AndPermission.with(context)
                        .runtime()
                        .setting()
                        .onComeback {
                            // Each return from settings asks again, and a further denial shows
                            // this dialog again.
                            requestPermissions(context, permissions, explain, callback)
                        }.start()
                },
                { dialog, _ ->
                    dialog?.dismiss()
                    // onDenied is reached only when the user picks the negative button.
                    callback.onDenied()
                })
    }
}
