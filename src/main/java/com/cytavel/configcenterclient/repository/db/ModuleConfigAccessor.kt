/*
 * Reads one module's config values by key and converts the stored strings to numbers, booleans or
 * strings. Each getter first tries an in-memory cache of converted values, used only when the
 * cached value has the requested type and the manager reports ready. Otherwise it reads the
 * repository, caches the converted value or a non-null default, and returns it.
 */
package com.cytavel.configcenterclient.repository.db

import com.cytavel.configcenterclient.ConfigCenterManager
import com.cytavel.configcenterclient.DebugUtils
import com.cytavel.configcenterclient.Logger
import com.cytavel.configcenterclient.PreferenceReader
import java.util.concurrent.ConcurrentHashMap

internal class ModuleConfigAccessor(val moduleCode: String, private val configRepository: DbConfigRepository) : PreferenceReader {
    /**
     * Keyed by config code, with values of any type; a code read as a different type misses and is
     * overwritten. Null values cannot be stored here, so null defaults are never cached.
     */
    var cache = ConcurrentHashMap<String, Any>()
    override fun getNumber(code: String, defaultValue: Number?): Number? {
        if (cache[code]?.let { it is Number && ConfigCenterManager.isReady() } == true) {
            return cache[code] as Number?
        }
        DebugUtils.warnMainThreadKey("ModuleConfigAccessor.getNumber", code)
        val value = configRepository.getConfig(moduleCode, code)
        if (value == null) {
            defaultValue?.let { cache[code] = it }
            return defaultValue
        }
        return try {
            value.toDouble().also { cache[code] = it }
        } catch (e: Exception) {
            // When parsing fails, the default is returned without being cached, unless logging is
            // enabled, in which case the throw ends the call.
            throwTypeMismatch(value, "Number")
            defaultValue
        }
    }

    override fun getBoolean(code: String, defaultValue: Boolean?): Boolean? {
        if (cache[code]?.let { it is Boolean && ConfigCenterManager.isReady() } == true) {
            return cache[code] as Boolean?
        }
        DebugUtils.warnMainThreadKey("ModuleConfigAccessor.getBoolean", code)
        val value = configRepository.getConfig(moduleCode, code)
        if (value == null) {
            defaultValue?.let { cache[code] = it }
            return defaultValue
        }
        return try {
            // Kotlin's toBoolean gives true only for "true" in any case and never throws, so "yes"
            // or "1" yield false, and that false is cached.
            value.toBoolean().also { cache[code] = it }
        } catch (e: Exception) {
            throwTypeMismatch(value, "Boolean")
            defaultValue
        }
    }

    override fun getString(code: String, defaultValue: String?): String? {
        if (cache[code]?.let { it is String && ConfigCenterManager.isReady() } == true) {
            return cache[code] as String?
        }
        DebugUtils.warnMainThreadKey("ModuleConfigAccessor.getString", code)
        val value = configRepository.getConfig(moduleCode, code)
        if (value == null) {
            defaultValue?.let { cache[code] = it }
            return defaultValue
        }
        return try {
            value.toString().also { cache[code] = it }
        } catch (e: Exception) {
            throwTypeMismatch(value, "String")
            defaultValue
        }
    }

    override fun isEmpty(): Boolean {
        return ConfigCenterManager.requireInstance().isModuleUpdated(moduleCode)
    }

    override fun getMap(moduleKey: String): MutableMap<String, String> {
        // Uses the module key passed in rather than this accessor's moduleCode, and returns a
        // fresh mutable copy.
        return configRepository.getModuleConfigs(moduleKey).toMutableMap()
    }

    override fun contains(code: String): Boolean {
        DebugUtils.warnMainThreadKey("ModuleConfigAccessor.contains", code)
        // Goes straight to the repository without consulting or filling the cache.
        return configRepository.hasConfig(moduleCode, code)
    }

    private fun throwTypeMismatch(
            v: Any,
            type: String,
    ) {
        if (Logger.enabled) {
            // Throws only when logging is enabled; otherwise a mismatch is silent.
            throw ClassCastException("value of $v cannot be convert to $type")
        }
    }
}
