/*
 * Reads and writes values in a data tree of maps, lists and org.json containers that template
 * expressions address. Bracket indexes are rewritten as dot segments, so "a[0].b" becomes the path
 * a, 0, b. resolveExpression walks that path to read, and commitValue walks it to write the leaf
 * and then mirror it into the JS engine through putGlobal. rootKey names the data itself,
 * currentKey stands for getIndex(), and putTime stores timer fields that an MC_TIMER segment
 * reads.
 */
package com.cytavel.magiccube.v2.data

import com.cytavel.magiccube.model.contractmodel.LayoutViewModel
import com.cytavel.magiccube.util.CommonUtils
import com.cytavel.magiccube.v2.config.CardValues
import com.cytavel.magiccube.v2.js.JsEngine
import com.cytavel.magiccube.v2.log.logDebug
import com.cytavel.magiccube.v2.template.ExpressionUtils

open class ExpressionContext(val data: Any?) {

    /**
     * A first segment equal to this is skipped on both read and write, so the path continues from
     * data itself.
     */
    var rootKey: String? = null

    /**
     * A one-segment expression equal to this resolves to getIndex() instead of a data lookup.
     */
    var currentKey: String? = null

    var resolver: com.cytavel.magiccube.v2.data.ResourceResolver? = null

    /**
     * Null until the first putTime; any MC_TIMER segment returns it.
     */
    private var timeValues: HashMap<String, Any?>? = null

    /**
     * Installs a LocalizedResources only when the layout has a non-empty resources map with a
     * non-empty default-language string; otherwise the existing resolver is kept.
     */
    fun updateResolver(layoutModel: LayoutViewModel?) {
        val resources = layoutModel?.resources
        val defaultLanguage = resources?.get("default-language") as? String
        if (layoutModel != null && resources != null && resources.isNotEmpty()) {
            if (!defaultLanguage.isNullOrEmpty()) {
                this.resolver = LocalizedResources(defaultLanguage, resources)
            }
        }
    }

    fun setKeys(rootKey: String?, currentKey: String?) {
        this.rootKey = rootKey
        this.currentKey = currentKey
    }

    /**
     * Splits milliseconds into formatted fields. With "datetime", 90061000 gives day 1, hour 1,
     * minute 1, second 1. Any other type has no day field, so the same value gives hour 25, and a
     * day entry left by an earlier call stays in the map.
     */
    fun putTime(type: String, time: Long) {
        val times = timeValues ?: HashMap<String, Any?>().also { timeValues = it }
        if (type == "datetime") {
            val day = time / (1000 * 60 * 60 * 24)
            val hour = time % (1000 * 60 * 60 * 24) / (1000 * 60 * 60)
            val minute = time % (1000 * 60 * 60) / (1000 * 60)
            val second = time % (1000 * 60) / 1000
            times["day"] = CommonUtils.formatNumber(day)
            times["hour"] = CommonUtils.formatNumber(hour)
            times["minute"] = CommonUtils.formatNumber(minute)
            times["second"] = CommonUtils.formatNumber(second)
        } else {
            val hour = time / (1000 * 60 * 60)
            val minute = time % (1000 * 60 * 60) / (1000 * 60)
            val second = time % (1000 * 60) / 1000
            times["hour"] = CommonUtils.formatNumber(hour)
            times["minute"] = CommonUtils.formatNumber(minute)
            times["second"] = CommonUtils.formatNumber(second)
        }
    }

    /**
     * Writes value at the expression's path and pushes it to JS only after the local write
     * succeeds, so a failed path changes neither side. Blank or non-expression input is ignored.
     */
    fun commitValue(jsEngine: JsEngine, expression: String?, value: Any) {
        if (expression.isNullOrBlank()) return
        if (!ExpressionUtils.isExpression(expression)) return
        val path = if (expression.contains("[")) ExpressionUtils.extractExpression(expression.replace("[", ".").replace("]", "")).split(".") else ExpressionUtils.extractExpression(expression).split(".")
        if (path.isEmpty()) return
        val success = assignByPath(path, value)
        if (success) {
            commitToJS(jsEngine, expression, value)
        }
    }

    /**
     * The JS key keeps the original bracket syntax, because no bracket rewriting happens here;
     * subclasses may override this.
     */
    open fun resolveKeyPath(expression: String?): String {
        if (expression.isNullOrBlank()) return ""
        if (!ExpressionUtils.isExpression(expression)) return ""
        return ExpressionUtils.extractExpression(expression)
    }

    private fun commitToJS(jsEngine: JsEngine, expression: String?, value: Any?) {
        val keyPath = resolveKeyPath(expression)
        if (keyPath.isBlank()) return
        logDebug("commitToJS keyPath = $keyPath")
        jsEngine.putGlobal(keyPath, value)
    }

