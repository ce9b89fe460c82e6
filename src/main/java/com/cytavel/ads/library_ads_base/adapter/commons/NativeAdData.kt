/*
 * Read view of a native ad: an enable flag and display fields that mirror AdData, plus the AdData
 * itself and a play duration.
 */
package com.cytavel.ads.library_ads_base.adapter.commons

interface NativeAdData : AdLifecycle {
    var isEnabled: Boolean

    // region 标的物数据源
    val title: String?

    val desc: String?

    val renderType: Int

    val images: List<ImageData>?

    val mediaType: Int

    val iconUrl: String?

    val source: String?

    val videoDuration: Long

    val mediaExtraInfo: MediaExtraInfoData?

    val adData: AdData

    val playDuration: Long
    // endregion
}
