/*
 * Sets up the app's router at start. It builds a config whose app info gives an empty scheme and
 * host, and an AppRouter with the same values and the given interceptors. The realm page is
 * registered and http(s) URLs are sent to WebRouteHandler before both are handed to the library's
 * default-handler setup.
 */
package com.hb.saas.smartev.init.router

import android.app.Application

import com.cytavel.router.config.RouterAppInfo
import com.cytavel.router.config.RouterConfig
import com.hb.saas.smartev.webkit.web.SaaSEVRealmWebActivity
import com.sankuai.waimai.router.core.UriInterceptor

object RouterInitializer {
    fun initRouter(app:Application, uriInterceptorList: List<UriInterceptor> = emptyList()){
        val cfg = RouterConfig()
        val appStaticInfo = DefaultRouterConfig()
        cfg.appInfo = appStaticInfo
        // 初始化路由框架
        val appRouter = AppRouter(
            app,
            appStaticInfo.getAppScheme(),
            appStaticInfo.getAppHost(),
            uriInterceptorList
        )
        // The realm page's route, which WebRouteHandler forwards http(s) URLs to.
        appRouter.register("/saas/smartev/realm", SaaSEVRealmWebActivity::class.java)
        // Child handler that takes http and https URIs and forwards them to the realm route
        // registered above.
        appRouter.addChildHandler(WebRouteHandler())
        com.cytavel.router.config.RouterInitializer.initWithDefaultHandler(cfg, appRouter)
    }


    class DefaultRouterConfig : RouterAppInfo {
        // 路由协议与 host 均为空
        override fun getAppScheme(): String = ""
        override fun getAppHost(): String = ""
    }
}
