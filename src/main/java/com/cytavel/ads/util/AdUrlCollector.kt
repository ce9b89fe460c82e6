/*
 * Gathers the image URLs of first-party ads and turns a URL into a cache key by one of two
 * schemes. collectUrls merges the result of extractUrls for each ad into one ordered set with no
 * duplicates. getUrlKey picks either the SHA-256 hex from HashUtils or the absolute hashCode.
 */
package com.cytavel.ads.util

import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.trigger.SplashTriggerUtils

object AdUrlCollector {
    fun getUrlKey(url: String, isNewWay: Boolean): String {
        // 返回url对应的key
        return if (isNewWay) digestKey(url) else hashKey(url)
    }

    private fun hashKey(url: String): String {
        // 旧算法：hashCode的绝对值
        return Math.abs(url.hashCode()).toString()
    }

    private fun digestKey(url: String): String {
        // 新算法：SHA-256摘要
        return HashUtils.getKeyHash(url)
    }

    /**
     * 收集所有广告的资源图片url
     */
    fun collectUrls(eventActionList: List<HBAdCreativeBean>?): Set<String>? {
        // A null or empty list gives null, not an empty set, so callers must handle both.
        if (eventActionList.isNullOrEmpty()) {
            return null
        }

        // LinkedHashSet keeps the order in which URLs are first seen and drops a URL shared by
        // several ads.
        val urlList = LinkedHashSet<String>()
        eventActionList.forEach { ad ->
            extractUrls(ad)?.takeIf { it.isNotEmpty() }?.let { set ->
                urlList.addAll(set)
            }
        }
        return urlList
    }

    /**
     * 收集单个广告的资源图片url，第三方广告返回null
     */
    fun extractUrls(ad: HBAdCreativeBean?): Set<String>? {
        if (ad == null) {
            return null
        }

        // Third-party ads give null, so collectUrls adds nothing for them.
        if (ad.withThirdPartner()) {
            return null
        }

        val set = LinkedHashSet<String>()

        // 1. 收集素材url
        val mediaUrl = SplashTriggerUtils.getMediaUrl(ad)
        if (!mediaUrl.isNullOrBlank()) {
            set.add(mediaUrl)
        }

        // 2. 收集开屏按钮图片 (openScreenConfig.buttonImageUrl)
        val buttonImageUrl = ad.ext?.openScreenConfig?.buttonImageUrl
        if (!buttonImageUrl.isNullOrBlank()) {
            set.add(buttonImageUrl)
        }

        // The set may be empty when both URLs are blank, and collectUrls then skips it.
        return set
    }

}
