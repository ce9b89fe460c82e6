/*
 * Wraps one private SharedPreferences file, opened through the application context so a store
 * never holds a shorter-lived context.
 */
package com.cytavel.ads.util

import android.content.Context
import android.content.SharedPreferences

/** A small persistent key-value store (one SharedPreferences file a name). */
class CacheStorage private constructor(private val prefs: SharedPreferences) {

    fun get(key: String): String? = prefs.getString(key, null)

    /**
     * apply writes to disk in the background, and a null value removes the key, so a later get
     * gives null.
     */
    fun put(key: String, value: String?) {
        prefs.edit().putString(key, value).apply()
    }

    companion object {
        @JvmStatic
        fun open(context: Context, name: String) =
            CacheStorage(context.applicationContext.getSharedPreferences(name, Context.MODE_PRIVATE))
    }
}
