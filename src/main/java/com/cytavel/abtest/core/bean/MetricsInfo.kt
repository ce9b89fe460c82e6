/*
 * Collects metric values in a map keyed by each MetricsKeys string, so putting the same key twice
 * keeps only the last value.
 */
package com.cytavel.abtest.core.bean

class MetricsInfo {
    private val infos: MutableMap<String, String> = mutableMapOf()

    fun put(key: MetricsKeys, value: String) {
        infos[key.key] = value
    }

    internal fun get(): Map<String, String> {
        return infos
    }
}
