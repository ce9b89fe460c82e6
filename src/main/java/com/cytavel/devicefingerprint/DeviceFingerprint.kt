/*
 * Both fields are volatile, so a write on one thread is seen by readers on other threads.
 * hasValidToken treats null and "" alike as no token.
 */
package com.cytavel.devicefingerprint

/**
 * The risk-control token of this device (sent as "hello_token") and whether the fingerprint SDK
 * path is on.
 */
object DeviceFingerprint {

    @JvmStatic
    @Volatile
    var token: String? = null

    @JvmStatic
    @Volatile
    var sdkEnabled: Boolean = false

    @JvmStatic
    fun isSdkEnabled(): Boolean = sdkEnabled

    @JvmStatic
    fun hasValidToken(): Boolean = !token.isNullOrEmpty()
}
