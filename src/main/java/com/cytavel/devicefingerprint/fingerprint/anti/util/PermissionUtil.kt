/*
 * hasPermissions answers synchronously. It is false when no application is registered or any one
 * permission is not granted, and true for an empty list, since all over nothing holds.
 * requestPermissions only builds a Request: nothing is asked until start. withCallback must be
 * called before start for results to reach anyone.
 */
package com.cytavel.devicefingerprint.fingerprint.anti.util

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.yanzhenjie.permission.AndPermission

/**
 * Checks and requests runtime permissions for the application that ApplicationHolder finds; a request is handed to
 * AndPermission, which asks the user and answers the callback.
 */
internal object PermissionUtil {

    interface PermissionCallback {
        fun onGranted()
        fun onDenied()
    }

    fun hasPermissions(vararg permissions: String): Boolean {
        val app = ApplicationHolder.getApplication() ?: return false
        return permissions.all { ContextCompat.checkSelfPermission(app, it) == PackageManager.PERMISSION_GRANTED }
    }

    fun requestPermissions(vararg permissions: String) = Request(arrayOf(*permissions))

    class Request(private val permissions: Array<String>) {
        private var callback: PermissionCallback? = null

        fun withCallback(callback: PermissionCallback): Request {
            this.callback = callback
            return this
        }

        fun start() {
            // Without an application, the request ends at once as denied instead of being dropped
            // silently.
            val app = ApplicationHolder.getApplication()
            if (app == null) {
                callback?.onDenied()
                return
            }
            AndPermission.with(app).runtime().permission(*permissions)
                .onGranted { callback?.onGranted() }
                .onDenied { callback?.onDenied() }
                .start()
        }
    }
}
