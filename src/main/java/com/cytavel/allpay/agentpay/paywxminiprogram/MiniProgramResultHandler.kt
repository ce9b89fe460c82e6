/*
 * Turns the JSON result string that comes back from the mini program into a local broadcast of
 * code and msg on the action the WeChat pay module listens for. Only a JSON object with type "pay"
 * and a data object replaces the defaults of -1 and the default failure message. Any parse error
 * gives -9999. The broadcast is sent in every case.
 */
package com.cytavel.allpay.agentpay.paywxminiprogram

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.cytavel.publicbundle.logger.AppLogger
import org.json.JSONObject

class MiniProgramResultHandler private constructor(){

    companion object{
        private const val TAG = "MiniProgramResultHandler"

        internal fun sendResult(context: Context, json: String?) {
            var code = -1
            var msg: String = "支付失败"
            try {
                // A null or malformed string throws here and ends in the -9999 branch.
                val jsonObject = JSONObject(json)
                val type = jsonObject.optString("type")
                if ("pay" == type) {
                    // getJSONObject throws when "data" is absent, so that case also lands in the
                    // catch with -9999.
                    val data = jsonObject.getJSONObject("data")
                    if (data != null) {
                        code = data.optInt("code", -1)//结果状态 0：成功，-1：失败
                        // optString returns "" when msg is absent, so the receiver gets an empty
                        // message rather than null.
                        msg = data.optString("msg")//结果描述
                    }
                }
            } catch (e: Exception) {
                code = -9999
                e.printStackTrace()
                msg = "支付结果获取失败"
            }

            val intent = Intent("com.cytavel.pay.wechat.miniprogram")
            intent.putExtra("code", code)
            intent.putExtra("msg", msg)
            LocalBroadcastManager.getInstance(context)
                .sendBroadcast(intent)
            AppLogger.info(TAG,
                "小程序间联支付结果：$code : $msg"
            )
        }

    }


}
