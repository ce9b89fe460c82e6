/*
 * Picks, for each request, which encryption interceptor handles an OkHttp call. A request passes
 * through untouched when signing is off in HttpClientManager's config, or when it lacks a String
 * tag or a body. Otherwise the dynamic-key path runs only if dynamicEnabled was set at
 * construction, READ_PHONE_STATE is granted and the stored privacy-consent flag is true. On that
 * path the DeviceFingerprint SDK flag chooses the secure or the plain dynamic interceptor; in
 * every other case the static-key interceptor runs.
 */
package com.cytavel.networking.http.core

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import android.util.Log
import com.cytavel.devicefingerprint.DeviceFingerprint
import com.cytavel.library.encrypt.Encryptor
import com.cytavel.networking.crypto.DynamicCryptoInterceptor
import com.cytavel.networking.crypto.SecureCryptoInterceptor
import com.cytavel.networking.crypto.StaticCryptoInterceptor
import androidx.core.content.ContextCompat
import android.content.pm.PackageManager
import okhttp3.Interceptor
import okhttp3.Response

class CryptoInterceptor(context: Context, secretUrl: String, crypto: Encryptor, private val dynamicEnabled: Boolean) : Interceptor {

    // 静态密钥加密
    private val staticInterceptor: StaticCryptoInterceptor = StaticCryptoInterceptor(crypto)
    // 如果是动态密钥的拦截器只会声明一次，不做单例
    private lateinit var dynamicCryptoInterceptor: DynamicCryptoInterceptor
    private lateinit var updateDynamicCryptoInterceptor: SecureCryptoInterceptor
    private val appContext: Context = context.applicationContext
    private val preferences: SharedPreferences = context.getSharedPreferences("sp_hello_bike_app", Context.MODE_PRIVATE)

    private fun hasReadPhoneStatePermission(context: Context): Boolean {
        return ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED
    }

    init {
        // Dynamic mode with an empty secretUrl rejects construction at once instead of building
        // interceptors with no URL.
        if (dynamicEnabled && TextUtils.isEmpty(secretUrl))
            throw IllegalArgumentException("动态密钥加密方案必须在Config类里传入有效的secretUrl")
        // 有此配置则创建动态密钥方案拦截器
        if (dynamicEnabled) {
            Log.i("dddddd,","CryptoInterceptor is called secretUrl is/$secretUrl")
            // Both dynamic interceptors are created only here, so when dynamicEnabled is false
            // they stay uninitialised; intercept reaches them only when dynamicEnabled is true.
            dynamicCryptoInterceptor = DynamicCryptoInterceptor(context, secretUrl, crypto, dynamicEnabled)
            updateDynamicCryptoInterceptor = SecureCryptoInterceptor(context, secretUrl, crypto, dynamicEnabled)
        }
    }


    override fun intercept(chain: Interceptor.Chain): Response {
        Log.i("dddddd,","intercept is called/" + HttpClientManager.config.signEnabled.toString())
        // 不需要签名的业务方，直接放行
        if (!HttpClientManager.config.signEnabled) return chain.proceed(chain.request())
        val request = chain.request()
        // 只处理带有String标签且有请求体的请求
        if (request.tag(String::class.java) == null || request.body() == null) return chain.proceed(chain.request())
        Log.i("dddddd,","intercept is really called/" + HttpClientManager.config.signEnabled.toString())
        //判断是否ui层有读取设备信息权限和用户是否同意《隐私协议》
        var hasPermissionAndAgreePrivacy:Boolean = hasReadPhoneStatePermission(appContext) && preferences.getBoolean("sp_is_user_agree_privacy", false)

        return if (dynamicEnabled && hasPermissionAndAgreePrivacy) {
            Log.i("dddddd,","CryptoInterceptor/dynamicCryptoInterceptor is called")
            // The SDK flag is also read on every request, so the secure interceptor is used
            // whenever the fingerprint SDK reports that it is enabled.
            val sdkEnabledFlag = DeviceFingerprint.isSdkEnabled()
            if (sdkEnabledFlag) {
                updateDynamicCryptoInterceptor.intercept(chain)
            } else {
                dynamicCryptoInterceptor.intercept(chain)
            }
        } else {
            Log.i("dddddd,","CryptoInterceptor/staticCryptoInterceptor is called")
            staticInterceptor.intercept(chain)
        }
    }
}
