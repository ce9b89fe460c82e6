/*
 * Mutable holder for one native ad's display fields. Every field has a default, so AdData() yields
 * an empty video-type ad with null texts, render type zero and duration zero. FeedAdapter's
 * getters read their values from it.
 */
package com.cytavel.ads.library_ads_base.adapter.commons

data class AdData(
    /**
     * 标题
     */
    var title: String? = null,

    /**
     * 描述
     */
    var desc: String? = null,

    /**
     * 图标图片地址
     */
    var iconUrl: String? = null,

    /**
     * 来源
     */
    var source: String? = null,

    /**
     * 资源类型、图片还是视频
     * @see MediaTypes
     */
    var mediaType: Int = MediaTypes.VIDEO,

    /**
     * 图片地址
     */
    var images: List<ImageData>? = null,

    /**
     * 渲染样式
     */
    var renderType: Int = 0,

    /**
     * 视频时长
     */
    var videoDuration: Long = 0,

    /**
     * 扩展参数
     */
    var mediaExtraInfo: MediaExtraInfoData? = null
)
