/*
 * Deprecated wrapper around one optional EventTracker, built through a Builder; register() assigns
 * this instance to CubeManager.config, replacing whatever was stored there.
 */
package com.cytavel.magiccube.v2.config

@Deprecated(message = "废弃，请使用 IWKModuleFactory 创建相关处理器")
class CubeTracker private constructor(builder: Builder) {
    var tracker = builder.tracker

    fun register() {
        CubeManager.config = this
    }

    class Builder {
        var tracker: EventTracker? = null

        fun withTracker(tracker: EventTracker): Builder {
            this.tracker = tracker
            return this
        }

        fun build(): CubeTracker {
            return CubeTracker(this)
        }
    }
}
