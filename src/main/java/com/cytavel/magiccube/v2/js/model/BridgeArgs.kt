/*
 * Wraps a script object together with its context, so native code can read, write and call on it
 * without handling a released context itself. Every read and write first checks isInvalid. After
 * release, or on a null or undefined object, it yields null or false, or returns the object
 * unchanged, without touching the engine. Native values go in through JsValueConverter and come
 * out as maps. The companion turns org.json trees into plain maps and lists for that converter.
 */
package com.cytavel.magiccube.v2.js.model

import com.cytavel.magiccube.v2.js.JsValueConverter
import com.quickjs.JSArray
import com.quickjs.JSContext
import com.quickjs.JSFunction
import com.quickjs.JSObject
import com.quickjs.JSValue
import org.json.JSONArray
import org.json.JSONObject

/**
 * One script object seen from native code: the argument object of a bridge call (its data and its
 * success/error functions) or the object a template script hands back. Values are read as native
 * values; functions on it are called with an argument list; work for the script is posted to the
 * context's queue.
 */
open class BridgeArgs(val jsContext: JSContext, val jsObject: JSObject) {

    constructor(jsContext: JSContext) : this(jsContext, JSObject(jsContext))

    /**
     * The JSON is flattened to maps and lists by toMap first, so the converter never sees a
     * JSONObject.
     */
    constructor(jsContext: JSContext, data: JSONObject) :
        this(jsContext, JsValueConverter.toJsObject(toMap(data), jsContext))

    val quickJs: JSContext get() = jsContext

    val isReleased: Boolean get() = jsContext.isReleased()

    /** Released, or a null/undefined value: nothing can be read from it. */
    fun isInvalid(): Boolean = isReleased || jsObject === JSObject.NULL() || jsObject.isUndefined

    /**
     * An invalid object counts as empty, so isEmpty is true after release.
     */
    fun isEmpty(): Boolean = isInvalid() || jsObject.getKeys().isEmpty()

    fun hasKey(key: String): Boolean = !isInvalid() && jsObject.contains(key)

    /**
     * Only an actual function counts. A key that holds any other value gives false.
     */
    fun hasFunction(name: String): Boolean = !isInvalid() && jsObject.get(name) is JSFunction

    fun get(key: String): Any? = if (isInvalid()) null else jsObject.get(key)

    /**
     * Any script value, such as an object, array or function, gives null rather than its text.
     * Other values give their toString.
     */
    fun getString(key: String): String? = when (val value = get(key)) {
        null, is JSValue -> null
        else -> value.toString()
    }

    fun getBoolean(key: String): Boolean? = get(key) as? Boolean

    /**
     * Any number is truncated toward zero, for example 2.9 gives 2.
     */
    fun getInt(key: String): Int? = (get(key) as? Number)?.toInt()

    /**
     * Arrays are script objects too, so they are excluded explicitly and give null here. getArray
     * reads them instead.
     */
    fun getMap(key: String): HashMap<String, Any?>? =
        (get(key) as? JSObject)?.takeIf { it !is JSArray }?.let { JsValueConverter.toHashMap(it) }

    fun getArray(key: String): JsArgs? = (get(key) as? JSArray)?.let { JsArgs(jsContext, it) }

    /** The whole object as native values. */
    val map: HashMap<String, Any?>? get() = if (isInvalid()) null else JsValueConverter.toHashMap(jsObject)

    /**
     * An invalid object gives an empty JSONObject, never null.
     */
    fun asJsonObject(): JSONObject = JSONObject(map ?: HashMap<String, Any?>())

    fun put(key: String, value: Any?): BridgeArgs {
        if (isInvalid()) return this
        // Only these converted types are written. A value the converter turns into anything else
        // leaves the key unchanged.
        when (val jsValue = toScript(value)) {
            is Int -> jsObject.set(key, jsValue)
            is Double -> jsObject.set(key, jsValue)
            is Boolean -> jsObject.set(key, jsValue)
            is String -> jsObject.set(key, jsValue)
            is JSValue -> jsObject.set(key, jsValue)
        }
        return this
    }

    /** Calls the function under name with the given arguments; null when there is no such function. */
    fun callFunction(name: String, args: JsArgs?): Any? {
        if (!hasFunction(name)) return null
        // With no arguments, the function is still given an empty array, so it is always called
        // with a list.
        return jsObject.executeFunction(name, args?.jsArray ?: JSArray(jsContext))
    }

    /** Calls the callback under name if the object has one. */
    fun invokeCallback(name: String, args: JsArgs?) {
        callFunction(name, args)
    }

    /** Runs the task on the script context's queue, where calls into the script are made. */
    fun post(task: Runnable) {
        // Tasks posted after release are dropped, not run.
        if (!isReleased) jsContext.postEventQueue(task)
    }

    /** A script value as it is; a wrapped one unwrapped; a native one converted. */
    private fun toScript(value: Any?): Any? = when (value) {
        is JSValue -> value
        is BridgeArgs -> value.jsObject
        is JsArgs -> value.jsArray
        else -> JsValueConverter.toJsValue(value, jsContext)
    }

    companion object {
        fun toMap(json: JSONObject): Map<String, Any?> {
            val map = HashMap<String, Any?>()
            // Nested values are converted recursively through toNative.
            json.keys().forEach { key -> map[key] = toNative(json.opt(key)) }
            return map
        }

        fun toNative(value: Any?): Any? = when (value) {
            // JSONObject.NULL is matched by equality, so it maps to null just as null does. A
            // JSONArray becomes a List of converted items.
            null, JSONObject.NULL -> null
            is JSONObject -> toMap(value)
            is JSONArray -> (0 until value.length()).map { toNative(value.opt(it)) }
            else -> value
        }
    }
}
