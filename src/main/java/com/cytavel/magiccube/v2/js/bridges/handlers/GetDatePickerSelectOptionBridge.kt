/*
 * Reads the selected date of a DatePickerWidget found by `nodeId` and returns it as a `date` field
 * in milliseconds. It fails with -1 when the id is blank, the node is unknown or its view is not a
 * date picker.
 */
package com.cytavel.magiccube.v2.js.bridges.handlers

import com.cytavel.magiccube.parser.widget.DatePickerWidget
import com.cytavel.magiccube.v2.log.logError
import org.json.JSONObject

/**
 * 获取选中时间 `getDatePickerSelectOption`
 */
class GetDatePickerSelectOptionBridge : BridgeHandler {

    override fun handle(proto: BridgeContext) {
        val nodeId = proto.getParam("nodeId")
        if (nodeId.isNullOrBlank()) {
            logError("getDatePickerSelectOption() api 必须设置 nodeId！")
            proto.fail(-1, "nodeId 为空", null)
            return
        }

        val node = proto.getNode(nodeId)
        if (node == null) {
            proto.fail(-1, "找不到对应节点!", null)
            return
        }

        val widget = node.view as? DatePickerWidget ?: run {
            proto.fail(-1, "widget获取失败!", null)
            return
        }

        val date = widget.onCreated()
        val json = JSONObject()
        // A null date from onCreated is reported as 0 rather than as a failure, so JavaScript
        // cannot tell it apart from the epoch instant.
        json.put("date", date?.time ?: 0L)

        proto.success(json)
    }

    override fun onShow() {}
    override fun onHide() {}
    override fun onDestroy() {}

    companion object {
        const val METHOD_NAME = "getDatePickerSelectOption"
    }
}
