/*
 * Opens a URI string in another installed app. It builds a VIEW intent, asks the package manager
 * for matching activities, drops this app's own, pins the intent to the first remaining package
 * and starts it. It returns false when nothing matches or any step throws.
 */
package com.hb.saas.smartev.helper

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

/**
 * 通过 scheme 打开可处理它的外部应用
 */
object ExternalSchemeLauncher {
    fun openScheme(context: Context, scheme: String): Boolean {
        return try {
            val uri = Uri.parse(scheme)
            val intent = Intent(Intent.ACTION_VIEW, uri).apply {
                // NEW_TASK lets a non-Activity context start the activity.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            val pm = context.packageManager
            val list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
            // 过滤掉自己
            val filtered = list.filter { it.activityInfo.packageName != context.packageName }
            if (filtered.isNotEmpty()) {
                // 定向到第一个可处理的外部应用
                intent.`package` = filtered.first().activityInfo.packageName
                context.startActivity(intent)
                true
            } else false
        } catch (e: Exception) { false }
    }
}
