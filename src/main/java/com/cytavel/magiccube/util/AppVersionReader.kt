/*
 * Reads the installed package's versionName and strips the environment suffixes _dev, _uat, _vuat
 * and _fat, so "2.3.0_uat" becomes "2.3.0"; an empty name is returned unchanged.
 */
package com.cytavel.magiccube.util

import android.content.Context
import android.text.TextUtils

object AppVersionReader {
    fun getVersionName(context: Context): String {
        var versionName = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        if (!TextUtils.isEmpty(versionName)) {
            versionName = versionName.replace("_dev", "")
            versionName = versionName.replace("_uat", "")
            versionName = versionName.replace("_vuat", "")
            versionName = versionName.replace("_fat", "")
        }
        return versionName
    }
}
