/*
 * Holds the settings for a hot-start splash ad slot, and the private constructor means it can only
 * be made through the nested Builder. Callers chain the with* methods, each of which returns the
 * same Builder, and then call build with the ad unit id. build sets the lateinit id and copies
 * every builder value into this object's read-only properties.
 */
package com.cytavel.ads.widget.splash.hotsplash

/**
 * 热启开屏广告位配置
 */
class SplashConfig private constructor(builder: Builder) {

    /**
     * 广告位id
     */
    val adUnitId = builder.adUnitId

    /**
     * Assigned in the init block from the Builder, so it is TYPE_CUSTOM unless withType was called
     * with another value.
     */
    val type: Int

    /**
     * 广告超时时间，默认是 600ms
     */
    val timeoutMs = builder.timeoutMs

    /**
     * 预加载间隔
     */
    val intervalMs = builder.intervalMs

    /**
     * 标注开屏页页来源，用于查看开屏广告总览数据
     */
    val from = builder.from

    /**
     * 广告来源类型
     */
    val sourceType = builder.sourceType

    /**
     * 查看开屏广告总览数据：展示页面
     */
    val pageType = builder.pageType

    init {
        type = builder.type
    }

    /**
     * 是否需要进行预加载
     */
    fun isCustomType() = type != TYPE_CUSTOM

    /**
     * Type codes for Builder.withType; only 0 and 2 are declared here.
     */
    companion object {
        /**
         * 普通开屏广告，不进行缓存
         */
        const val TYPE_NORMAL = 0

        /**
         * 热启缓存的开屏广告
         */
        const val TYPE_CUSTOM = 2
    }

    /**
     * Most properties have private setters and change only through the with* methods; sourceType
     * and pageType can also be written directly.
     */
    class Builder {

        /**
         * 广告位id
         */
        lateinit var adUnitId: String
            /**
             * Set only inside build, so reading it on a Builder before build throws
             * UninitializedPropertyAccessException.
             */
            private set

        var type = TYPE_CUSTOM
            private set

        /**
         * 广告超时时间，默认是 600ms
         */
        var timeoutMs: Long = 600
            private set

        /**
         * 预加载间隔 1s
         */
        var intervalMs: Long = 1000
            private set

        /**
         * 标注开屏页页来源，用于查看开屏广告总览数据
         */
        var from = ""
            private set

        /**
         * 广告来源类型
         */
        var sourceType = 0

        /**
         * 查看开屏广告总览数据：展示页面
         */
        var pageType: Int = 0

        fun withFrom(from: String) = apply {
            this.from = from
        }

        fun withType(type: Int) = apply {
            this.type = type
        }

        fun withTimeoutMs(timeoutMs: Long) = apply {
            // A zero or negative timeout is ignored and the previous value stays, so
            // withTimeoutMs(0) leaves 600.
            if (timeoutMs <= 0) return@apply
            this.timeoutMs = timeoutMs
        }

        fun withIntervalMs(intervalMs: Long) = apply {
            // Same guard as the timeout, so withIntervalMs(-5) leaves 1000.
            if (intervalMs <= 0) return@apply
            this.intervalMs = intervalMs
        }

        fun withSourceType(sourceType: Int) = apply {
            this.sourceType = sourceType
        }

        fun withPageType(pageType: Int) = apply {
            this.pageType = pageType
        }

        /**
         * The id is taken here rather than through a setter, so every built config has adUnitId
         * set; building twice from one Builder gives two configs with the same other settings.
         */
        fun build(adUnitId: String): SplashConfig {
            this.adUnitId = adUnitId
            return SplashConfig(this)
        }
    }
}
