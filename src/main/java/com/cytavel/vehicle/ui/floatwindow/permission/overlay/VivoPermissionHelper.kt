/*
 * Decides whether the app may draw overlay windows on one vendor's devices, and opens the screen
 * where the user can grant that right. hasOverlayPermission checks two vendor content providers in
 * turn and then the platform's Settings.canDrawOverlays. A later check runs only when the one
 * before finds no row for the package, gets a null cursor or throws. openPermissionSettings
 * likewise tries a vendor permission screen first and falls back to the standard app details page.
 */
package com.cytavel.vehicle.ui.floatwindow.permission.overlay

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log

import androidx.fragment.app.Fragment

/**
 * vivo
 */
object VivoPermissionHelper {

    /**
     * Function -> 判断悬浮窗权限
     */
    fun hasOverlayPermission(context: Context):Boolean {
        return try {
            val resolver = context.contentResolver
            val packageName = context.packageName
            val projection =
                arrayOf(packageName)
            val selection = "pkgname = ?"
            // The package name is bound to the single ? placeholder, so only this app's row can
            // match; a null cursor also passes the decision on.
            resolver.query(
                Uri.parse("content://com.iqoo.secure.provider.secureprovider/allowfloatwindowapp"),
                null,
                selection,
                projection,
                null
            )?.let { cursor ->
                return if (cursor.moveToFirst()) {
                    // A mode of 0 counts as granted; any other value returns false without
                    // consulting the later checks.
                    val currentMode =
                        cursor.getInt(cursor.getColumnIndex("currentlmode"))
                    cursor.close()
                    currentMode == 0
                } else {
                    cursor.close()
                    checkVivoProviderPermission(context)
                }
            } ?: return checkVivoProviderPermission(context)
        } catch (e: Exception) {
            checkVivoProviderPermission(context)
        }
    }


    /**
     * 另一种vivo悬浮窗权限检查方式
     */
    private fun checkVivoProviderPermission(context: Context): Boolean {
        // Repeats the lookup against the second provider; a row decides the result, while no row,
        // a null cursor or any exception defers to the system API.
        return try {
            val resolver = context.contentResolver
            val packageName = context.packageName
            val uri =
                Uri.parse("content://com.vivo.permissionmanager.provider.permission/float_window_apps")
            val projection =
                arrayOf(packageName)
            val selection = "pkgname = ?"
            resolver.query(uri, null, selection, projection, null)?.let { cursor ->
                return if (cursor.moveToFirst()) {
                    val currentMode =
                        cursor.getInt(cursor.getColumnIndex("currentmode"))
                    cursor.close()
                    currentMode == 0
                } else {
                    cursor.close()
                    checkSystemOverlayPermission(context)
                }
            } ?: return checkSystemOverlayPermission(context)
        } catch (e: Exception) {
            //出现异常按系统API判断
            checkSystemOverlayPermission(context)
        }
    }

    /**
     * 系统API判断悬浮窗权限
     */
    private fun checkSystemOverlayPermission(context: Context): Boolean {
        // Starts as true, so devices below API 23 and any reflection failure both report the
        // permission as held.
        var result = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                val clazz: Class<*> = Settings::class.java
                val canDrawOverlays = clazz.getDeclaredMethod(
                    "canDrawOverlays",
                    Context::class.java
                )
                // canDrawOverlays is static, so the receiver passed to invoke is null.
                result = canDrawOverlays.invoke(null, context) as Boolean
            } catch (e: Exception) {
                Log.e("VivoUtils", Log.getStackTraceString(e))
            }
        }
        return result
    }
    /**
     * Function -> 跳转设置界面
     */
    fun openPermissionSettings(fragment: Fragment) {
        //先打开vivo权限详情页，失败时打开应用详情设置
        try {
            // Any exception from launching this screen, including a missing activity or a detached
            // fragment, lands in the catch and opens app details instead.
            val intent = Intent()
            intent.setClassName(
                "com.vivo.permissionmanager",
                "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity"
            )
            intent.action = "secure.intent.action.softPermissionDetail"
            intent.putExtra("packagename", fragment.context?.packageName)
            fragment.startActivity(intent)
        } catch (localActivityNotFoundException: Exception) {
            val appSettings =
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            // Nothing is launched when the fragment has no context, because the package URI cannot
            // be built.
            fragment.context?.packageName?.let {
                val uri = Uri.fromParts("package", it, null)
                appSettings.data = uri
                fragment.startActivity(appSettings)
            }

        }
    }
}
