/*
 * Wraps an untyped value and exposes typed views of it. Numeric and boolean getters convert a
 * Number or Boolean directly and otherwise parse the value's toString. Collection getters only
 * cast, giving null or a new empty collection when the type does not match. Any exception raised
 * during a conversion is printed and turned into null.
 */
package com.cytavel.magiccube.v2.data

/**
 * 动态数据包装类
 */
class SafeMap(val value: Any?) {

    /**
     * 获取String类型
     */
    val string: String?
        get() = value?.toString()

    /**
     * Null for anything that is not a Number, including numeric strings.
     */
    private val number: Number?
        get() = value as? Number

    /**
     * 获取Long类型
     */
    val long: Long?
        get() = safeInvoke {
            // A Number is narrowed directly (3.9 gives 3 through int). A string such as "3.9"
            // fails toIntOrNull and gives null instead.
            if (value is Number) {
                number?.toLong()
            } else {
                string?.toLongOrNull()
            }
        }

    /**
     * 获取Int类型
     */
    val int: Int?
        get() = safeInvoke {
            if (value is Number) {
                number?.toInt()
            } else {
                string?.toIntOrNull()
            }
        }

    /**
     * 获取Float类型
     */
    val float: Float?
        get() = safeInvoke {
            if (value is Number) {
                number?.toFloat()
            } else {
                string?.toFloatOrNull()
            }
        }

    /**
     * 获取Double类型
     */
    val double: Double?
        get() = safeInvoke {
            if (value is Number) {
                number?.toDouble()
            } else {
                string?.toDoubleOrNull()
            }
        }

    /**
     * 获取Boolean类型
     */
    val boolean: Boolean?
        get() = safeInvoke {
            if (value is Boolean) {
                value
            } else {
                // toBoolean is true only for "true" ignoring case; any other text, such as "1",
                // gives false rather than null.
                string?.toBoolean()
            }
        }

    /**
     * 执行代码块，出现异常时打印并返回null
     */
    private fun <T> safeInvoke(block: () -> T?): T? {
        return try {
            block.invoke()
        } catch (t: Throwable) {
            t.printStackTrace()
            null
        }
    }

    val map: Map<*, *>?
        get() = value as? Map<*, *>

    val list: List<*>?
        get() = value as? List<*>

    /**
     * Only matches HashMap instances; other Map types give null here even though map returns them.
     */
    val hashMap: HashMap<*, *>?
        get() = value as? HashMap<*, *>

    val mapOrNull: MutableMap<*, *>?
        get() = value as? MutableMap<*, *>

    /**
     * A new empty map is built on each call when the value is not a Map.
     */
    val mapOrEmpty: Map<*, *>
        get() = value as? Map<*, *> ?: HashMap<Any, Any>()

    val listOrEmpty: List<*>
        get() = value as? List<*> ?: ArrayList<Any>()

    override fun toString(): String {
        return "<SafeMap:$value>"
    }
}
