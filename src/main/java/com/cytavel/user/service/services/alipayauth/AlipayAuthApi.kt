/*
 * Declares how Android callers start, run and cancel Alipay authorization and identity
 * certification. A CertScope picks the certification scene and can be left null where it defaults.
 * Results come back either through an AuthCallback or through a lambda that receives an Int and an
 * AuthCode or CertStatus.
 */
package com.cytavel.user.service.services.alipayauth

import android.app.Activity
import android.content.Context
import com.cytavel.user.service.services.alipayauth.callback.AuthCallback
import com.cytavel.user.service.services.alipayauth.model.AuthCode
import com.cytavel.user.service.services.alipayauth.model.CertScope
import com.cytavel.user.service.services.alipayauth.model.CertStatus

interface AlipayAuthApi {
    /**
     * Shared Int constants that callers can reach through the interface name, for example
     * AlipayAuthApi.STATUS_2.
     */
    companion object {
        const val STATUS_0 = 0
        const val STATUS_1 = 1
        const val STATUS_2 = 2
        const val STATUS_3 = 3
        const val STATUS_4 = 4
    }

    /**
     * This is the only method that needs an Activity and whose listener receives an AuthCode
     * instead of a CertStatus.
     */
    fun startAuthCodeForActivity(activity: Activity, scope: CertScope, listener: (Int, AuthCode) -> Unit)

    /**
     * @param scope     认证方式[CertScope]
     * @param context   activity context
     * @param callback  认证结果回调[AuthCallback]
     */
    fun startAlipayAuth(context: Context, scope: CertScope? = null, callback: AuthCallback)

    fun startAlipayAutonym(context: Context, scope: CertScope? = null, listener: (Int, CertStatus) -> Unit)

    fun startAutonym(context: Context, inviteCode: String, scope: CertScope? = null, listener: (Int, CertStatus) -> Unit)

    fun startAuth(context: Context, listener: (Int, CertStatus) -> Unit)

    fun cancelAuth(context: Context, listener: (Int, CertStatus) -> Unit)
}
