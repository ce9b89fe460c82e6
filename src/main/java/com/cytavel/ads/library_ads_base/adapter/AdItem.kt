/*
 * Describes one ad candidate for a slot: its prices, partner, type, shape, expiry and playback
 * flags. AdItemBuilder's setters are private, so values can only be changed through the chained
 * with* calls. build(slotId) then supplies the one required field and copies every builder value
 * into a new item whose fields are read-only vals. Any with* call that is skipped leaves its
 * default: 0 for numbers, false for flags, an empty string for ids and null for extras and
 * payload.
 */
package com.cytavel.ads.library_ads_base.adapter

class AdItem {
    // 广告位ID
    val slotId: String

    // 出价
    val bidPrice: Float

    // 广告的底价
    val floorPrice: Float

    // 扩展数据
    val extras: Map<String, Any>?

    // 原始数据
    val payload: Any?

    // 应用ID
    val appId: String

    // 第三方平台标识
    val thirdPartner: String

    // 类型：1=插屏，2=横幅/原生等
    val type: Int

    // 广告的宽高比 width/height
    val ratio: Float

    // 过期时间
    val expireTime: Long

    // 是否可点击
    val clickable: Boolean

    // 是否自动播放
    val autoPlay: Boolean

    /**
     * Private, so an AdItem can only come from AdItemBuilder.build.
     */
    private constructor(builder: AdItemBuilder) {
        this.bidPrice = builder.bidPrice
        this.floorPrice = builder.floorPrice
        this.extras = builder.extras
        this.payload = builder.payload
        this.appId = builder.appId
        this.thirdPartner = builder.thirdPartner
        this.type = builder.type
        this.ratio = builder.ratio
        this.expireTime = builder.expireTime
        this.clickable = builder.clickable
        this.autoPlay = builder.autoPlay
        this.slotId = builder.slotId
    }

    class AdItemBuilder {
        /**
         * Only build() assigns this, so reading it on a builder that has never built an item
         * throws.
         */
        lateinit var slotId: String
            private set
        var bidPrice: Float = 0f
            private set
        var floorPrice: Float = 0f
            private set
        var extras: Map<String, Any>? = null
            private set
        var payload: Any? = null
            private set
        /**
         * Stays an empty string unless withAppId is called.
         */
        var appId: String = ""
            private set
        var thirdPartner:String = ""
            private set
        /**
         * The default 0 matches neither TYPE_INTERSTITIAL nor TYPE_BANNER, so an item built
         * without withType has no known type.
         */
        var type: Int = 0
            private set
        var ratio: Float = 0f
            private set
        var expireTime: Long = 0L
            private set
        var clickable: Boolean = false
            private set
        var autoPlay: Boolean = false
            private set

        fun withBidPrice(bidPrice: Float): AdItemBuilder {
            this.bidPrice = bidPrice
            return this
        }

        fun withFloorPrice(floorPrice: Float): AdItemBuilder {
            this.floorPrice = floorPrice
            return this
        }

        /**
         * The same map reference is kept, with no copy, so later changes to a mutable map show
         * through the built item.
         */
        fun withExtras(extras: Map<String, Any>?): AdItemBuilder {
            this.extras = extras
            return this
        }

        fun withPayload(payload: Any?): AdItemBuilder {
            this.payload = payload
            return this
        }

        fun withAppId(appId: String): AdItemBuilder {
            this.appId = appId
            return this
        }

        fun withThirdPartner(thirdPartner: String): AdItemBuilder {
            this.thirdPartner = thirdPartner
            return this
        }

        fun withType(type: Int): AdItemBuilder {
            this.type = type
            return this
        }

        /**
         * There is no check on the value; a 16:9 ad would be passed as 16f/9f, about 1.78, and 0
         * is kept if the ratio is never set.
         */
        fun withRatio(ratio: Float): AdItemBuilder {
            this.ratio = ratio
            return this
        }

        fun withExpireTime(expireTime: Long): AdItemBuilder {
            this.expireTime = expireTime
            return this
        }

        fun withClickable(clickable: Boolean): AdItemBuilder {
            this.clickable = clickable
            return this
        }

        fun withAutoPlay(autoPlay: Boolean): AdItemBuilder {
            this.autoPlay = autoPlay
            return this
        }

        /**
         * The builder can be reused: each call makes a new AdItem from its current values, and the
         * slotId given here overwrites the previous one.
         */
        fun build(slotId: String): AdItem {
            this.slotId = slotId
            return AdItem(this)
        }
    }

    companion object {

        // 广告类型常量定义
        const val TYPE_INTERSTITIAL = 1   // 插屏类型
        const val TYPE_BANNER = 2        // 横幅类型
    }
}
