/*
 * Holds the options JavaScript passes to a set-state call, parsed with fastjson. Parsing never
 * throws: malformed input prints the stack trace and yields defaults, with datasetChanged true and
 * onNativeRequestEnd null.
 */
package com.cytavel.magiccube.v2.js.bridges.model

import com.alibaba.fastjson.JSONObject

class SetStateFuncArgs {
    var datasetChanged: Boolean = true
    var onNativeRequestEnd: OnNativeRequestEndArgs? = null

    companion object {

        fun fromJson(json: String): SetStateFuncArgs {
            return try {
                JSONObject.parseObject(json, SetStateFuncArgs::class.java)
            } catch (t: Throwable) {
                t.printStackTrace()
                SetStateFuncArgs().also {
                    it.datasetChanged = true
                }
            }
        }

        fun fromJSONObject(jsonObject: org.json.JSONObject): SetStateFuncArgs {
            return fromJson(jsonObject.toString())
        }
    }
}
