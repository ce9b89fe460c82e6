/*
 * Forwards a "callComponent" request to the view of the node whose id is given in the "nodeId"
 * parameter, and that view handles the whole request. A blank id, or a node without a view, fails
 * the request with code -1.
 */
package com.cytavel.magiccube.v2.js.bridges.handlers

import com.cytavel.magiccube.util.runSafely
import com.cytavel.magiccube.v2.log.logError

class ComponentBridge : BridgeHandler {

    companion object {
        const val NAME = "callComponent"
    }

    override fun handle(proto: BridgeContext) {
        val nodeId = proto.params?.optString("nodeId")

        if (nodeId.isNullOrBlank()) {
            logError("callComponent api 必须设置 nodeId！")
            proto.fail(-1, "nodeId 为空", null)
            return
        }

        val cardNode = proto.getNode(nodeId)
        val cardService = cardNode?.view

        if (null == cardService) {
            proto.fail(-1, "找不到对应节点!", null)
            return
        }

        // From here the view answers the request, and no success or failure is sent by this
        // handler.
        runSafely {
            cardService.bindBridge(proto)
        }
    }

    override fun onShow() {}

    override fun onHide() {}

    override fun onDestroy() {}

}
