/*
 * Obtains the device OAID and delivers it to callers: init first replays an already published
 * value, then uses a cached OAID when enabled is set, and otherwise asks OaidSdk. oaidState is
 * shared with OaidSdk, which writes its code and extra, while publish here writes its message.
 * Callbacks registered by requestOaid stay in listeners and receive each SDK result on the main
 * thread.
 */
package com.cytavel.deviceinfo

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.cytavel.deviceinfo.callback.ResultCallback
import com.cytavel.deviceinfo.cert.CertUbtReporter
import com.cytavel.deviceinfo.oaid.OaidListener
import com.cytavel.deviceinfo.oaid.OaidReporter
import com.cytavel.deviceinfo.oaid.OaidSdk
import com.cytavel.deviceinfo.oaid.StatusInfo
import com.cytavel.deviceinfo.util.DeviceInfoPrefs

object DeviceInfoManager {

    var enabled = false
    var oaidState = StatusInfo(-9182731, null)
    private val listeners = ArrayList<ResultCallback>()
    var fromCache = false

    fun init(app: Application, listener: ResultCallback?) {
        // A non-blank message means a value was already published, so it is replayed to this
        // listener without touching the cache or the SDK.
        if (oaidState.message.isNullOrBlank()) {
            val oaidCache = DeviceInfoPrefs.getOaid(app)
            // The cache is used only when enabled is true; otherwise the SDK is queried even if a
            // saved OAID exists.
            if (enabled && !TextUtils.isEmpty(oaidCache)) {
                oaidState.code = 0
                fromCache = true
                OaidReporter.recordCacheHit(app)
                publish(listener, oaidCache)
            } else {
                fromCache = false
                requestOaid(app, listener)
            }
        } else {
            publish(listener, oaidState.message)
        }
        DeviceInfo.init(app)
    }

    fun requestOaid(context: Context, listener: ResultCallback?) {
        synchronized(listeners) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener)
            }
        }
        OaidSdk.Initializer.init(context, CachingOaidListener(context))
    }

    /** 状态落缓存，再切到主线程上报并通知回调 */
    private fun publish(listener: ResultCallback?, value: String?) {
        oaidState.message = value
        // With a null listener only the stored value changes; the report and the callback run
        // later on the main thread.
        listener?.apply {
            Handler(Looper.getMainLooper()).post {
                val isKHData = value.isNullOrBlank()
                CertUbtReporter.reportException(isKHData)
                onResult(value)
            }
        }
    }

    private class CachingOaidListener(private val context: Context) : OaidListener {
        override fun onOaidResult(result: String?) {
            if (result.isNullOrEmpty()) {
                oaidState.code = 1008612
            } else {
                oaidState.code = 0
                DeviceInfoPrefs.saveOaid(context, result)
            }
            synchronized(listeners) {
                for (listener in listeners) {
                    publish(listener, result)
                }
            }
        }
    }
}
