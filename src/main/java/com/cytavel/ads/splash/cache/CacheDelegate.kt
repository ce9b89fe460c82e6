/*
 * Maps delegated properties onto one SharedPreferences file. getValue and setValue forward to
 * SdkStarter, which chooses the typed getter or putter from the runtime type of the default or of
 * the value. The file handle lives only in SdkStarter, so all delegates share it.
 */
package com.cytavel.ads.splash.cache

import android.content.Context
import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A value of the ads SDK's persistent cache (ad sources by impid, splash flags and counters), read and
 * written through a delegated property: `var cache by CacheDelegate(key, default)`. The store is the
 * SharedPreferences file "hb_ads_cache", opened by [SdkStarter.start] (from AdsManager.init); before
 * that every read gives the default and writes are dropped.
 */
class CacheDelegate<T>(private val key: String, private val default: T) : ReadWriteProperty<Any?, T> {

    override fun getValue(thisRef: Any?, property: KProperty<*>): T = SdkStarter.read(key, default)

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = SdkStarter.write(key, value)

    object SdkStarter {
        private const val FILE = "hb_ads_cache"
        // Null until start runs; read and write check it on every call.
        private var prefs: SharedPreferences? = null

        fun start(context: Context) {
            // Uses the application context, so a passed Activity is not held.
            prefs = context.applicationContext.getSharedPreferences(FILE, Context.MODE_PRIVATE)
        }

        /** Drops the cached ad source of [impId]. */
        fun removeSourceByImp(impId: String) {
            // The impid is itself the preference key. Before start this does nothing.
            prefs?.edit()?.remove(impId)?.apply()
        }

        @Suppress("UNCHECKED_CAST")
        internal fun <T> read(key: String, default: T): T {
            val p = prefs ?: return default
            // An absent key returns the default directly, which also keeps a null default away
            // from the typed getters.
            if (!p.contains(key)) return default
            // The branch follows the default's runtime type, so a stored value of another type
            // makes SharedPreferences throw ClassCastException. A null default returns whatever
            // object is stored.
            return when (default) {
                null -> p.all[key]
                is String -> p.getString(key, default)
                is Boolean -> p.getBoolean(key, default)
                is Int -> p.getInt(key, default)
                is Long -> p.getLong(key, default)
                is Float -> p.getFloat(key, default)
                else -> throw IllegalArgumentException("unsupported cache type for $key")
            } as T
        }

        internal fun <T> write(key: String, value: T) {
            val editor = prefs?.edit() ?: return
            when (value) {
                // Writing null deletes the key, so a later read returns the default again.
                null -> editor.remove(key)
                is String -> editor.putString(key, value)
                is Boolean -> editor.putBoolean(key, value)
                is Int -> editor.putInt(key, value)
                is Long -> editor.putLong(key, value)
                is Float -> editor.putFloat(key, value)
                else -> throw IllegalArgumentException("unsupported cache type for $key")
            }
            // apply() updates memory at once and writes the file in the background, so a read
            // right after this sees the new value.
            editor.apply()
        }
    }

    companion object {
        val sdkStarter get() = SdkStarter
    }
}
