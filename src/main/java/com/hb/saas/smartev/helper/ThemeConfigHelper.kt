/*
 * Keeps one theme JSON string in three layers: an in-memory map under a single key, a
 * ThemeConfigDatabase store, and a theme_config.json asset that seeds the store. Reads try the
 * cache first, then the database, then initConfig, which copies the asset into the database; a
 * failure along the way leaves "{}" in the cache and returns it. Only strings that parse as a
 * JSONObject are put in the cache or taken from the database. updateConfig writes the database
 * before the cache, and fills the cache only when the save reports success.
 */
package com.hb.saas.smartev.helper

import android.content.Context
import android.util.Log
import com.hb.saas.smartev.helper.database.ThemeConfigDatabase
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

object ThemeConfigHelper {
    private const val TAG = "ThemeConfigHelper"
    private const val CONFIG_FILE_NAME = "theme_config.json"
    private const val THEME_KEY = "theme"
    private const val EMPTY_JSON_CONFIG = "{}"

    /**
     * Volatile plus the synchronized re-check in getCachedStore is double-checked locking, so
     * concurrent first callers do not each call getInstance.
     */
    @Volatile
    private var cachedStore: ThemeConfigDatabase? = null

    /**
     * Holds at most one entry, under THEME_KEY; ConcurrentHashMap lets the background update and
     * caller threads read and write it without locking.
     */
    private val cache = ConcurrentHashMap<String, String>()
    /**
     * SupervisorJob keeps one failed launch from cancelling later ones; nothing in this object
     * cancels the scope.
     */
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())

    private fun getCachedStore(context: Context): ThemeConfigDatabase {
        return cachedStore ?: synchronized(this) {
            cachedStore ?: ThemeConfigDatabase.getInstance(context).also { cachedStore = it }
        }
    }

    private fun readConfigFromAssets(context: Context): String {
        return try {
            // Any failure, such as a missing asset, yields "{}" instead of throwing.
            context.assets.open(CONFIG_FILE_NAME).bufferedReader().use { it.readText() }
        } catch (e: Exception) {
            Log.w(TAG, "Load from assets failed: ${e.message}")
            EMPTY_JSON_CONFIG
        }
    }

    private fun isValidJson(json: String): Boolean {
        // Only a JSON object passes: "[]" or "1" makes JSONObject throw and returns false, and
        // blank strings fail before parsing.
        if (json.isBlank()) return false
        return try {
            JSONObject(json)
            true
        } catch (e: Exception) {
            false
        }
    }

    private fun cacheConfig(json: String) {
        if (isValidJson(json)) {
            cache[THEME_KEY] = json
        }
    }

    private fun getCachedConfig(): String? {
        val cached = cache[THEME_KEY]
        // The value is validated again on every read, so an entry that does not parse comes back
        // as null.
        return if (cached != null && isValidJson(cached)) cached else null
    }

    fun initConfig(context: Context, force: Boolean = false) {
        try {
            // 1. 如果已有有效缓存且不是强制刷新，直接返回
            if (!force && getCachedConfig() != null) {
                Log.d(TAG, "Config already cached, init skipped")
                return
            }

            // Reached only when force is set or the cache holds no valid entry.
            val store = getCachedStore(context)
            val dbConfig = store.loadConfig()

            // 2. 数据库有有效数据且非强制模式，直接用
            if (!force && dbConfig != null && isValidJson(dbConfig.configJson)) {
                cacheConfig(dbConfig.configJson)
                Log.d(TAG, "Config loaded from database")
                return
            }

            // 3. 需要重新加载（首次或强制刷新）：从assets读取新数据覆盖数据库
            val newConfig = readConfigFromAssets(context).takeIf { isValidJson(it) } ?: EMPTY_JSON_CONFIG
            // The Boolean from saveConfig is not checked here, so the cache is updated whatever
            // the save reports.
            store.saveConfig(newConfig) // 覆盖旧数据
            cacheConfig(newConfig)

            Log.i(TAG, "Config initialized: ${newConfig.length} chars")

        } catch (e: Exception) {
            Log.e(TAG, "Init failed, using default", e)
            // Leaving "{}" cached means later getConfig and non-forced initConfig calls use it
            // without touching the database, until clearCache or a forced init.
            cacheConfig(EMPTY_JSON_CONFIG)
        }
    }


    fun getConfig(context: Context): String {
        // 1. 优先返回缓存
        getCachedConfig()?.let { return it }

        // 2. 缓存未命中，直接读取数据库
        try {
            val store = getCachedStore(context)
            val dbConfig = store.loadConfig()

            if (dbConfig != null && isValidJson(dbConfig.configJson)) {
                cacheConfig(dbConfig.configJson)
                Log.d(TAG, "Config loaded from DB")
                return dbConfig.configJson
            }

            // 3. 数据库仍无数据，触发应急初始化
            Log.w(TAG, "No config found, emergency init")
            // With force false and the database found empty just above, this normally falls
            // through to the asset path and seeds the database.
            initConfig(context, false)
            getCachedConfig()?.let { return it }

        } catch (e: Exception) {
            Log.e(TAG, "Get config error", e)
        }

        // 4. 全部失败，返回默认
        Log.w(TAG, "Using default config")
        // Caching "{}" means the next getConfig returns it straight from memory.
        cacheConfig(EMPTY_JSON_CONFIG)
        return EMPTY_JSON_CONFIG
    }

    /**
     * 同步更新配置：存数据库 + 更新缓存
     * @param context 用于获取数据库实例
     * @param configJson 新的JSON配置字符串
     * @return Boolean 是否更新成功
     */
    fun updateConfig(context: Context, configJson: String): Boolean {
        // Rejected input reaches neither the database nor the cache.
        if (!isValidJson(configJson)) {
            Log.e(TAG, "Invalid JSON for update")
            return false
        }

        return try {
            val store = getCachedStore(context)
            // Database first, cache second, so the cache never takes a value the store reported as
            // not saved.
            val saved = store.saveConfig(configJson)
            if (saved) {
                cacheConfig(configJson)
                Log.i(TAG, "Config updated")
                true
            } else {
                Log.e(TAG, "DB save failed")
                false
            }
        } catch (e: Exception) {
            Log.e(TAG, "Update error", e)
            false
        }
    }

    /**
     * 异步更新：在后台协程中存储，回调返回主线程
     */
    fun updateConfigAsync(context: Context, configJson: String, callback: (Boolean) -> Unit) {
        scope.launch {
            val result = updateConfig(context, configJson)
            // updateConfig already turns exceptions into false, so the callback receives a Boolean
            // in every case.
            withContext(Dispatchers.Main) { callback(result) }
        }
    }

    /**
     * 仅清除内存缓存，不影响数据库
     */
    fun clearCache() {
        // The next getConfig then goes back to the database.
        cache.clear()
        Log.d(TAG, "Cache cleared")
    }

}
