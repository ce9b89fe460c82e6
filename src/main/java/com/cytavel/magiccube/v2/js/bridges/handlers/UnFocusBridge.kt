/*
 * Clears focus from an input widget named by "nodeId". handle checks the id, looks up the node and
 * requires an EditTextWidget, reporting each of these failures through fail with code -1. It then
 * asks KeyboardFocusHelper to post the focus clear on the widget's inner view.
 */
package com.cytavel.magiccube.v2.js.bridges.handlers

import com.cytavel.magiccube.parser.widget.EditTextWidget
import com.cytavel.magiccube.util.KeyboardFocusHelper
import com.cytavel.magiccube.v2.log.logError

/**
 * 用于让某个输入框失去焦点
 */
internal class UnFocusBridge : BridgeHandler {

    companion object {
        const val METHOD_NAME = "unFocus"
    }

    override fun handle(proto: BridgeContext) {
        val nodeId = proto.getParam("nodeId")
        if (nodeId.isNullOrBlank()) {
            logError("WKUnFocusBridge  api 必须设置 nodeId！")
            proto.fail(-1, "nodeId 为空", null)
            return
        }
        val node = proto.getNode(nodeId)
        if (node == null) {
            proto.fail(-1, "找不到对应节点!", null)
            return
        }
        val childView = node.view

        if (childView !is EditTextWidget) {
            proto.fail(-1, "widget获取失败!", null)
            return
        }
        // Neither success nor fail is sent on this path; a null inner view simply returns.
        KeyboardFocusHelper.postClearFocus(childView.view ?: return)
    }

    override fun onShow() {}

    override fun onHide() {}

    override fun onDestroy() {}
}
