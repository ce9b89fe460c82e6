package com.cytavel.router.config

import android.app.Application
import com.cytavel.router.RouteRequest
import com.cytavel.router.RouterMonitorAdapter
import com.cytavel.router.SchemeRequestHandler
import com.sankuai.waimai.router.b_2
import com.sankuai.waimai.router.d.h
import com.sankuai.waimai.router.e.c
import com.sankuai.waimai.router.e.d
import com.sankuai.waimai.router.e.i

object RouterInitializer {

    lateinit var config: RouterConfig

    /**
     * Stores the config globally, builds the root handler and registers it. Must run before any
     * route is dispatched.
     */
    fun createRouter(context: Application, config: RouterConfig): RouterRootHandler {
        c.b(false)
        c.a(false)
        // Kept so later code can reach the same config that the listeners hold.
        RouterInitializer.config = config
        val router = RouterRootHandler(context, config.appInfo?.getAppHost() ?: "", config.appInfo?.getAppScheme() ?: "")
        // Registered first so success and error results reach config.router before scheme handling
        // and interceptors run.
        router.a(ForwardingRequestListener(config))
        router.a(SchemeRequestHandler())

        // Interceptors are added in list order after the built-in handlers.
        config.interceptors.forEach { listener ->
            router.a(listener)
        }
        h.a(RouterMonitorAdapter())
        b_2.a(router)
        return router
    }

    /**
     * Variant that reuses a caller-built handler instead of creating a RouterRootHandler; no
     * scheme handler or interceptors are added here.
     */
    fun initWithDefaultHandler(config: RouterConfig, defaultHandler: com.sankuai.waimai.router.b.b) {
        c.b(false)
        c.a(false)
        RouterInitializer.config = config
        defaultHandler.a(DefaultRequestListener(config))
        h.a(RouterMonitorAdapter())
        b_2.a(defaultHandler)
    }

    private class ForwardingRequestListener(private val config: RouterConfig) : d {
        override fun a(request: i) {
            // Only RouteRequest instances are forwarded; other request types are silently ignored,
            // as is a null config.router.
            if (request is RouteRequest) {
                config.router?.onSuccess(request)
            }
        }

        override fun a(request: i, code: Int) {
            if (request is RouteRequest) {
                config.router?.onError(request, code)
            }
        }
    }

    private class DefaultRequestListener(private val config: RouterConfig) : d {
        override fun a(request: i) {
            if (request is RouteRequest) {
                config.router?.onSuccess(request)
            }
        }

        override fun a(request: i, code: Int) {
            if (request is RouteRequest) {
                config.router?.onError(request, code)
            }
        }
    }
}
