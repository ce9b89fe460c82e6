/*
 * Pairs an optional HBJumpConfig with an optional map of business info, filled through Builder;
 * build runs the given block on a fresh Builder and then calls create.
 */
package com.cytavel.ads.reporter

import com.cytavel.ads.dataservice.model.HBJumpConfig

class ReportConfig private constructor(builder: Builder) {

    // ================= 核心数据 =================
    val config: HBJumpConfig? = builder.config
    /**
     * The same map instance the builder held, not a copy.
     */
    val busInfo: HashMap<String, String>? = builder.busInfo



    // ================= Builder 模式 =================
    class Builder {

        var config: HBJumpConfig? = null
            private set

        var busInfo: HashMap<String, String>? = null
            private set

        fun setConfig(config: HBJumpConfig?): Builder {
            this.config = config
            return this
        }

        /**
         * Accepts only non-null maps, so busInfo stays null unless this is called.
         */
        fun setBusInfo(busInfo: HashMap<String, String>): Builder {
            this.busInfo = busInfo
            return this
        }

        /**
         * 构建最终 ReportConfig
         */
        fun create(): ReportConfig {
            return ReportConfig(this)
        }
    }

    companion object {
        /**
         * 静态快捷构建方法
         */
        inline fun build(block: Builder.() -> Unit): ReportConfig {
            return Builder().apply(block).create()
        }
    }
}
