/*
 * Implements BridgeContext for one script call, reading values from the call's JSON params object
 * and its argument array. Results go back through the owning BaseBridge, which is held only
 * weakly. Once that bridge is collected, context, nodes and pageView read null, post does nothing
 * and isDetached is true. success, fail and callback each hand a task to the JsCallParams' post.
 * That task builds the reply and passes it to the bridge's invokeCallback under "success", "error"
 * or the given method name. With no JsCallParams the reply is only logged as an error.
 */
package com.cytavel.magiccube.v2.js.bridges.handlers

import android.app.Activity
import android.content.Context
import com.cytavel.magiccube.util.ActivityUtils
import com.cytavel.magiccube.v2.config.RenderConfig
import com.cytavel.magiccube.v2.js.model.BridgeArgs
import com.cytavel.magiccube.v2.js.model.JsArgs
import com.cytavel.magiccube.v2.js.model.JsCallParams
import com.cytavel.magiccube.v2.log.error
import com.cytavel.magiccube.v2.log2.VNode
import java.lang.ref.WeakReference
import org.json.JSONArray
import org.json.JSONObject

internal class WeakBridgeProto(
    private val funcName: String,
    override val params: JSONObject?,
    private val callback: JsCallParams?,
    baseCardWKBridge: BaseBridge,
    private val args: JSONArray?,
    private val resultCallback: JsArgs?
) : BridgeContext {
    /**
     * The weak reference lets the bridge be collected while this object still exists, so every
     * read below handles a cleared reference.
     */
    private val bridgeRef = WeakReference(baseCardWKBridge)

    override val context: Context? get() = bridgeRef.get()?.context

    override val activity: Activity? get() {
        return context?.let { ActivityUtils.getActivity(it) }
    }

    override fun getNode(name: String): VNode? = bridgeRef.get()?.getNode(name)

    override val pageView: RenderConfig? get() = bridgeRef.get()?.renderConfig()

    /**
     * A cleared reference counts as detached, because null ?: false gives false, which is negated
     * to true.
     */
    override val isDetached: Boolean get() = !(bridgeRef.get()?.isAttached() ?: false)

    override fun post(r: Runnable) {
        bridgeRef.get()?.post(r)
    }

    /**
     * With params present, a missing key gives false here and 0 from getInt, never null; null
     * means params itself is null.
     */
    override fun getBoolean(name: String): Boolean? = params?.optBoolean(name)

    override fun getInt(name: String): Int? = params?.optInt(name)

    override fun getParam(name: String): String? = params?.optString(name)

    override fun getString(name: String) : String = params?.optString(name) ?: ""

    override fun getStringOrEmpty(name: String) : String = params?.optString(name, "") ?: ""

    /**
     * Positional getters read args, so an out-of-range index gives the same defaults as a missing
     * key, and null only when args is null.
     */
    override fun getBooleanAt(index: Int): Boolean? {
        return args?.optBoolean(index)
    }

    override fun getIntAt(index: Int): Int? {
        return args?.optInt(index)
    }

    override fun getObjectAt(index: Int): JSONObject? {
        return args?.optJSONObject(index)
    }

    override fun getStringAt(index: Int): String? {
        return args?.optString(index)
    }

    override fun isFunctionSupported(funcName: String): Boolean {
        return callback?.hasFunction(funcName) ?: false
    }

    /**
     * The reply is built by sendSuccess, which puts code 0 and msg "success" into one argument
     * object, adding data only when it is given.
     */
    override fun success(data: JSONObject?) {
        if (callback == null) {
            error("${funcName}() 没有接收 success 回调的有效参数!")
            return
        } else {
            // 异步执行回调
            callback.post { sendSuccess(callback, data, this) }
        }
    }

    override fun fail(code: Int, msg: String, data: JSONObject?) {
        if (callback == null) {
            error("${funcName}() 没有接收 error 回调的有效参数!")
            return
        } else {
            // 异步执行回调
            callback.post { sendError(callback, code, msg, data, this) }
        }
    }

    /**
     * Named callbacks skip the code and msg wrapper: data, if present, becomes the only argument.
     */
    override fun callback(methodName: String, data: JSONObject?) {
        if (callback == null) {
            error("${funcName}() 没有接收 $methodName 回调的有效参数!")
            return
        } else {
            // 异步执行回调
            callback.post { sendCallback(callback, data, this, methodName) }
        }
    }

    companion object {
        private fun sendSuccess(jsCall: JsCallParams, data: JSONObject?, bridge: WeakBridgeProto) {
            val qjs = jsCall.quickJs
            //如果是已被释放的，说明这里不需要回调了
            if (qjs.isReleased()) return

            // For example, success(null) yields {code: 0, msg: "success"} with no data key, sent
            // as the single argument of the script's "success" function.
            val args = BridgeArgs(qjs)
            args.put("code", 0)
            args.put("msg", "success")
            if (null != data) {
                args.put("data", BridgeArgs(qjs, data))
            }

            val result = JsArgs(qjs).add(args)
            bridge.bridgeRef.get()?.invokeCallback(jsCall, "success", result)
        }

        private fun sendError(jsCall: JsCallParams, code: Int, msg: String, data: JSONObject?, bridge: WeakBridgeProto) {
            val qjs = jsCall.quickJs
            //如果是已被释放的，说明这里不需要回调了
            if (qjs.isReleased()) return

            // For example, fail(-1, msg, null) becomes {code: -1, msg} sent to the script's
            // "error" function; a collected bridge drops it.
            val errArgs = BridgeArgs(qjs)
            errArgs.put("code", code)
            errArgs.put("msg", msg)
            if (null != data) {
                errArgs.put("data", BridgeArgs(qjs, data))
            }

            val result = JsArgs(qjs).add(errArgs)
            bridge.bridgeRef.get()?.invokeCallback(jsCall, "error", result)
        }

        private fun sendCallback(jsCall: JsCallParams, data: JSONObject?, bridge: WeakBridgeProto, methodName: String) {
            // This checks the JsCallParams' own released flag, whereas the other two senders ask
            // quickJs; with no data, invokeCallback gets null rather than an argument list.
            if (jsCall.isReleased) return

            if (data == null) {
                bridge.bridgeRef.get()?.invokeCallback(jsCall, methodName, null)
            } else {
                val qjs = jsCall.quickJs
                val args = JsArgs(qjs).add(BridgeArgs(qjs, data))
                bridge.bridgeRef.get()?.invokeCallback(jsCall, methodName, args)
            }
        }
    }
}
