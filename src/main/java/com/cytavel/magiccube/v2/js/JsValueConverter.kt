/*
 * Converts values between Kotlin maps and lists and QuickJS objects in both directions. Outbound,
 * toJsValue, toJsObject, toJsArray and putJsValue recurse through nesting. They keep Int, String,
 * Boolean and Double as is, widen other numbers to Double, and turn null or unsupported types into
 * JS null. Inbound, toHashMap and toArrayList call each other for nested values, dropping
 * undefined entries and functions. setValueAtPath walks a dotted or bracketed key path and hands
 * the final write to setNestedValue, which writes only into objects through putJsValue.
 */
package com.cytavel.magiccube.v2.js

import com.quickjs.JSArray
import com.quickjs.JSFunction
import com.quickjs.JSObject
import com.quickjs.JSValue
import com.quickjs.JSContext

object JsValueConverter {

    // 将Java值转换为可放入JS中的值
    fun toJsValue(value: Any?, context: JSContext): Any? = when (value) {
        // Unsupported types are not rejected: they become JS null just like a Kotlin null, while a
        // Long 5 arrives as the Double 5.0.
        null -> JSObject.NULL()
        is Int, is String, is Boolean, is Double -> value
        is Number -> value.toDouble()
        is Map<*, *> -> toJsObject(value as? Map<String, Any?>, context)
        is List<*> -> toJsArray(value as List<Any?>, context)
        else -> JSObject.NULL()
    }

    fun toHashMap(jsObject: JSObject): java.util.HashMap<String, Any?>? {
        // Undefined or JS null input yields null rather than an empty map, as does a missing key
        // list.
        if (jsObject.isUndefined || jsObject == JSObject.NULL()) return null
        val keys = jsObject.getKeys() ?: return null
        val hashMap = java.util.HashMap<String, Any?>()

        keys.forEach {
            val value = jsObject.get(it)
            // 跳过undefined和函数
            if ((value is JSValue && value.isUndefined) || value is JSFunction) return@forEach
            // Nested arrays and objects recurse, so the result holds only maps, lists, numbers,
            // booleans, strings and nulls; any other value is dropped without error.
            when (value) {
                // null为JavaScript中的Null
                // JSValue.NULL 是JS引擎中的一个特殊对象
                null, JSValue.NULL() -> hashMap[it] = null
                is JSArray -> hashMap[it] = toArrayList(value)
                is JSObject -> hashMap[it] = toHashMap(value)
                is Number, is Boolean, is String -> hashMap[it] = value
                else -> {}
            };
        }
        return hashMap
    }

    fun toArrayList(jsArray: JSArray): ArrayList<Any?>? {
        if (jsArray.isUndefined || jsArray == JSObject.NULL()) return null
        val length = jsArray.length()
        val arrayList = arrayListOf<Any?>()
        (0 until length).toList().forEach {
            // Skipped elements shrink the list instead of leaving gaps, so a JS array [1,
            // undefined, 2] becomes [1, 2] and later indices shift.
            val value = jsArray.get(it)
            // 跳过undefined和函数
            if ((value is JSValue && value.isUndefined) || value is JSFunction) return@forEach
            when (value) {
                // null为JavaScript中的Null
                // JSValue.NULL 是JS引擎中的一个特殊对象
                null, JSValue.NULL() -> arrayList.add(null)
                is JSArray -> arrayList.add(toArrayList(value))
                is JSObject -> arrayList.add(toHashMap(value))
                is Number, is Boolean, is String -> arrayList.add(value)
                else -> {}
            };
        }
        return arrayList
    }

    fun toJsObject(map: Map<String, Any?>?, context: JSContext): JSObject {
        // A null map still produces an empty object, never null.
        if (map == null) return JSObject(context)
        val combination = JSObject(context)
        for ((key, value) in map) {
            putJsValue(combination, key, value)
        }
        return combination
    }

