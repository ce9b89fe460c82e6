/*
 * Reads named attributes of a node's view and returns them as one JSON object. `nodeId` selects
 * the node, the `attrs` array lists attribute names, and each name is resolved by
 * WidgetAttrReader.
 */
package com.cytavel.magiccube.v2.js.bridges.handlers

import com.cytavel.magiccube.parser.widget.WidgetAttrReader
import com.cytavel.magiccube.v2.log.logError
import org.json.JSONObject

class GetNodeAttrByIdBridge : BridgeHandler {

    override fun handle(proto: BridgeContext) {
        val params = proto.params
        val nodeId = params?.optString("nodeId")
        if (nodeId.isNullOrBlank()) {
            logError("getNodeAttrById  api 必须设置 nodeId！")
            proto.fail(-1, "nodeId 为空", null)
            return
        }

        val widget = proto.getNode(nodeId)?.view ?: run {
            proto.fail(-1, "找不到对应节点!", null)
            return
        }

        val attrs = params?.optJSONArray("attrs")
        // An absent `attrs`, or one that is not a JSON array, fails the same way as an empty
        // array.
        if (attrs == null || attrs.length() <= 0) {
            proto.fail(-1, "attrs 属性列表为空", null)
            return
        }

        val json = JSONObject()
        for (idx in 0 until attrs.length()) {
            val attr = attrs.optString(idx) ?: ""
            val value = WidgetAttrReader.readAttr(widget, attr)
            // Blank names and attributes that read as null are skipped silently; the call fails
            // below only when every entry is skipped.
            if (attr.isNotBlank() && value != null) {
                json.put(attr, value)
            }
        }

        if (json.length() <= 0) {
            proto.fail(-1, "属性列表解析失败 $attrs", null)
        } else {
            proto.success(json)
        }
    }

    override fun onShow() {}
    override fun onHide() {}
    override fun onDestroy() {}

    companion object {
        const val METHOD_NAME = "getNodeAttrById"
    }
}
