/*
 * Supplies values for LOCAL expressions. Fixed names read app, device, location, user and clock
 * data, and getResString(...) or getResImage(...) calls go to a ResourceResolver. sizeOf and
 * isEmptyValue treat Kotlin collections, org.json and fastjson containers, and strings alike.
 */
package com.cytavel.magiccube.v2.data

import android.os.Build
import com.cytavel.magiccube.util.AppVersionReader
import com.cytavel.magiccube.util.DeviceInfo
import com.cytavel.networking.http.core.ServiceFactory
import com.cytavel.magiccube.AppContextHolder
import com.cytavel.magiccube.v2.config.CardValues
import com.cytavel.magiccube.v2.config.CubeManager
import com.cytavel.magiccube.v2.log.debug
import java.util.Locale

object LocalMethodResolver {

    fun resolve(method: String, resolver: ResourceResolver?): SafeMap {
        // Any source here may yield null; for env, runCatching also turns a failure reading envTag
        // into null.
        val value: Any? = when (method) {
            "timestamp"  -> System.currentTimeMillis()
            "env"        -> runCatching { ServiceFactory.envTag }.getOrNull()?.lowercase(Locale.getDefault())
            "version"    -> AppContextHolder.getContext()?.let { AppVersionReader.getVersionName(it) }
            "adCode"     -> CubeManager.starter.locationManager?.address
            "userToken"  -> CubeManager.starter.userManager?.getUserId()
            "deviceModel"-> Build.MODEL
            "cityCode"   -> CubeManager.starter.locationManager?.cityName
            "platform"   -> "Android"
            "systemCode" -> CubeManager.getSystemCode()
            "osv"        -> DeviceInfo.getOsVersion()
            else         -> null
        }
        debug("LocalMethodBridge >> Local.$method == $value")
        // A known name whose source gives null still falls through to the resolver, which returns
        // empty unless the name ends in ")"; with no resolver the result is CardValues.empty().
        return when {
            value != null -> SafeMap(value)
            resolver != null -> resolveResource(method, resolver)
            else -> CardValues.empty()
        }
    }

    private fun resolveResource(method: String, resolver: ResourceResolver): SafeMap {
        // Only call-shaped names such as getResString(title) reach the resolver.
        if (!method.endsWith(")")) return CardValues.empty()
        return when {
            method.startsWith("getResString(") ->
                SafeMap(resolver.resolveString(extractArgument(method)))
            method.startsWith("getResImage(") ->
                SafeMap(resolver.resolveImage(extractArgument(method)))
            else -> CardValues.empty()
        }
    }

    /**
     * Takes the text between the first "(" and the last ")", trimmed, so "getResString( title )"
     * gives "title"; any quotes are kept.
     */
    private fun extractArgument(method: String): String =
        method.substring(method.indexOf("(") + 1, method.lastIndexOf(")")).trim()

    // ═══════════════════════════════════════════════════
    // 数据大小与空检查（统一处理 Map/List + JSONObject/JSONArray + String）
    // ═══════════════════════════════════════════════════

    fun sizeOf(obj: Any?): Int = when (obj) {
        is List<*> -> obj.size
        is Map<*, *> -> obj.size
        is org.json.JSONObject -> obj.length()
        is org.json.JSONArray -> obj.length()
        is com.alibaba.fastjson.JSONObject -> obj.size
        is com.alibaba.fastjson.JSONArray -> obj.size
        is String -> obj.length
        else -> 0
    }

    /**
     * Null and empty collections count as empty, and JSON containers and strings are checked by
     * size; any other value, such as a number, is never empty.
     */
    fun isEmptyValue(value: Any?): Boolean = when {
        value == null -> true
        value is List<*> -> value.isEmpty()
        value is Map<*, *> -> value.isEmpty()
        else -> !hasContent(value)
    }

    private fun hasContent(obj: Any?): Boolean = when (obj) {
        is org.json.JSONObject -> obj.length() > 0
        is org.json.JSONArray -> obj.length() > 0
        is com.alibaba.fastjson.JSONObject -> obj.size > 0
        is com.alibaba.fastjson.JSONArray -> obj.size > 0
        is String -> obj.isNotEmpty()
        else -> true
    }
}
