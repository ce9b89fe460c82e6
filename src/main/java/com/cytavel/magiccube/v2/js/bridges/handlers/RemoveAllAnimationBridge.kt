/*
 * Handles removeAllAnimation by finding the node named by params.nodeId. When that node's view is
 * a BaseWidgetView, it posts cancelAnimations on it.
 */
package com.cytavel.magiccube.v2.js.bridges.handlers

import com.cytavel.magiccube.parser.widget.BaseWidgetView
import com.cytavel.magiccube.v2.method.BridgeHandler

/**
 * 停止当前节点挂载的所有动画。
 */
class RemoveAllAnimationBridge : BridgeHandler {

    override fun dispatchCall(methodName: String, proto: BridgeProto) {
        val bridge = proto as? BridgeContext ?: return
        // The call is dropped when the proto has no context.
        proto.context ?: return
        val params = proto.params?.optJSONObject("params") ?: return
        val nodeId = params.optString("nodeId")
        val node = bridge.getNode(nodeId) ?: return
        val view = node.view as? BaseWidgetView<*> ?: return
        // The cancel is posted rather than run inline, so it runs wherever proto.post schedules
        // it, after dispatchCall returns.
        proto.post {
            removeAllAnimations(view)
        }
    }

    companion object {
        const val NAME = "removeAllAnimation"
    }

    private fun removeAllAnimations(view: BaseWidgetView<*>) {
        view.cancelAnimations()
    }
}
