/*
 * Holds the per-scene settings: a scene and sub-scene name, several listener objects, a protocol,
 * a renderer and a reload flag. Callers fill a Builder through chained with-methods, each storing
 * one value and returning the same Builder, then call build(), which hands the Builder to the
 * private constructor. The constructor copies every Builder field once, so later changes to the
 * Builder do not reach an already built CubeConfig. Unset listeners stay null, scene names default
 * to empty strings and reloading defaults to off.
 */
package com.cytavel.magiccube.v2.config

import com.cytavel.magiccube.v2.click.AdapterFilter
import com.cytavel.magiccube.v2.click.AdapterListener
import com.cytavel.magiccube.v2.click.EventInterceptor
import com.cytavel.magiccube.v2.click.HandlerRegistry
import com.cytavel.magiccube.v2.click.MultiListener
import com.cytavel.magiccube.v2.click.ParamsListener
import com.cytavel.magiccube.v2.click.Refresher
import com.cytavel.magiccube.v2.click.UrlInterceptor
import com.cytavel.magiccube.v2.render.CacheItem

/**
 * 场景配置，由 [Builder] 绑定场景、子场景以及各类监听器。
 */

class CubeConfig private constructor(builder: Builder) {
    /**
     * Each property is read from the Builder at construction; scene and subScene are never null
     * but are empty when not set.
     */
    val scene: String = builder.scene
    val subScene: String = builder.subScene
    val eventListener = builder.eventListener
    val loadListener = builder.loadListener
    val exposureListener = builder.exposureListener
    val errorListener = builder.errorListener
    val dataListener = builder.dataListener
    val pageListener = builder.pageListener
    /**
     * navigationListener and protocol are var, so unlike the other properties they can be replaced
     * on a built config.
     */
    var navigationListener = builder.navigationListener
    var protocol = builder.protocol
    val renderer = builder.renderer
    val reloadEnabled = builder.reloadEnabled

    /**
     * Fields are public vars, so they can also be assigned directly; pageListener has no
     * with-method and is set only that way.
     */
    class Builder {
        var eventListener: UrlInterceptor? = null
        var loadListener: MultiListener? = null
        var exposureListener: AdapterFilter? = null
        var errorListener: AdapterListener? = null
        var dataListener: ParamsListener? = null
        var pageListener: Refresher? = null
        var navigationListener: HandlerRegistry? = null
        var protocol: EventInterceptor? = null
        var renderer: CacheItem? = null
        var reloadEnabled: Boolean = false
        var scene: String = ""
        var subScene: String = ""

        fun withProtocol(protocol: EventInterceptor): Builder {
            this.protocol = protocol
            return this
        }

        fun withScene(scene: String): Builder {
            this.scene = scene
            return this
        }

        fun withSubScene(subScene: String): Builder {
            this.subScene = subScene
            return this
        }

        fun withEventListener(listener: UrlInterceptor): Builder {
            this.eventListener = listener
            return this
        }

        fun withLoadListener(listener: MultiListener): Builder {
            this.loadListener = listener
            return this
        }

        fun withExposureListener(listener: AdapterFilter): Builder {
            this.exposureListener = listener
            return this
        }

        fun withErrorListener(listener: AdapterListener): Builder {
            this.errorListener = listener
            return this
        }

        fun withDataListener(listener: ParamsListener): Builder {
            this.dataListener = listener
            return this
        }

        fun withNavigationListener(listener: HandlerRegistry): Builder {
            this.navigationListener = listener
            return this
        }
        
        /**
         * Unlike the other setters this one accepts null, so a renderer set earlier can be
         * cleared.
         */
        fun withRenderer(renderer: CacheItem?): Builder {
            this.renderer = renderer
            return this
        }

        @Deprecated(
            message = "已经过时，建议不要使用",
            replaceWith = ReplaceWith(expression = "bindReload(reload: Boolean)")
        )
        /**
         * Writes the same reloadEnabled field as withReloadEnabled, so whichever is called last
         * decides the value.
         */
        fun bindReload2(reload: Boolean): Builder {
            this.reloadEnabled = reload
            return this
        }

        fun withReloadEnabled(reload: Boolean): Builder {
            this.reloadEnabled = reload
            return this
        }

        /**
         * Can be called more than once; each call returns a new CubeConfig built from the
         * Builder's current values.
         */
        fun build(): CubeConfig {
            return CubeConfig(this)
        }
    }
}
