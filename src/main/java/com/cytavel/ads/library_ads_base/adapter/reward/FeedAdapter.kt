/*
 * Abstract feed adapter that answers NativeAdData's field getters from the abstract adData.
 * Subclasses must supply adData and playDuration. Each getter reads adData on every call, so
 * mutating or replacing the AdData changes what callers see.
 */
package com.cytavel.ads.library_ads_base.adapter.reward

import com.cytavel.ads.library_ads_base.adapter.commons.BaseAdAdapter
import com.cytavel.ads.library_ads_base.adapter.commons.ImageData
import com.cytavel.ads.library_ads_base.adapter.commons.MediaExtraInfoData
import com.cytavel.ads.library_ads_base.adapter.commons.NativeAdData
import com.cytavel.ads.library_ads_base.core.AdRequestInfo

abstract class FeedAdapter(reqInfo: AdRequestInfo) : BaseAdAdapter(reqInfo), NativeAdData {
    /**
     * Starts as true, so a new adapter counts as enabled until isEnabled is set to false.
     */
    private var enabled = true

    override var isEnabled: Boolean
        get() = enabled
        set(value) = run { enabled = value }

    override val title: String?
        get() = adData.title

    override val desc: String?
        get() = adData.desc

    override val renderType: Int
        get() = adData.renderType

    override val images: List<ImageData>?
        get() = adData.images

    override val mediaType: Int
        get() = adData.mediaType

    override val iconUrl: String?
        get() = adData.iconUrl

    override val source: String?
        get() = adData.source

    override val videoDuration: Long
        get() = adData.videoDuration

    /**
     * Null unless the subclass's AdData carries extra info.
     */
    override val mediaExtraInfo: MediaExtraInfoData?
        get() = adData.mediaExtraInfo
}
