/*
 * Tracks the last value applied for each named style property so widgets can skip pushing
 * unchanged values to their views. update stores the new value, first unwrapping a SafeMap to its
 * inner value. It then reports the old and new values with a changed flag in a PropertyChange,
 * which also offers typed conversions of the new value.
 */
package com.cytavel.magiccube.parser.widget

import com.cytavel.magiccube.v2.data.SafeMap

class StyleProperties {
    private val values: HashMap<String, Any?> = HashMap()
    /**
     * One PropertyChange is reused for every update call, so a caller must read isChanged and any
     * converted value before calling update again, because the next call overwrites them.
     */
    private val result = PropertyChange("", false, null, null)

    fun update(name: String, value: Any?): PropertyChange {
        var vv = value
        if (vv is SafeMap) {
            vv = vv.value
        }
        var old = values.put(name, vv)
        if (old is SafeMap) {
            old = old.value
        }
        result.name = name
        result.oldValue = old
        result.newValue = vv
        // Change is decided by equals on the stored values: updating "w" with 5 first reports a
        // change (null to 5), a second 5 reports none, and null after null reports none; an Int 1
        // followed by a Float 1.0 counts as a change.
        if (old == null && vv == null) {
            result.isChanged = false
            return result
        }
        result.isChanged = old != vv
        return result
    }

    class PropertyChange(
        var name: String, // 字段名
        var isChanged: Boolean, // 字段是否已经变更

        var oldValue: Any?, // 变更前的值
        var newValue: Any?,
    ) {
        /**
         * Every conversion reads only newValue: numbers convert directly, so 2.7 gives int 2,
         * while other values are turned into text and parsed, giving null when parsing fails, as
         * with "abc".
         */
        val string: String?
            get() = newValue.asText()
        val long: Long?
            get() = newValue.asLong()
        val int: Int?
            get() = newValue.asInt()
        val float: Float?
            get() = newValue.asFloat()
        val double: Double?
            get() = newValue.asDouble()
        val boolean: Boolean?
            get() = newValue.asBoolean()

        private fun Any?.asText(): String? {
            return if (this == null) {
                null
            } else if (this is String) {
                this
            } else {
                this.toString()
            }
        }

        private fun Any?.asNumber(): Number? {
            return if (this is Number) this else null
        }

        private fun Any?.asLong(): Long? {
            return safeCall {
                if (this is Number) {
                    this.asNumber()?.toLong()
                } else {
                    this.asText()?.toLongOrNull()
                }
            }
        }

        private fun Any?.asInt(): Int? {
            return safeCall {
                if (this is Number) {
                    this.asNumber()?.toInt()
                } else {
                    this.asText()?.toIntOrNull()
                }
            }

        }

        private fun Any?.asFloat(): Float? {
            return safeCall {
                if (this is Number) {
                    this.asNumber()?.toFloat()
                } else {
                    this.asText()?.toFloatOrNull()
                }
            }
        }

        private fun Any?.asDouble(): Double? {
            return safeCall {
                if (this is Number) {
                    this.asNumber()?.toDouble()
                } else {
                    this.asText()?.toDoubleOrNull()
                }
            }
        }

        /**
         * Values that are not Boolean go through String.toBoolean, so only text equal to "true",
         * ignoring case, gives true and any other non-null text gives false.
         */
        private fun Any?.asBoolean(): Boolean? {
            return safeCall {
                if (this is Boolean) {
                    this
                } else {
                    this.asText()?.toBoolean()
                }
            }
        }

        /**
         * Any exception thrown during a conversion is printed and turned into null instead of
         * being passed on.
         */
        private fun <T> safeCall(block: () -> T?): T? {
            return try {
                block()
            } catch (t: Throwable) {
                t.printStackTrace()
                null
            }
        }

    }

    companion object {
        const val WIDTH = "width"
        const val HEIGHT = "height"

        const val TRANSLATE = "translate"
        const val TRANSLATE_X = "translateX"
        const val TRANSLATE_Y = "translateY"
        const val ROTATE = "rotate"
        const val ROTATE_X = "rotateX"
        const val ROTATE_Y = "rotateY"
        const val SCALE = "scale"
        const val SCALE_X = "scaleX"
        const val SCALE_Y = "scaleY"
        const val SKEW = "skew"
        const val SKEW_X = "skewX"
        const val SKEW_Y = "skewY"
        const val OPACITY = "opacity"
        const val Z_INDEX = "zIndex"
        const val BACKGROUND = "background"
    }
}
