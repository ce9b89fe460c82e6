/*
 * Keeps a slot app id, a slot ad id and media extra info under fixed underscore-prefixed keys in a
 * string-to-Serializable map, next to any other entries the map holds.
 */
package com.cytavel.ads.dataservice.model

import com.cytavel.ads.library_ads_base.adapter.commons.MediaExtraInfoData

import java.io.Serializable

open class OutAdPlInfo : HashMap<String, Serializable>() {

    fun injectSlotAppId(appId: String) {
        put("_slotAppId", appId)
    }

    /**
     * The safe cast returns null when the key is missing or holds a value that is not a String.
     */
    fun findSlotAppId(): String? = this["_slotAppId"] as? String

    fun injectSlotAdId(adId: String) {
        put("_slotAdId", adId)
    }

    fun findSlotAdId(): String? = this["_slotAdId"] as? String

    fun injectMediaExtraInfo(mediaExtraInfo: MediaExtraInfoData) {
        put("_mediaExtraInfo", mediaExtraInfo)
    }

    fun findMediaExtraInfo(): MediaExtraInfoData? = this["_mediaExtraInfo"] as? MediaExtraInfoData

}
