/*
 * Exposes an "ajax" call to script. It reads an options object, takes "action" and "module" out of
 * its "data" map, and sends the remaining fields through RetrofitManager.postObject on an IO
 * coroutine launched in the config's imageLoader scope. The reply is wrapped as a map of code, msg
 * and data and handed back through the script object's post, so the callbacks do not run on the IO
 * thread. If anything is thrown, the "error" callback is invoked with no arguments when the script
 * supplied one.
 */
package com.cytavel.magiccube.v2.js.bridges.handlers

import com.cytavel.magiccube.util.runSafely
import com.cytavel.magiccube.v2.js.JsValueConverter
import com.cytavel.magiccube.v2.js.model.JsArgs
import com.cytavel.magiccube.v2.js.model.JsCallParams
import com.cytavel.magiccube.v2.log.logError
import com.cytavel.magiccube.v2.net.RetrofitManager
import com.quickjs.JSValue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

class AjaxBridge : BaseBridge(), BridgeBase {

    override fun getBridgeName(): String = "ajax"

    /**
     * Each early return below leaves the script with no callback at all. That happens when the
     * render config or the imageLoader scope is missing, when the bridge is detached, or when the
     * first argument is absent or invalid.
     */
    override fun call(main: BridgeParams, target: JsCallParams?, args: JsArgs?) {
        val config = this.renderConfig() ?: return

        val network = config.imageLoader ?: return

        if (!this.isAttached()) return

        val jsObject = args?.getObject(0)
        if (null == jsObject || jsObject.isInvalid()) return
        // An absent "type" defaults to "POST".
        val type = jsObject.getString("type") ?: "POST"
        val jsData = jsObject.getMap("data") ?: return

        network.launch(Dispatchers.IO) {
            // 判断必填参数
            val action = jsData.remove("action") as? String?
            val moduleName = jsData.remove("module") as? String?
            if (action.isNullOrBlank() || moduleName.isNullOrBlank()) {
                logError("action 和 module 不能为空！action: $action module: $moduleName")
                return@launch
            }
            when (type) {

                "POST" -> {
                    try {
                        // Null values are dropped before sending, so data {"a": 1, "b": null} goes
                        // out as {a=1}.
                        val response = RetrofitManager.postObject(moduleName, action, HashMap(jsData.filterValues { it != null }.mapValues { it.value!! }))
                        val data = HashMap<String, Any?>().apply {
                            put("code", response.code)
                            put("msg", response.msg)
                            put("data", response.data)
                        }

                        jsObject.post { deliverResponse(jsObject, main, data) }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        runSafely {
                            jsObject.post {
                                if (jsObject.hasKey("error")) {
                                    jsObject.invokeCallback("error", null)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The "success" callback runs only when the script object has that key, and the reply map is
     * converted into a JS object in the same QuickJS runtime as the call.
     */
    private fun deliverResponse(b: JsCallParams, i: BridgeParams, data: Map<String, Any?>) {
        if (b.hasKey("success")) {
            val args = JsArgs(i.quickJs)
            val jsResult = JsValueConverter.toJsObject(data, i.quickJs)
            b.invokeCallback("success", args.add(jsResult))
        }

    }
}
