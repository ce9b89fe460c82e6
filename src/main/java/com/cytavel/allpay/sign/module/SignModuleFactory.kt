/*
 * Maps a sign channel string to a module that hands the gateway's sign params to Alipay, WeChat or
 * the browser. Each module only launches the other app and returns. None of them calls listener,
 * so outcomes have to be fetched separately.
 */
package com.cytavel.allpay.sign.module

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.alipay.sdk.app.PayTask
import com.cytavel.allpay.init.AllPayConfigManager
import com.cytavel.allpay.sign.AlipayLauncher
import com.cytavel.allpay.sign.model.HBSignType
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * The sign module of a sign type (HBSignType); null for a type no module handles.
 */
object SignModuleFactory {

    @JvmStatic
    fun create(activity: Activity, channel: String): BaseSignModule? = when (channel) {
        HBSignType.SIGN_CHANNEL_ALI.type -> AlipaySignModule(activity)
        HBSignType.SIGN_CHANNEL_WECHAT_SCORE.type -> WeChatScoreSignModule(activity)
        // Zhima pay-after-use and pre-auth freeze both map to the same Alipay order module.
        HBSignType.SIGN_ZHI_MA_PAY_AFTER_USE.type, HBSignType.PRE_AUTH_FREEZE.type -> AlipayOrderSignModule(activity)
        HBSignType.BALANCE.type -> WebSignModule(activity)
        else -> null
    }

    /** Alipay password-free agreement: the gateway's sign params open Alipay's sign page. */
    private class AlipaySignModule(activity: Activity) : BaseSignModule(activity) {
        override fun start() {
            AlipayLauncher.openSignParams(activity, signParams)
        }
    }

    /** Zhima pay-after-use order or deposit freeze: the order string goes to the Alipay SDK. */
    private class AlipayOrderSignModule(activity: Activity) : BaseSignModule(activity) {
        override fun start() {
            // Copied to a local before the thread starts, so the worker uses the value current at
            // start.
            val orderInfo = signParams
            // payV2 blocks, so it runs on its own thread. Its result map is discarded.
            Thread { PayTask(activity).payV2(orderInfo, true) }.start()
        }
    }

    /** WeChat Pay Score: the gateway's query opens WeChat's enable page. */
    private class WeChatScoreSignModule(activity: Activity) : BaseSignModule(activity) {
        override fun start() {
            // A new API object is made on each start with the configured app id, which may be
            // null. No registerApp call is made here.
            val api = WXAPIFactory.createWXAPI(activity, AllPayConfigManager.config?.wxAppId)
            val req = WXOpenBusinessView.Req().apply {
                businessType = "wxpayScoreEnable"
                query = signParams
            }
            // The boolean result of sendReq is ignored, so a failed launch goes unreported.
            api.sendReq(req)
        }
    }

    /** Wallet balance agreement: the gateway's sign page opens in the browser. */
    private class WebSignModule(activity: Activity) : BaseSignModule(activity) {
        override fun start() {
            // Nothing is caught here, so if no app handles the url, ActivityNotFoundException
            // reaches the caller.
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(signParams)))
        }
    }
}
