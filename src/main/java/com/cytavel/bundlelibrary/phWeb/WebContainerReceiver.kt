/*
 * Listens for socket notification broadcasts, and when one reports an H5 configuration change,
 * asks ConfigCenterManager to refresh the h5offline module. register and unregister bracket the
 * receiver's lifetime for a given context.
 */
package com.cytavel.bundlelibrary.phWeb

import android.content.Context
import android.content.Intent
import com.cytavel.bundlelibrary.business.receiver.BaseReceiver
import com.cytavel.bundlelibrary.util.ReceiverUtils
import com.cytavel.configcenterclient.ConfigCenterManager
import com.cytavel.publicbundle.logger.AppLogger
import org.json.JSONObject

class WebContainerReceiver : BaseReceiver() {
    companion object {
        private const val NOTIFY_CODE_CONF_CHANGE = 9000
        private const val H5_OFFLINE_MODULE = "h5offline"
    }
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null) return
        if ("com.talrelia.cksocketkit.socketmanager.action_tcp_notify" == intent.action) {
            val notifyCode = intent.getStringExtra("com.talrelia.cksocketkit.socketmanager.notifyCode")
            // A missing or non-numeric code becomes 0, which matches no handled code.
            val code = notifyCode?.toIntOrNull() ?: 0
            val notifyBody = intent.getStringExtra("com.talrelia.cksocketkit.socketmanager.notifyBody")
            AppLogger.log("WebContainerReceiver", "----------> $code : $notifyBody")
            if (code == NOTIFY_CODE_CONF_CHANGE) {
                // A null or malformed body makes JSONObject throw, which gives an empty noType and
                // so no refresh.
                val noType = try { JSONObject(notifyBody ?: "").optString("noType") } catch (e: Exception) { "" }
                if (noType == "h5ConfChange" && context != null) {
                    ConfigCenterManager(context).refreshModule(H5_OFFLINE_MODULE)
                }
            }
        }
    }

    fun register(context: Context) {
        AppLogger.log("WebContainerReceiver", "register")
        ReceiverUtils.registerDefaultReceiver(context, this)
    }

    fun unregister(context: Context) {
        // unregisterReceiver throws if this receiver is not registered. The exception is logged
        // and dropped, so a double unregister does not crash the caller.
        try {
            AppLogger.log("WebContainerReceiver", "unRegister")
            context.unregisterReceiver(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
