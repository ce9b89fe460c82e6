/*
 * Looks up localized strings and image references from a table keyed first by kind ("strings" or
 * "images"), then by locale tag, then by resource key. Each resolve call reads the current system
 * locale and reselects that kind's locale map only when the locale differs from the one last
 * cached for that kind. It then reads the key from the map it keeps. Locale selection prefers an
 * exact tag, then a tag with the same language prefix, then defaultLanguage.
 */
package com.cytavel.magiccube.v2.data

import com.cytavel.magiccube.util.CommonUtils
import com.cytavel.magiccube.v2.config.CubeManager

class LocalizedResources(private val defaultLanguage: String, private val resources: Map<String, Any>) : ResourceResolver {

    /**
     * 使用懒加载创建缓存Map
     */
    private val cache by lazy { HashMap<String, String>() }

    /** 当前语言对应的资源表 */
    private var strings: Map<String, Any>? = null
    private var images: Map<String, Any>? = null

    // 选择合适的语言/方言列表。
    // 逻辑：
    // 1、通过系统方法获取地方
    // 2、如果符合地方就返回对应地方列表，否则进行切割然后循环比对选中一个相近的
    // 3、如果找不到相近的，选用默认的
    private fun selectLocaleMap(key: String): Map<String, Any>? {
        val resLanguages = resources[key] as? Map<String, Any>

        // 目标结果
        if (resLanguages.isNullOrEmpty()) {
            return null
        }

        // 本机语言
        val sysLocale = CommonUtils.getLocaleString(CubeManager.starter.context)

        // 找到了完整的带有语言+方言的
        val result = resLanguages[sysLocale] as? Map<String, Any>
        if (!result.isNullOrEmpty()) {
            return result
        }

        // Example: a system locale of zh-CN yields zh, so a resource entry tagged zh-TW counts as
        // similar.
        val sysLan = sysLocale.split("-")[0]
        // 默认语言，作为兜底
        var defaultResult: Map<String, Any>? = null
        //找到了相近的语言
        var similarResult: Map<String, Any>? = null
        // The loop stops at the first entry whose language prefix matches, so which similar locale
        // wins depends on the map's iteration order. defaultResult is recorded only if its entry
        // is visited before that break.
        for (entry in resLanguages.entries) {
            if (entry.key == defaultLanguage) {
                defaultResult = entry.value as? Map<String, Any>
            }
            val matched = if (entry.key.split("-")[0] == sysLan) {
                entry.value as? Map<String, Any>
            } else null
            if (matched != null) {
                similarResult = matched
                break
            }
        }

        return if (similarResult.isNullOrEmpty()) defaultResult else similarResult
    }

    override fun resolveString(key: String): String? {
        val newLocale = CommonUtils.getLocaleString(CubeManager.starter.context)

        val cache = cache
        val oldLocale = cache["strings"]
        // The locale is stored even when selection returns null, so a missing kind is not looked
        // up again until the system locale changes.
        if (oldLocale.isNullOrEmpty() || oldLocale != newLocale) {
            strings = selectLocaleMap("strings")
        }
        cache["strings"] = newLocale

        return strings?.get(key) as? String
    }

    override fun resolveImage(key: String): String? {
        val newLocale = CommonUtils.getLocaleString(CubeManager.starter.context)

        // Shares the cache with resolveString but under its own entry, so strings and images
        // refresh independently.
        val cache = cache
        val oldLocale = cache["images"]
        if (oldLocale.isNullOrEmpty() || oldLocale != newLocale) {
            images = selectLocaleMap("images")
        }
        cache["images"] = newLocale

        return images?.get(key) as? String
    }
}
