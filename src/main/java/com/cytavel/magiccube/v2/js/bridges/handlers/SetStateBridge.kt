/*
 * Handles the script's setState call by posting work onto the card's session state: on a flagged
 * dataset change it replaces the expression data with main.data and refreshes the card, and when
 * onNativeRequestEnd is present it reports a request result to the data source's load listener.
 * The posted block checks attachment again because it runs later.
 */
package com.cytavel.magiccube.v2.js.bridges.handlers

import com.cytavel.magiccube.v2.binding.StateRequestInfo
import com.cytavel.magiccube.v2.binding.StateRequestResult
import com.cytavel.magiccube.v2.js.model.JsArgs
import com.cytavel.magiccube.v2.js.model.JsCallParams
import com.cytavel.magiccube.v2.js.bridges.model.SetStateFuncArgs
import com.cytavel.magiccube.v2.log.warn
import org.json.JSONObject

class SetStateBridge : BaseBridge(), BridgeBase {
    override fun call(main: BridgeParams, callParams: JsCallParams?, args: JsArgs?) {
        if (!isAttached()) {
            return
        }
        // If any of these three lookups is null, the call ends silently before anything is posted.
        val magicCard = styleController() ?: return
        val config = renderConfig() ?: return
        val data = expressionContext() ?: return

        // A missing first argument is parsed from an empty JSON object rather than ending the
        // call.
        val setStateFuncArgs = SetStateFuncArgs.fromJSONObject(
            args?.getObject(0)?.asJsonObject() ?: JSONObject()
        )
        val newData = main.data

        magicCard.sessionState.post{
            if (!isAttached()) {
                return@post
            }
            // setState 携带data用于刷新数据
            if (setStateFuncArgs.datasetChanged && newData != null) {
                data.replaceData(newData)
                // replaceData has already run at this point, so when the session check fails only
                // the listener notice and the refresh are skipped.
                if (isSessionValid()) {
                    val dataMap = data.getDataMap()
                    config.dataSource?.loadListener?.onDataChanged(dataMap)
                    magicCard.refreshWithData(config.url ?: "", dataMap)
                } else {
                    warn("无法执行 setState , sessionId 发生改变，可能是卡片被复用导致！")
                }
            }
            // 处理请求接口的。 setState 携带onNativeRequestEnd 回调
            setStateFuncArgs.onNativeRequestEnd?.let {
                val info = StateRequestInfo(setStateFuncArgs)
                config.dataSource?.loadListener?.onAdapterChanged(StateRequestResult(setStateFuncArgs, info))
            }
        }
    }

    override fun getBridgeName(): String {
        return "setState"
    }
}
