/*
 * Implements the payment bridge. It reads the first JS argument as an object and passes that
 * object's params map to the map request handler CubeManager gives for the current Activity. Later
 * it invokes the object's success or error callback. Each result is posted through the JS object
 * inside runSafely before it is converted and delivered.
 */
package com.cytavel.magiccube.v2.js.bridges.handlers

import com.cytavel.magiccube.util.ActivityUtils
import com.cytavel.magiccube.util.runSafely
import com.cytavel.magiccube.v2.config.CubeManager
import com.cytavel.magiccube.v2.js.JsValueConverter
import com.cytavel.magiccube.v2.js.model.JsArgs
import com.cytavel.magiccube.v2.js.model.JsCallParams

/**
 * Payment bridge 的 Native 实现。
 */
class PaymentBridge : BaseBridge(), BridgeBase {

    override fun call(
        host: BridgeParams,
        request: JsCallParams?,
        args: JsArgs?
    ) {
        // Every early return up to the object check invokes no callback, so JS hears nothing in
        // those cases.
        if (!isAttached()) return
        val activity = getActivity()?: return
        if (!ActivityUtils.isActivityValid(activity)) return
        renderConfig() ?: return
        val jsObject = args?.getObject(0)?: return
        if (jsObject.isInvalid()) return
        // Absent params become an empty map instead of stopping the call.
        val params = jsObject.getMap("params") ?: hashMapOf()
        val mapRequestHandler = CubeManager.getMapRequestHandler(activity)
        if (mapRequestHandler == null) {
            // A missing handler is reported through the error callback with a fixed message.
            invokeCallback(jsObject, "error", JsArgs(host.quickJs).add("\u6682\u4e0d\u652f\u6301"))
            return
        }
        mapRequestHandler.startMapRequest(activity, params, { result ->
            runSafely {
                jsObject.post {
                    sendSuccess(jsObject, host, result, )
                }
            }
        }, { _, msg->
            runSafely {
                jsObject.post {
                    sendError(jsObject,host, msg )
                }
            }
        })
    }

    private fun sendSuccess(jsObject: JsCallParams, host: BridgeParams, result: HashMap<String, Any>) {
        // The result map is converted to a QuickJS object and passed as the only success argument.
        invokeCallback(jsObject, "success", JsArgs(host.quickJs).add(JsValueConverter.toJsObject(result, host.quickJs)))
    }

    private fun sendError(jsObject: JsCallParams, host: BridgeParams, msg: String) {
        // The error callback receives just the message string; the first failure value from the
        // handler is ignored.
        invokeCallback(jsObject, "error", JsArgs(host.quickJs).add(msg))
    }

    override fun getBridgeName(): String = "payment"
}
