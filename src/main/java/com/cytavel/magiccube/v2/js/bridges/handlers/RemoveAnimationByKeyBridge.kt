/*
 * Handles removeAnimationByKey by finding the node named by params.nodeId. It then posts
 * removeAnimation with the given key on that node's BaseWidgetView, stopping one animation instead
 * of all of them.
 */
package com.cytavel.magiccube.v2.js.bridges.handlers

import com.cytavel.magiccube.parser.widget.BaseWidgetView
import com.cytavel.magiccube.v2.method.BridgeHandler

/**
 * 按 key 停止当前节点挂载的动画。
 */
class RemoveAnimationByKeyBridge : BridgeHandler {

    override fun dispatchCall(methodName: String, proto: BridgeProto) {
        val bridge = proto as? BridgeContext ?: return
        // Without a context the call ends before params are read.
        proto.context ?: return
        val params = proto.params?.optJSONObject("params") ?: return
        val key = params.optString("key") ?: ""
        val nodeId = params.optString("nodeId")
        val node = bridge.getNode(nodeId) ?: return
        val view = node.view as? BaseWidgetView<*> ?: return
        // The key is read before posting, and the removal itself runs later in the posted block.
        proto.post {
            removeAnimation(view, key)
        }
    }

    companion object {
        const val NAME = "removeAnimationByKey"
    }

    private fun removeAnimation(view: BaseWidgetView<*>, key: String) {
        view.removeAnimation(key)
    }
}
