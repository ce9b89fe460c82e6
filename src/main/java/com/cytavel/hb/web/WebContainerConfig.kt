/*
 * Holds the immutable settings the web container starts with, together with the builder that
 * assembles them. The constructor is private, so WebContainerConfigBuilder is the only way to
 * create one. The builder starts from a WebInfoProvider and turns FLAG_2, FLAG_4, FLAG_8 and
 * FLAG_16 on in init. Callers can then toggle flags and choose a WebView factory, debug and UBT
 * options, and offline settings. build() folds any extra source loaders into the offline config
 * and passes the strategy bitmask through unchanged.
 */
package com.cytavel.hb.web

import com.cytavel.hb.web.offline.OfflineConfig
import com.cytavel.hb.web.ubt.PointIdEventListener

class WebContainerConfig private constructor(
    val wvFactory: WebViewFactory?,
    val offlineConfig: OfflineConfig,
    val infoProvider: WebInfoProvider,
    val debugEnabled: Boolean = false,
    val ubtConfig: PointIdEventListener? = null,
    val strategy: Int = 0,
) {
    /**
     * Members are read through getters, so an implementation may compute them on every access, as
     * the one from WebConfigDsl does.
     */
    interface WebInfoProvider {
        /** 用户id */
        val userId: String?

        /** 域名 */
        val serverGateway: String

        /** 环境 */
        val env: String

        /** 客户端名称 */
        val appName: String

        /** 自定义用户id */
        val customUserId: String?
            get() = null

        /** extra业务参数 */
        val extra: String?

        /** extra业务参数(键值对) */
        val extraParams: Map<String, String>?
            get() = null
    }

    class WebContainerConfigBuilder constructor(private val infoProvider: WebInfoProvider) {

        private var wvFactory: WebViewFactory? = null
        private var debugEnabled = false
        /**
         * One OfflineConfig.Builder collects the enabled switch, URL filter and loaders across
         * calls, until build().
         */
        private val offlineBuilder: OfflineConfig.Builder = OfflineConfig.Builder()
        private var ubtConfig: PointIdEventListener? = null
        private var strategy = 0

        /** 自定义loader */
        private var extraWebSourceLoaders: ArrayList<ExtraWebSourceLoader>? = null

        init {
            // The defaults work out as 0x2 | 0x4 | 0x10 | 0x8 = 0x1E. FLAG_1, FLAG_32 and FLAG_64
            // start off, and later setFlag calls can change any bit.
            applyFlags(
                mapOf(
                    HbWebContainerStrategy.FLAG_2 to true,
                    HbWebContainerStrategy.FLAG_4 to true,
                    HbWebContainerStrategy.FLAG_16 to true,
                    HbWebContainerStrategy.FLAG_8 to true
                )
            )
        }

        fun setWvFactory(wvFactory: WebViewFactory) = apply {
            this.wvFactory = wvFactory
        }

        fun setUbtConfig(ubtConfig: PointIdEventListener?) = apply {
            this.ubtConfig = ubtConfig
        }

        fun setDebugEnabled(debugEnabled: Boolean) = apply {
            this.debugEnabled = debugEnabled
        }

        fun setOfflineEnabled(enabled: Boolean) = apply {
            this.offlineBuilder.setEnabled(enabled)
        }

        /**
         * 增强自定义虚拟域名白名单(离线用)
         */
        fun addOfflineOption(urlFilter: OfflineConfig.UrlFilter?) = apply {
            // Passes the filter, which may be null, straight to the offline builder.
            this.offlineBuilder.setUrlFilter(urlFilter)
        }

        /**
         * 添加自定义离线包加载器
         */
        fun addExtraSourceLoader(extraWebSourceLoader: ExtraWebSourceLoader) = apply {
            // Loaders are kept in call order, with no sorting by priority and no duplicate check
            // in this builder.
            if (extraWebSourceLoaders == null) {
                extraWebSourceLoaders = arrayListOf()
            }
            extraWebSourceLoaders?.add(extraWebSourceLoader)
        }

        /**
         * 开关 [HbWebContainerStrategy.FLAG_1]
         */
        fun setFlag1(b: Boolean) = setFlag(
            flag = HbWebContainerStrategy.FLAG_1,
            enabled = b,
        )

        /**
         * 开关 [HbWebContainerStrategy.FLAG_2]
         */
        fun setFlag2(b: Boolean) = setFlag(
            flag = HbWebContainerStrategy.FLAG_2,
            enabled = b,
        )

        /**
         * 开关 [HbWebContainerStrategy.FLAG_4]
         */
        fun setFlag4(b: Boolean) = setFlag(
            flag = HbWebContainerStrategy.FLAG_4,
            enabled = b,
        )

        /**
         * 开关 [HbWebContainerStrategy.FLAG_16]
         */
        fun setFlag16(b: Boolean) = setFlag(
            flag = HbWebContainerStrategy.FLAG_16,
            enabled = b,
        )

        /**
         * 单个能力开关，参考具体flag的说明
         */
        fun setFlag(flag: Int, enabled: Boolean) = apply {
            // For example, a strategy of 0x1E with setFlag(FLAG_4, false) becomes 0x1A, and a
            // following setFlag(FLAG_1, true) gives 0x1B. Any Int is accepted, so a multi-bit
            // value sets or clears all of its bits.
            strategy =
                HbWebContainerStrategy.updateFlags(flag, strategy, enabled)
        }

        private fun applyFlags(flags: Map<Int, Boolean>): WebContainerConfigBuilder {
            // The order of map iteration does not matter here, because each single-bit flag
            // touches only its own bit.
            flags.forEach { (flag, enabled) -> setFlag(flag, enabled) }
            return this
        }

        fun build(): WebContainerConfig {
            return WebContainerConfig(
                wvFactory = wvFactory,
                offlineConfig = offlineBuilder.setLoaders(extraWebSourceLoaders).build(),
                infoProvider = infoProvider,
                debugEnabled = debugEnabled,
                ubtConfig = ubtConfig,
                strategy = strategy,
            )
        }

    }
}
