/*
 * Turns a VNode tree into nested JSON by recursing depth-first through the children, then writes
 * the whole tree as one log line.
 */
package com.cytavel.magiccube.v2.log2

import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.cytavel.publicbundle.logger.AppLogger

/** Logs a VNode tree as JSON. */
object VNodeLogger {
    private const val TAG = "VNode"
    fun log(node: VNode?) {
        // A null root logs a fixed message instead of JSON.
        if (node == null) {
            AppLogger.log(TAG, "VNode is NULL")
            return
        }
        val json = toJson(node)
        AppLogger.log(TAG, json.toJSONString())
    }

    // Keys are prefixed so that they sort in a readable order in the output.
    private fun toJson(node: VNode): JSONObject {
        val json = JSONObject()
        json["a-type"] = node.type
        // The index and scope-data keys appear only for nodes that have a dataListener.
        if (node.dataListener != null) {
            json["c-index"] = node.dataListener?.itemIndex
            // Maps become a JSONObject and lists a JSONArray, so they nest as JSON; any other
            // value is stored as it is.
            when (val base = node.dataListener?.base) {
                is Map<*, *> -> {
                    json["d-scope-data"] = JSONObject(node.dataListener?.base as Map<String, Any>)
                }
                is List<*> -> {
                    json["d-scope-data"] = JSONArray(node.dataListener?.base as List<Any>)
                }
                else -> {
                    json["d-scope-data"] = node.dataListener?.base
                }
            }
        }
        node.children.forEach { vNode ->
            val child = toJson(vNode)
            // The children array is created on the first child, so leaf nodes have no "z-children"
            // key.
            if (json["z-children"] == null) {
                json["z-children"] = JSONArray()
            }
            (json["z-children"] as JSONArray).add(child)
        }
        return json
    }
}
