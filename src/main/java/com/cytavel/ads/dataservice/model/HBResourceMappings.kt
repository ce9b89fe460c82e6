/*
 * Maps creative ids to per-creative config maps and reads third-party app and ad unit ids out of
 * them; missing, blank or non-map entries give null.
 */
package com.cytavel.ads.dataservice.model

/**
 * <p>
 * 图片资源文件的具体映射。 Key :creativeId
 * </p>
 */
open class HBResourceMappings : HashMap<String, Any?>() {
    /**
     * creativeId可以认为是下载资源的唯一key
     */
    private fun getConfigMapWithCreativeId(creativeId: String?): Map<String, String>? {
        if (creativeId.isNullOrBlank()) return null
        val value = get(creativeId)
        // The cast is unchecked, so the map values are not verified to be strings here.
        return if (value is Map<*, *>) {
            (value as Map<String, String>)
        } else{
            null
        }
    }
    /**
     *  第三方appId
     **/
    fun getAppIdWithCreativeId(creativeId: String?) : String? {
        return getConfigMapWithCreativeId(creativeId)?.get("thirdPartnerAppId")
    }
    /**
     *  第三方slotId
     **/
    fun getSlotIdWithCreativeId(creativeId: String?) : String? {
        return getConfigMapWithCreativeId(creativeId)?.get("thirdPartnerAdUnitId")
    }
}