    /**
     * Walks every segment but the last, then stores at the last one through putValue. A missing
     * link or an unsupported container returns false, and so does a path whose final segment is
     * blank or is the skipped root key.
     */
    private fun assignByPath(path: List<String>, value: Any?): Boolean {
        var parent: Any? = data
        val length = path.size
        for (i in path.indices) {
            val key = path[i]
            if (key.isBlank()) continue
            // 首段与根键相同时跳过
            if (!rootKey.isNullOrBlank() && key == rootKey && i == 0) continue
            if (i == length - 1) return putValue(parent, key, value)

            parent = when (parent) {
                is Map<*, *> -> parent[key]
                is org.json.JSONObject -> parent.opt(key)
                is List<*> -> parent.getOrNull(key.toIntOrNull() ?: -1)
                is org.json.JSONArray -> parent.opt(key.toIntOrNull() ?: -1)
                else -> return false
            }
        }
        return false
    }

    /**
     * Null targets fail. HashMap and JSON objects accept any key, while lists and JSONArray need
     * an integer index already within bounds, so this replaces elements and never appends.
     */
    private fun putValue(target: Any?, key: String, value: Any?): Boolean {
        if (target == null) return false
        return when (target) {
            is HashMap<*, *> -> {
                @Suppress("UNCHECKED_CAST")
                (target as HashMap<String, Any?>)[key] = value
                true
            }
            is org.json.JSONObject -> { target.put(key, value); true }
            is com.alibaba.fastjson.JSONObject -> { target.put(key, value); true }
            is List<*> -> {
                val index = key.toIntOrNull() ?: return false
                if (index < 0 || index >= target.size) return false
                if (target is ArrayList<*>) {
                    @Suppress("UNCHECKED_CAST")
                    (target as ArrayList<Any?>)[index] = value
                    true
                } else if (target is com.alibaba.fastjson.JSONArray) {
                    target[index] = value; true
                } else if (target is MutableList<*>) {
                    @Suppress("UNCHECKED_CAST")
                    (target as MutableList<Any?>)[index] = value
                    true
                } else false
            }
            is org.json.JSONArray -> {
                val index = key.toIntOrNull() ?: return false
                if (index < 0 || index >= target.length()) false
                else { target.put(index, value); true }
            }
            else -> true
        }
    }

    /**
     * Blank or non-expression input gives CardValues.empty(). A LOCAL first segment passes only
     * the second segment to LocalMethodResolver, so LOCAL.timestamp passes "timestamp".
     */
    fun resolveExpression(input: String?): SafeMap {
        if (input.isNullOrBlank()) return CardValues.empty()
        if (!ExpressionUtils.isExpression(input)) return CardValues.empty()
        val path = if (input.contains("[")) ExpressionUtils.extractExpression(input.replace("[", ".").replace("]", "")).split(".") else ExpressionUtils.extractExpression(input).split(".")
        if (path.isEmpty()) return CardValues.empty()
        if (path[0] == "LOCAL") {
            val localKey = if (path.size > 1) path[1] else ""
            return LocalMethodResolver.resolve(localKey, resolver)
        }
        if (path.size == 1 && !currentKey.isNullOrBlank() && path[0] == currentKey) {
            return SafeMap(getIndex())
        }
        return resolveExpressionPath(path)
    }

    /**
     * A segment that misses sets current to null, and later segments keep it null. MC_TIMER is the
     * exception, since it restarts at timeValues, and so is size(), which counts current through
     * sizeOf, as in items.size().
     */
    private fun resolveExpressionPath(path: List<String>): SafeMap {
        var current: Any? = data
        for (i in path.indices) {
            val key = path[i]
            if (key.isBlank()) continue
            if (!rootKey.isNullOrBlank() && key == rootKey && i == 0) continue
            current = when {
                key == "MC_TIMER" -> timeValues
                key.endsWith(")") && key == "size()" -> LocalMethodResolver.sizeOf(current)
                current is Map<*, *> -> current[key]
                current is org.json.JSONObject -> current.opt(key)
                current is List<*> -> current.getOrNull(key.toIntOrNull() ?: -1)
                current is org.json.JSONArray -> current.opt(key.toIntOrNull() ?: -1)
                else -> null
            }
        }
        return SafeMap(current)
    }

    /**
     * Base value for a currentKey lookup; subclasses may override it.
     */
    open fun getIndex(): Int = -1

    /**
     * data must be a non-null HashMap, or the cast throws.
     */
    fun getDataMap(): HashMap<String, Any?> {
        @Suppress("UNCHECKED_CAST")
        return data as HashMap<String, Any?>
    }

    fun mergeData(newData: Map<String, Any?>) {
        getDataMap().putAll(newData)
    }

    /**
     * Empties the existing map in place so that holders of data see the change; passing that same
     * map in leaves it empty.
     */
    fun replaceData(newData: Map<String, Any?>) {
        val existing = getDataMap()
        existing.clear()
        existing.putAll(newData)
    }
}
