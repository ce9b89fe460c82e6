/*
 * Broadcast receiver that reacts to the notification-opened action by bringing the app's own
 * package to the front; every received action is logged first, and any other action is ignored.
 */
package com.hb.saas.smartev.helper.push

import android.content.Context
import android.content.Intent
import android.util.Log
import com.cytavel.bundlelibrary.business.receiver.BaseReceiver
import com.cytavel.publicbundle.util.DeviceUtils

/**
 * 通知被点击时拉起应用
 */
class ThroughMessageReceiver : BaseReceiver() {

    override fun onReceive(context: Context, intent: Intent) {

        Log.d(
            "smartev onReceive",
            "ThroughMessageReceiver action: ${intent.action}"
        )

        // Comparing from the constant side keeps a null action from throwing.
        if ("cytavel.notification.opened" == intent.action) {
            val content = intent.getStringExtra("content_notification_msg")

            launchApp(context, content)
        }

    }

    fun launchApp(context: Context, content: String?) {
        DeviceUtils.launchApp(context, context.packageName, null)
    }
}
