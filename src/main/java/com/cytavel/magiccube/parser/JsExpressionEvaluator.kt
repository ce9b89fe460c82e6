/*
 * Evaluates JavaScript expressions on a shared QuickJsEngine and returns the result as a string,
 * number, boolean, JSON value or collection. The scalar methods share one LRU cache keyed by
 * expression text, so after the first evaluation any scalar method reads the stored text back
 * instead of running the engine again. Object, array, map and list results are never cached; they
 * are converted with JsValueConverter, and null is returned on any failure. evaluateAsync instead
 * queues a full bridge run and reports the result through callbacks.
 */
package com.cytavel.magiccube.parser

import android.content.Context
import android.util.LruCache
import com.cytavel.magiccube.v2.data.ExpressionContext
import com.cytavel.magiccube.v2.js.JsBridgeBuilder
import com.cytavel.magiccube.v2.js.JsValueConverter
import com.cytavel.magiccube.v2.js.QuickJsEngine
import com.cytavel.magiccube.v2.js.QuickJsManager
import com.quickjs.JSArray
import org.json.JSONArray
import org.json.JSONObject

object JsExpressionEvaluator {
    /**
     * The engine is fetched once, on first use, and is then reused by every synchronous
     * evaluation.
     */
    private val jsEngineHolder by lazy { QuickJsEngine.getInstance() }

    private fun getJsEngine() = jsEngineHolder

    /**
     * The cache holds at most 1000 entries, because LruCache counts each entry as size 1 unless
     * sizeOf is overridden; the least recently used expression is dropped first.
     */
    private val lruCacheHolder by lazy { LruCache<String, String>(1000) }

    private fun getLruCache() = lruCacheHolder

    fun evaluateString(jsExpression: String): String {
        val lruCache = getLruCache()
        // A cached value is returned as it is, so an expression that evaluateInt cached as "3"
        // comes back here as "3".
        return if (lruCache.get(jsExpression) != null) {
            lruCache.get(jsExpression)
        } else {
            val res = getJsEngine().evalToString(jsExpression)
            lruCache.put(jsExpression, res)
            res
        }

    }

    /**
     * The cache is shared across result types, so an expression first evaluated through another
     * method is read back here by parsing its stored string; a string that is not an integer is
     * evaluated again by the engine.
     */
    fun evaluateInt(jsExpression: String): Int {
        val lruCache = getLruCache()
        return if (lruCache.get(jsExpression) != null) {
            lruCache.get(jsExpression).toIntOrNull() ?: getJsEngine().evalToInt(jsExpression)
        } else {
            val res = getJsEngine().evalToInt(jsExpression)
            lruCache.put(jsExpression, res.toString())
            res
        }
    }

    /**
     * A hit parses the cached string, so "3" cached by evaluateInt reads back as 3.0; a string
     * that is not a number is evaluated again by the engine.
     */
    fun evaluateFloat(jsExpression: String): Float {
        val lruCache = getLruCache()
        return if (lruCache.get(jsExpression) != null) {
            lruCache.get(jsExpression).toFloatOrNull() ?: getJsEngine().evalToDouble(jsExpression).toFloat()
        } else {
            val res = getJsEngine().evalToDouble(jsExpression).toFloat()
            lruCache.put(jsExpression, res.toString())
            res
        }
    }

    fun evaluateBoolean(jsExpression: String): Boolean {
        val lruCache = getLruCache()
        // A cache hit is read with String.toBoolean, which is true only for "true" in any letter
        // case, so a value cached as "1" by evaluateInt reads as false and is not evaluated again.
        return if (lruCache.get(jsExpression) != null) {
            lruCache.get(jsExpression).toBoolean()
        } else {
            val res = getJsEngine().evalToBoolean(jsExpression)
            lruCache.put(jsExpression, res.toString())
            res
        }
    }

    fun evaluateObject(jsExpression: String): JSONObject? {
        var jsObject: JSONObject? = null
        try {
            val jsValue = getJsEngine().evalToObject(jsExpression)
            if (jsValue != null) {
                // The engine value is turned into a HashMap and then into an org.json JSONObject;
                // if the map is null, the result stays null.
                jsObject = JsValueConverter.toHashMap(jsValue)?.let { JSONObject(it as Map<*, *>) }
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }

        return jsObject
    }

    fun evaluateArray(jsExpression: String): JSONArray? {
        var array: JSONArray? = null
        try {
            // The safe cast turns any non-array result into null, so an expression that yields an
            // object returns null instead of throwing.
            val jsValue = getJsEngine().evalToObject(jsExpression) as? JSArray
            if (jsValue != null) {
                array = JsValueConverter.toArrayList(jsValue)?.let { JSONArray(it as Collection<*>) }
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
        return array
    }

    fun evaluateMap(jsExpression: String): HashMap<*, *>? {
        var hashMap: HashMap<*, *>? = null
        try {
            val jsValue = getJsEngine().evalToObject(jsExpression)
            if (jsValue != null) {
                // The map goes through org.json to JSON text and is parsed back by fastjson into a
                // HashMap.
                hashMap = com.alibaba.fastjson.JSONObject.parseObject<HashMap<*, *>>(JSONObject(JsValueConverter.toHashMap(jsValue) as Map<*, *>).toString(0), HashMap::class.java)
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }

        return hashMap
    }

    fun evaluateList(jsExpression: String): List<*>? {
        var list: List<*>? = null

        try {
            val jsValue = getJsEngine().evalToObject(jsExpression) as? JSArray
            if (jsValue != null) {
                // This is the same round trip as in evaluateMap, except that fastjson parses the
                // text as a list of Any.
                list = com.alibaba.fastjson.JSONArray.parseArray(JSONArray(JsValueConverter.toArrayList(jsValue) as Collection<*>).toString(0), Any::class.java)
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }

        return list
    }

    /**
     * Evaluation runs on the global JS context's queue, whose context has its bridges registered;
     * either success or error is called from there.
     */
    fun evaluateAsync(
        context: Context, logic: String, data: HashMap<String, Any>,
        success: (HashMap<String, Any>) -> Unit, error: (Throwable) -> Unit
    ) {
        QuickJsManager.postToJsQueue {
            runLogic(context, logic, data, success, error)
        }
    }

    private fun runLogic(
        context: Context,
        logic: String,
        data: HashMap<String, Any>,
        success: (HashMap<String, Any>) -> Unit,
        error: (Throwable) -> Unit
    ) {
        try {
            val builder = JsBridgeBuilder(context).also {
                it.logic = logic
                it.data = ExpressionContext(data)
            }
            // The engine built here carries the logic and the wrapped data; its params after build
            // go to success, and the engine is closed afterwards.
            val jsEngine = builder.build(true)
            @Suppress("UNCHECKED_CAST")
            success(jsEngine.params as HashMap<String, Any>)
            jsEngine.close()
        } catch (t: Throwable) {
            // An exception from the build, from the cast or from success itself is printed and
            // then passed to error.
            t.printStackTrace()
            error(t)
        }
    }
}
