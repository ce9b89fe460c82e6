/*
 * Shows the host's loading view with an optional message, posted onto the card's session state and
 * skipped if the card has detached by then.
 */
package com.cytavel.magiccube.v2.js.bridges.handlers

import com.cytavel.magiccube.v2.js.model.JsArgs
import com.cytavel.magiccube.v2.js.model.JsCallParams

class ShowLoadingBridge : BaseBridge(), BridgeBase {

    override fun call(main: BridgeParams, callParams: JsCallParams?, args: JsArgs?) {
        val config = renderConfig() ?: return
        val loadingHandler = config.loadingView ?: return
        if(!isAttached()){
            return
        }

        // The message is the first argument only when that argument is a String; otherwise it is
        // empty.
        val content : String = if((args?.size() ?: 0) > 0) args?.valueAt(0) as? String ?: "" else ""
        styleController()?.sessionState?.post {
            if (isAttached()) {
                loadingHandler.showLoading(content)
            }
        }
    }

    override fun getBridgeName(): String {
        return "showLoading"
    }

}
