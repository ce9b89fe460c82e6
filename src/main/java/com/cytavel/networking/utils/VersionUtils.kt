/*
 * Reads the app's version name from the package manager. It returns "" when the lookup throws or
 * the name is null, and a name without '-' comes back whole.
 */
package com.cytavel.networking.utils

import android.content.Context

object VersionUtils {

    /**
     * The app's version name up to the first '-' (e.g. "5.2.0-debug" gives "5.2.0").
     */
    @JvmStatic
    fun getSplitBarVersionName(context: Context): String {
        val versionName = try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: Exception) {
            null
        } ?: return ""
        return versionName.substringBefore('-')
    }
}
