/*
 * Describes what a bridge call can see and do. It exposes its page context and activity, and its
 * JSON parameters by key or by argument position. It can report success, failure or a named
 * callback back to the script, and it can post work. Implementations decide where positional and
 * keyed values come from and how replies travel.
 */
package com.cytavel.magiccube.v2.js.bridges.handlers

import android.app.Activity
import android.content.Context
import org.json.JSONObject

interface BridgeProto {

    //应用当前的上下文（页面的上下文）
    val context: Context?

    val activity : Activity?

    //JSBridge 调用传过来的参数
    val params: JSONObject?

    //获取当前的卡片是否已执行释放
    val isDetached: Boolean

    fun getStringAt(index: Int): String?

    fun getIntAt(index: Int): Int?

    public fun getBooleanAt(index: Int): Boolean?

    public fun getObjectAt(index: Int): JSONObject?

    /**
     * 获取指定名称的字符串参数
     */
    fun getString(name: String): String

    /**
     * 当指定的名不存在时，将返回空字符串
     */
    fun getStringOrEmpty(name: String): String

    //获取对应的 key 的参数
    fun getParam(name: String): String?

    //获取对应 key 的 Boolean 表示
    fun getBoolean(name: String): Boolean?

    //获取对应 key 的 Int 表示
    fun getInt(name: String): Int?

    fun isFunctionSupported(funcName: String): Boolean

    fun success(data: JSONObject?)

    fun fail(code: Int, msg: String, data: JSONObject?)

    fun post(r: Runnable)

    /**
     * 触发一次回调，参数可空
     */
    fun callback(methodName: String, data: JSONObject?)
}
