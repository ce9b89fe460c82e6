/*
 * Forwards a JavaScript `callNative` call to the host: the first argument's map is posted through
 * the session state to the render config's data listener. If the bridge is not attached, or the
 * config, the argument or the session state is missing, the call ends silently with no reply.
 */
package com.cytavel.magiccube.v2.js.bridges.handlers

import com.cytavel.magiccube.util.runSafely
import com.cytavel.magiccube.v2.config.RenderConfig
import com.cytavel.magiccube.v2.js.model.JsArgs
import com.cytavel.magiccube.v2.js.model.JsCallParams
import com.cytavel.magiccube.v2.log.logError

/**
 * 调用native的端能力 `callNative`
 */
class CallNativeBridge : BaseBridge(), BridgeBase {

    override fun getBridgeName(): String = "callNative"

    /**
     *
     * 调用native的端能力
     * @param main 线程
     * @param callParams 业务参数
     * @param args 业务参数
     *
     */
    override fun call(main: BridgeParams, callParams: JsCallParams?, args: JsArgs?) {
        if (!isAttached()) return
        val magicConfig = renderConfig() ?: return
        val params = args?.getObject(0) ?: return
        // A first argument whose map is null still reaches the listener, as an empty map.
        val json = params.map ?: hashMapOf()

        logError("callNative >> $json")

        val context = styleController()?.sessionState ?: return
        context.post { callNative(magicConfig, json) }
    }

    private fun callNative(magicConfig: RenderConfig, map: HashMap<String, Any?>) {
        runSafely { magicConfig.dataSource?.dataListener?.onParams(map) }
    }

}
