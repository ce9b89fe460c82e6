/*
 * Lets an H5 page pass an ad model as JSON and get back the link that opening that ad produces.
 * The JSON in the call's model is parsed into a Model, and a new AdJumpHandler opens it on the
 * current activity. The result goes back through the callback id taken from the same call: a JSON
 * object carrying the link on success, or a bare failure otherwise.
 */
package com.cytavel.ads.jsservice

import com.dalbelio.hybrid.BaseHybridService
import com.dalbelio.hybrid.JsCallProto
import com.carykey.hybrid.annotation.HybridMethod
import com.carykey.hybrid.annotation.HybridService
import com.cytavel.ads.dataservice.model.Model
import com.cytavel.ads.reporter.AdJumpHandler
import com.cytavel.ads.util.JsonUtils
import org.json.JSONObject

@HybridService(name = "MarketingExpose")
class MarketingExposeHybridService : BaseHybridService() {


    // 供H5调用：根据广告数据获取跳转链接并回调
    @HybridMethod
    fun mobileAdReplacementWithLink(jsCallProto: JsCallProto) {
        // Read before the try so the catch block can still answer this same call when parsing
        // fails.
        val callbackId = jsCallProto.callbackId
        try {
            val model = JsonUtils.fromJson(jsCallProto.model, Model::class.java)
            
            val adJumpHandler = AdJumpHandler()
            
            adJumpHandler.openLink(
                activity = activity,
                model = model,
                callBack = object : AdJumpHandler.JumpCallback {
                    override fun onSuccess(link: String?) {
                        // 成功后回调H5
                        val resultJson = JSONObject()
                        // With org.json, putting a null link removes the key, so a null link
                        // reaches H5 as an empty object.
                        resultJson.put("link", link)
                        jsCallbackHandler.callbackOk(resultJson, callbackId)
                    }
                    
                    // The code and message are dropped; H5 only learns that the call failed.
                    override fun onFailure(code: Int, message: String) {
                        // 失败后回调H5
                        jsCallbackHandler.callbackFail(callbackId)
                    }
                }
            )
            
        } catch (e: Exception) {
            // 异常处理
            jsCallbackHandler.callbackFail(callbackId)
        }
    }
   
}
