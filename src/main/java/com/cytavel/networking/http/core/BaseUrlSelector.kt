/*
 * Supplies the base URL for requests and reacts when a URL test fails. A failure is passed to
 * onTestFailed on the main thread, but only while the phone-state permission is granted and the
 * network is connected, and only for the first such failure. Subclasses may also supply a
 * CryptoConfig.
 */
package com.cytavel.networking.http.core

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import android.os.Handler
import android.os.Looper
import com.cytavel.networking.util.NetworkUtils

/**
 * 描述：选择baseUrl的接口，用户可以自己扩展
 */
abstract class BaseUrlSelector  {
    /**
     * 当前的连接
     */
    abstract fun url():String
    /**
     * 默认的连接
     */
    open fun defaultUrl():String{
        // Without an override, the default URL is the current one.
        return url()
    }
    @Volatile
    private var error: Boolean = false
    private val handler = Handler(Looper.getMainLooper())
    @Synchronized
    fun onUrlTestFailed(failedUrl:String) {
        handler.post(Runnable {
            // A failure seen without permission or network is dropped before the flag is set, so a
            // later failure can still reach onTestFailed.
            if (ContextCompat.checkSelfPermission(HttpClientManager.context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                    || !NetworkUtils.isNetworkConnected(HttpClientManager.context)) {
                //没权限或者没网络
                return@Runnable
            }
            // Once one failure has been forwarded, every later report returns here, because
            // nothing in this class clears the flag.
            if (error) {
                return@Runnable
            } else {
                error = true
            }
            this.onTestFailed()
        })
    }

    /**
     * 当前url测试失败时回调
     */
    abstract fun onTestFailed()

    /**
     * 自定义CryptoConfig
     */
    open fun customCryptoConfig(): CryptoConfig ?{
        return null
    }

    class CryptoConfig {
        var isEnable = true
    }
}
