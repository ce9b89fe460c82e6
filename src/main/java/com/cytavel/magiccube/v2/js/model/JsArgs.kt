/*
 * Wraps a script array together with its context. Reads check the context first, so a released
 * list has size 0 and yields nulls. add converts a native value with JsValueConverter and pushes
 * it only if it becomes a number, boolean, string or script value. It returns the list so calls
 * can be chained.
 */
package com.cytavel.magiccube.v2.js.model

import com.cytavel.magiccube.v2.js.JsValueConverter
import com.quickjs.JSArray
import com.quickjs.JSContext
import com.quickjs.JSObject
import com.quickjs.JSValue
import org.json.JSONArray

/**
 * An argument list between native code and a script: the arguments a script passed to a bridge, or the
 * ones native code passes to a script function (built with add).
 */
open class JsArgs(val jsContext: JSContext, val jsArray: JSArray) {

    /**
     * Starts as an empty script array, to be filled with add.
     */
    constructor(jsContext: JSContext) : this(jsContext, JSArray(jsContext))

    /** From JSON values, or from a script array when one is given. */
    constructor(jsContext: JSContext, json: JSONArray?, array: JSArray?) :
        this(jsContext, array ?: JsValueConverter.toJsArray(
            json?.let { j -> (0 until j.length()).map { BridgeArgs.toNative(j.opt(it)) } } ?: emptyList(), jsContext))

    fun isReleased(): Boolean = jsContext.isReleased()

    fun isInvalid(): Boolean = isReleased() || jsArray.isUndefined

    /**
     * Returns 0 after release, which makes valueAt give null for every index.
     */
    fun size(): Int = if (isReleased()) 0 else jsArray.length()

    fun isEmpty(): Boolean = size() == 0

    /** The item at index as a native value (objects stay script objects). */
    fun valueAt(index: Int): Any? = if (index < size()) jsArray.get(index) else null

    /** The item at index as an object, or null when it is none. */
    fun getObject(index: Int): BridgeArgs? =
        (valueAt(index) as? JSObject)?.takeIf { it !is JSArray }?.let { BridgeArgs(jsContext, it) }

    fun toJsonArray(): JSONArray {
        // A released list becomes an empty JSONArray.
        val list = if (isReleased()) null else JsValueConverter.toArrayList(jsArray)
        return JSONArray(list ?: emptyList<Any?>())
    }

    /** Appends a value (native values are converted; a script object is added as it is). */
    fun add(value: Any?): JsArgs {
        val jsValue = when (value) {
            is JSValue -> value
            is BridgeArgs -> value.jsObject
            is JsArgs -> value.jsArray
            else -> JsValueConverter.toJsValue(value, jsContext)
        }
        // A value converted to any other type is not pushed, so the items added after it land one
        // index lower than their add order.
        when (jsValue) {
            is Int -> jsArray.push(jsValue)
            is Double -> jsArray.push(jsValue)
            is Boolean -> jsArray.push(jsValue)
            is String -> jsArray.push(jsValue)
            is JSValue -> jsArray.push(jsValue)
        }
        return this
    }

    fun post(task: Runnable) {
        // Tasks posted after release are dropped.
        if (!isReleased()) jsContext.postEventQueue(task)
    }
}
