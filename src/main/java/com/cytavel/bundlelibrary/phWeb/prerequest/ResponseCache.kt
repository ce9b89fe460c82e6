/*
 * Holds pre-request responses in memory, one per exact (url, body) pair, where a later put
 * overwrites an earlier one.
 */
package com.cytavel.bundlelibrary.phWeb.prerequest

import org.json.JSONObject

// Pre-request responses keyed by (url, body)
object ResponseCache {
    var cache: HashMap<Pair<String, String>, JSONObject> = HashMap()

    fun put(key: Pair<String, String>, value: JSONObject) {
        cache[key] = value
    }
}
