/*
 * Builds the root URI handler and passes it to Router.init, after first storing the RouterConfig
 * in a shared property. createRouter constructs a RouterRootHandler from the config's host and
 * scheme, attaches a completion listener, and adds SchemeRequestHandler and then each configured
 * interceptor. initWithDefaultHandler instead uses a caller-supplied DefaultRootUriHandler. In
 * both paths, the listener forwards results for RouteRequest instances to config.router.
 */
package com.cytavel.router.config

import android.app.Application
import com.cytavel.router.RouteRequest
import com.cytavel.router.RouterMonitorAdapter
import com.cytavel.router.SchemeRequestHandler
import com.sankuai.waimai.router.Router
import com.sankuai.waimai.router.common.DefaultRootUriHandler
import com.sankuai.waimai.router.core.Debugger
import com.sankuai.waimai.router.core.OnCompleteListener
import com.sankuai.waimai.router.core.UriRequest

object RouterInitializer {

    /**
     * Either init method sets this, and a later call replaces it; reading it before any call
     * throws UninitializedPropertyAccessException.
     */
    lateinit var config: RouterConfig

    fun createRouter(context: Application, config: RouterConfig): RouterRootHandler {
        Debugger.setEnableDebug(false)
        Debugger.setEnableLog(false)
        RouterInitializer.config = config
        // If appInfo is missing, or it returns a null host or scheme, that value becomes an empty
        // string.
        val router = RouterRootHandler(context, config.appInfo?.getAppHost() ?: "", config.appInfo?.getAppScheme() ?: "")
        router.setGlobalOnCompleteListener(ForwardingRequestListener(config))
        // This is added before the interceptors from config, which follow in list order.
        router.addInterceptor(SchemeRequestHandler())

        config.interceptors.forEach { listener ->
            router.addInterceptor(listener)
        }
        Debugger.setLogger(RouterMonitorAdapter())
        Router.init(router)
        return router
    }

    fun initWithDefaultHandler(config: RouterConfig, defaultHandler: DefaultRootUriHandler) {
        Debugger.setEnableDebug(false)
        Debugger.setEnableLog(false)
        RouterInitializer.config = config
        defaultHandler.setGlobalOnCompleteListener(DefaultRequestListener(config))
        Debugger.setLogger(RouterMonitorAdapter())
        Router.init(defaultHandler)
    }

    /**
     * Reads config.router at each event, so a router assigned to the config after init is still
     * used. A request that is not a RouteRequest, or a null router, produces no callback.
     */
    private class ForwardingRequestListener(private val config: RouterConfig) : OnCompleteListener {
        override fun onSuccess(request: UriRequest) {
            if (request is RouteRequest) {
                config.router?.onSuccess(request)
            }
        }

        override fun onError(request: UriRequest, code: Int) {
            if (request is RouteRequest) {
                config.router?.onFailure(request, code)
            }
        }
    }

    private class DefaultRequestListener(private val config: RouterConfig) : OnCompleteListener {
        override fun onSuccess(request: UriRequest) {
            if (request is RouteRequest) {
                config.router?.onSuccess(request)
            }
        }

        override fun onError(request: UriRequest, code: Int) {
            if (request is RouteRequest) {
                config.router?.onFailure(request, code)
            }
        }
    }
}
