/*
 * Handles `focus` by looking up a node by `nodeId`. When that node's view is an EditTextWidget, it
 * posts a focus request for the widget's underlying view through KeyboardFocusHelper.
 */
package com.cytavel.magiccube.v2.js.bridges.handlers

import com.cytavel.magiccube.parser.widget.EditTextWidget
import com.cytavel.magiccube.util.KeyboardFocusHelper
import com.cytavel.magiccube.v2.log.logError

/**
 * 获取焦点 `focus`
 */
class FocusBridge : BridgeHandler {

    override fun handle(proto: BridgeContext) {
        val nodeId = proto.getParam("nodeId")
        if (nodeId.isNullOrBlank()) {
            logError("WKFocusBridge  api 必须设置 nodeId！")
            proto.fail(-1, "nodeId 为空", null)
            return
        }

        val node = proto.getNode(nodeId) ?: run {
            proto.fail(-1, "找不到对应节点!", null)
            return
        }

        val widget = node.view as? EditTextWidget ?: run {
            proto.fail(-1, "widget获取失败!", null)
            return
        }

        // A widget with no view returns without a reply, and success is never reported; only the
        // three lookup failures send a result.
        KeyboardFocusHelper.postRequestFocus(widget.view ?: return)
    }

    override fun onShow() {}
    override fun onHide() {}
    override fun onDestroy() {}

    companion object {
        const val METHOD_NAME = "focus"
    }
}
