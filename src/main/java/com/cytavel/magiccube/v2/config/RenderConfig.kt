/*
 * Holds the per-page rendering setup: context, template and view factories, listeners, loading
 * view, URL, tag and request params. The Builder's fields start as null and are set through
 * chainable with* methods or assigned directly. build copies each builder field into the new
 * RenderConfig once, so changing the builder later does not affect a config already built. Most
 * config fields stay var and can be replaced after building, but service cannot.
 */
package com.cytavel.magiccube.v2.config

import android.content.Context
import android.view.View
import com.cytavel.bundlelibrary.c.JobScope
import com.cytavel.magiccube.v2.contract.RendererProvider
import com.cytavel.magiccube.v2.click.AdapterFilter
import com.cytavel.magiccube.v2.click.AdapterListener
import com.cytavel.magiccube.v2.click.ItemBinder
import com.cytavel.magiccube.v2.click.LoadingView
import com.cytavel.magiccube.v2.click.TextBinder
import com.cytavel.magiccube.v2.monitor.trace.PageLoadTracker
import com.cytavel.magiccube.widget.WidgetRenderer
import java.util.concurrent.ConcurrentHashMap

/**
 * The private constructor means a RenderConfig can only come from Builder.build.
 */
class RenderConfig private constructor(builder: Builder) {

    var context: Context? = builder.context
    var templateFactory: ConcurrentHashMap<String, WidgetRenderer>? = builder.templateFactory
    var session: PageLoadTracker? = builder.session
    var callback: TextBinder? = builder.callback
    var actionListener: ItemBinder? = builder.actionListener
    var stateListener: AdapterFilter? = builder.stateListener
    /**
     * The only val, so service can be set only through Builder.withService before build.
     */
    val service: AdapterListener ?= builder.service
    var imageLoader: JobScope? = builder.imageLoader
    var dataSource: CubeConfig? = builder.dataSource
    var loadingView: LoadingView? = builder.loadingView
    var url: String? = builder.url
    var tag: String? = builder.tag
    var params: Map<String, Any?>? = builder.params
    var viewFactories: Map<String, RendererProvider<out View>>? = builder.viewFactories
    /**
     * Each with* setter returns the same builder so calls can be chained. Nothing is validated,
     * and any field left unset ends up null in the built config.
     */
    class Builder {
        /**
         * The fields are public, so assigning one directly has the same effect as its with*
         * setter.
         */
        var context: Context? = null
        var templateFactory: ConcurrentHashMap<String, WidgetRenderer>? = null
        var session: PageLoadTracker? = null
        var callback: TextBinder? = null
        var actionListener: ItemBinder? = null
        var stateListener: AdapterFilter? = null
        var service: AdapterListener? = null
        var imageLoader: JobScope? = null
        var dataSource: CubeConfig? = null
        var loadingView: LoadingView? = null
        var url: String? = null
        var tag: String? = null
        var params: Map<String, Any?>? = null
        var viewFactories: Map<String, RendererProvider<out View>>? = null
        /**
         * This takes a non-null context, so a context can be set but not cleared through this
         * method.
         */
        fun withContext(context: Context): Builder {
            this.context = context
            return this
        }

        fun withTemplateFactory(templateFactory: ConcurrentHashMap<String, WidgetRenderer>): Builder {
            this.templateFactory = templateFactory
            return this
        }

        fun withSession(session: PageLoadTracker): Builder {
            this.session = session
            return this
        }

        fun withCallback(listener: TextBinder): Builder {
            this.callback = listener
            return this
        }

        fun withActionListener(listener: ItemBinder): Builder {
            this.actionListener = listener
            return this
        }

        /**
         * The argument is nullable here, unlike withCallback and withActionListener, so passing
         * null clears a listener set earlier.
         */
        fun withStateListener(listener: AdapterFilter?): Builder {
            this.stateListener = listener
            return this
        }

        /**
         * The type is JobScope, despite the name imageLoader.
         */
        fun withImageLoader(imageLoader: JobScope?): Builder {
            this.imageLoader = imageLoader
            return this
        }

        fun withDataSource(dataSource: CubeConfig?): Builder {
            this.dataSource = dataSource
            return this
        }

        fun withUrl(url: String?): Builder {
            this.url = url
            return this
        }

        fun withTag(tag: String?): Builder {
            this.tag = tag
            return this
        }

        fun withService(service: AdapterListener?): Builder {
            this.service = service
            return this
        }

        /**
         * loadingView has a setter but no matching field that build reads differently; it is
         * copied like the rest.
         */
        fun withLoadingView(loading: LoadingView): Builder {
            this.loadingView = loading
            return this
        }
        /**
         * A null map is allowed and leaves params null in the built config.
         */
        fun withParams(params: Map<String, Any?>?): Builder {
            this.params = params
            return this
        }

        /**
         * The key maps to a renderer provider for any View subtype.
         */
        fun withViewFactories(factory:Map<String,RendererProvider<out View>> ): Builder {
            this.viewFactories = factory
            return this
        }
        /**
         * Every call creates a new RenderConfig from the builder's current values, so one builder
         * can produce several configs.
         */
        fun build(): RenderConfig {
            return RenderConfig(this)
        }
    }
}
