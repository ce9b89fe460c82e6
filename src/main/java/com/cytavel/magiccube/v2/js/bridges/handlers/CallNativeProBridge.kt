/*
 * Handles `callNativePro`, a call that can answer JavaScript. The `params` object is posted for
 * later, converted to a map and given to the page's data listener with an EventSink. The sink's
 * three methods become success, named callback and failure replies on the same BridgeContext.
 */
package com.cytavel.magiccube.v2.js.bridges.handlers

import com.cytavel.magiccube.util.runSafely
import com.cytavel.magiccube.v2.click.EventSink
import com.cytavel.magiccube.v2.click.ParamsListener
import com.cytavel.magiccube.v2.js.model.BridgeArgs
import com.cytavel.magiccube.v2.log.logError
import org.json.JSONObject

class CallNativeProBridge : BridgeHandler {

    override fun handle(proto: BridgeContext) {
        val params = proto.params?.optJSONObject("params")
        // A missing or non-object `params` is answered at once with code -1.
        if (params == null) {
            logError("params 不能为空")
            proto.fail(-1, "params null", null)
            return
        }

        logError("callNativePro >> $params")

        proto.post { invokeNativePro(proto, params) }
    }

    private fun invokeNativePro(proto: BridgeContext, params: JSONObject) {
        runSafely {
            val data = proto.pageView?.dataSource?.dataListener
            // Only a ParamsListenerAdapter offers onParamsWithNotifier; any other listener, or
            // none, leaves the call with no reply at all.
            if (data !is ParamsListener.ParamsListenerAdapter) return@runSafely

            val map = BridgeArgs.toMap(params)
            data.onParamsWithNotifier(map, object : EventSink {
                override fun reportParams(params: Map<String, Any?>) {
                    proto.success(JSONObject(params))
                }

                override fun reportEvent(methodName: String, params: Map<String, Any?>) {
                    proto.callback(methodName, JSONObject(params))
                }

                override fun reportResult(code: Int, msg: String, data: Map<String, Any?>) {
                    proto.fail(code, msg, JSONObject(data))
                }
            })
        }
    }

    override fun onShow() {}
    override fun onHide() {}
    override fun onDestroy() {}

    companion object {
        const val METHOD_NAME = "callNativePro"
    }
}
