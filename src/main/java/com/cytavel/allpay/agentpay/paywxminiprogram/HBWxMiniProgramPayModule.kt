/*
 * Starts a WeChat mini program payment and waits for its result through a local broadcast.
 * startPay Base64-encodes the pre-order info into the mini program path, sends the launch request
 * and then registers an inner receiver on the action "com.cytavel.pay.wechat.miniprogram".
 * MiniProgramResultHandler.sendResult sends that broadcast. The receiver treats code 0 as success
 * and any other code as failure. It reports to both listener and callback, then unregisters
 * itself, so only the first matching broadcast is handled. resultCode and payFinishReceiver are
 * the state shared between the outer class and the receiver.
 */
package com.cytavel.allpay.agentpay.paywxminiprogram

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.cytavel.allpay.agentpay.base.PayHandler
import com.cytavel.allpay.init.AllPayConfigManager
import com.cytavel.allpay.utils.Base64Utils
import com.cytavel.allpay.utils.WxMiniProgramPrefs
import com.cytavel.hiubt.HiUbtManager
import com.cytavel.hiubt.event.PageViewEvent
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class HBWxMiniProgramPayModule(activity: Activity) : PayHandler(activity) {

    /**
     * The app id comes from the global config and is null when no config has been set.
     */
    val wxApi: IWXAPI = WXAPIFactory.createWXAPI(activity, AllPayConfigManager.config?.wxAppId)

    /**
     * Holds the last code taken from a result broadcast and is written only by the receiver.
     */
    private var resultCode = 0
    /**
     * Non-null only from registration until the first matching broadcast or an explicit
     * unregister.
     */
    private var payFinishReceiver: PayFinishReceiver? = null

    override fun startPay(extras: Bundle?) {
        // Null extras end the call silently, with no callback fired.
        if (extras == null) {
            return
        }
        // A missing key gives an empty string, which is still encoded and appended.
        val preOrderInfo = extras.getString("preOrderInfo", "")
        // When payType is null the whole launch is skipped and no callback fires.
        payType?.let {
            try {
                val req = WXLaunchMiniProgram.Req()
                //拉起小程序页面的可带参路径，不填默认拉起小程序首页，对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"。Max 1024
                req.userName = it.userName
                // With path "pages/pay", the result is "pages/pay?baseJson=" followed by the
                // Base64 text of preOrderInfo.
                req.path = it.path + "?baseJson=" + Base64Utils.base64Encode(preOrderInfo)
                //拉起小程序的类型 0-正式版 1-开发板 2-体验版
                req.miniprogramType = WxMiniProgramPrefs.getRequestTypeIndex(activity)
                wxApi.sendReq(req)

                // The receiver is registered only after sendReq returned without throwing, so an
                // exception earlier leaves nothing registered.
                payFinishReceiver = PayFinishReceiver()
                val instance = LocalBroadcastManager.getInstance(activity);
                // The action string must match the one MiniProgramResultHandler broadcasts, or no
                // result ever arrives.
                instance.registerReceiver(
                    payFinishReceiver!!,
                    IntentFilter("com.cytavel.pay.wechat.miniprogram")
                )
            } catch (e: Exception) {
                // Any exception is tracked as a page-view event with its message and then reported
                // as failure -1001.
                val pageViewEvent =
                    PageViewEvent("platform", "AndroidPaySDKDebugTool")
                pageViewEvent.putBusinessInfo("page", "HBWxMiniProgramPayModule")
                pageViewEvent.putBusinessInfo("error", e.message)
                HiUbtManager.getInstance().trackEvent(pageViewEvent)
                callback?.onFailure(-1001, "网络异常，请稍后再试")
            }
        }
    }

    override fun isReady(): Boolean {
            // When WeChat is not installed, the payment fails with -1001 before the base checks run.
            if (!wxApi.isWXAppInstalled) {
                callback?.onFailure(-1001, "您的手机未安装微信,请安装后继续支付！")
                return false
            }
            return super.isReady()
    }

    /**
     * After the field is cleared, further calls do nothing.
     */
    private fun unregisterReceiver() {
        if (payFinishReceiver != null) {
            val instance = LocalBroadcastManager.getInstance(activity);
            instance.unregisterReceiver(payFinishReceiver!!)
            payFinishReceiver = null
        }
    }

    inner class PayFinishReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if ("com.cytavel.pay.wechat.miniprogram" == intent.action) {
                // A broadcast without "code" gives -1 and is treated as a failure.
                resultCode = intent.getIntExtra("code", -1)
                var message = intent.getStringExtra("msg")
                if (resultCode == 0) {
                    listener?.onResult("SUCCESS")
                    callback?.onSuccess("支付成功")
                } else {
                    // Only a null message gets the default text; an empty string from the sender
                    // is passed on as is.
                    if (message == null) {
                        message = "支付失败"
                    }
                    listener?.onResult(resultCode.toString())
                    callback?.onFailure(resultCode, message)
                }
                // Unregistering here means later broadcasts on the same action are no longer
                // delivered to this module.
                unregisterReceiver()
            }
        }
    }
}
