/*
 * Exposes native-view operations to JavaScript under the bridge name HbHybridUiBridge. Each method
 * fetches the native view controller through the facade and passes it the current web view and the
 * call's model. If the facade has no hybrid UI or controller, the call does nothing.
 */
package com.cytavel.hb.web.hybrid.service

import com.dalbelio.hybrid.BaseHybridService
import com.dalbelio.hybrid.JsCallProto
import com.carykey.hybrid.annotation.HybridMethod
import com.carykey.hybrid.annotation.HybridService
import com.cytavel.hb.web.HbWebFacade

/**
 * 桥接协议类
 */
@HybridService(name = "HbHybridUiBridge")
class HbHybridUiBridgeService : BaseHybridService() {

    @HybridMethod
    fun createNativeView(jsCallProto: JsCallProto) {
        HbWebFacade.getHybridUi()?.getNativeViewController()
            ?.createView(webView, jsCallProto.model)
    }

    @HybridMethod
    fun updateNativeViewPosition(jsCallProto: JsCallProto) {
        HbWebFacade.getHybridUi()?.getNativeViewController()
            ?.destroyView(webView, jsCallProto.model)
    }

    @HybridMethod
    fun releaseNativeView(jsCallProto: JsCallProto) {
        HbWebFacade.getHybridUi()?.getNativeViewController()
            ?.removeView(webView, jsCallProto.model)
    }

    @HybridMethod
    fun updateNativeView(jsCallProto: JsCallProto) {

        // Only this method answers JavaScript: the success lambda hands its result to callbackOk,
        // and the failure lambda passes code and message to callbackFail, both keyed by this
        // call's callbackId.
        HbWebFacade.getHybridUi()?.getNativeViewController()
            ?.loadView(webView, jsCallProto.model, {
            jsCallbackHandler.callbackOk(it, jsCallProto.callbackId)
        }, { code, msg ->
            jsCallbackHandler.callbackFail(code, msg, jsCallProto.callbackId)
        })
    }

    @HybridMethod
    fun dispatchTouchToNativeView(jsCallProto: JsCallProto) {
        HbWebFacade.getHybridUi()?.getNativeViewController()
            ?.refreshView(webView, jsCallProto.model)
    }

}
