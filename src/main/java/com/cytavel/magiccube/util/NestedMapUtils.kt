/*
 * Writes a value into a tree of nested maps at a dot-separated key path, creating intermediate
 * maps as it walks down.
 */
package com.cytavel.magiccube.util

object NestedMapUtils {
    @Suppress("UNCHECKED_CAST")
    fun setNested(
        orgMap: MutableMap<String, Any?>,
        keyPath: String,
        value: Any?
    ) {
        val keys = keyPath.split(".")

        if (keys.isEmpty()) return

        var current: MutableMap<String, Any?> = orgMap

        keys.forEachIndexed { index, key ->
            if (index == keys.lastIndex) {
                val oldValue = current[key]
                // When both the old and the new value are maps, the new entries are merged
                // shallowly into the existing map instead of replacing it.
                if (oldValue is MutableMap<*, *> && value is Map<*, *>) {
                    (oldValue as MutableMap<String, Any?>).putAll(value as Map<String, Any?>)
                } else {
                    current[key] = value
                }
            } else {
                // A missing or non-map intermediate is replaced by a new HashMap. For example,
                // "a.b" set to 1 on an empty map gives {a={b=1}}.
                current = if (current[key] !is MutableMap<*, *>) {
                    val newMap = hashMapOf<String, Any?>()
                    current[key] = newMap
                    newMap
                } else {
                    current[key] as MutableMap<String, Any?>
                }
            }
        }
    }
}