    fun toJsArray(list: List<Any?>, context: JSContext): JSArray {
        // Unlike toArrayList, nulls and unsupported values are kept as JS null, so element
        // positions match the source list.
        val array = JSArray(context)
        list.forEach { value ->
            when (value) {
                is Int -> array.push(value)
                is String -> array.push(value)
                is Boolean -> array.push(value)
                is Double -> array.push(value)
                is Number -> array.push(value.toDouble())
                is Map<*, *> -> array.push(toJsObject(value as? Map<String, Any?>, context))
                is List<*> -> array.push(toJsArray(value as List<Any?>, context))
                else -> array.push(JSObject.NULL()) // 处理 null 和其他不支持的类型
            }
        }
        return array
    }

    /**
     * 根据路径，设置jsObject中变量的值
     *
     * @param jsObj 要设置值的js对象
     * @param keyPath js指定变量的路径
     * @param value 要设置的值
     */
    fun setValueAtPath(jsObj: JSValue, keyPath: String, value: Any): Boolean {
        // 检查 jsObj 是否有效且上下文未关闭
        if (jsObj.getContext().isReleased() || jsObj.isUndefined) {
            return false
        }
        // Brackets fold into dots before splitting, so "items[2].name" becomes the keys items, 2
        // and name; empty pieces from leading or doubled dots are skipped.
        val path = keyPath.replace("[", ".").replace("]", "").split(".")
        val lastIndex = path.size - 1
        var current: Any? = jsObj
        // 遍历路径
        path.forEachIndexed { index, key ->
            if (key.isBlank()) return@forEachIndexed
            // 检查当前对象是否有效
            current ?: return false
            // Only the last key writes; each earlier key descends one level, and a missing level
            // ends the walk with false rather than creating it.
            if (index == lastIndex) {
                // 到达路径的最后一个元素，设置值
                return setNestedValue(current, key, value)
            }
            // 进入下一个嵌套对象
            current = when (current) {
                is JSArray -> {
                    // A non-numeric or negative index becomes null, which makes the next key
                    // return false.
                    val intKey = (key.toIntOrNull() ?: -1).takeIf { it >= 0 && it <= (current as JSArray).length() }
                    // 检查索引是否有效
                    intKey?.let { (current as JSArray).get(it) }
                }
                is JSFunction, is JSContext -> return false
                is JSObject -> {
                    val jsObject = current as JSObject
                    if (!jsObject.isUndefined) jsObject.get(key) else null
                }
                else -> return false // 不支持其他类型
            }
        }
        // Reached when the final key is blank, for example with "a." or an empty path, so nothing
        // is written.
        return false // 路径无效或发生错误
    }

    private fun setNestedValue(current: Any?, key: String, value: Any?): Boolean {
        return when (current) {
            null -> false // 对象无效
            is JSArray -> {
                // 如果当前对象是 JSArray，检查键是否为有效的非负整数
                val intKey = key.toIntOrNull()?.takeIf { it >= 0 && it >= current.length() }
                // Arrays are never written here, so a path ending in an array index returns false.
                false // 数组不支持直接设置值
            }

            is JSFunction, is JSContext -> false

            is JSObject -> {
                // 如果是 JSObject，直接设置键值对
                putJsValue(current, key, value)
                true
            }
            else -> false // 不支持其他类型的赋值
        }
    }

    private fun putJsValue(jsObject: JSObject, key: String, value: Any?) {
        when (value) {
            is Int -> jsObject.set(key, value)
            is String -> jsObject.set(key, value)
            is Boolean -> jsObject.set(key, value)
            is Double -> jsObject.set(key, value)
            is Number -> jsObject.set(key, value.toDouble())
            is Map<*, *> -> {
                // Nested maps and lists are built in the target object's own context.
                val context = jsObject.getContext()
                jsObject.set(key, toJsObject(value as Map<String, Any?>, context))
            }

            is List<*> -> {
                val context = jsObject.getContext()
                jsObject.set(key, toJsArray(value as List<Any?>, context))
            }

            else -> jsObject.set(key, JSObject.NULL())
        }
    }
}
