package com.hb.saas.smartev.init.router

import android.app.Application

import com.cytavel.router.config.RouterAppInfo
import com.cytavel.router.config.RouterConfig
import com.cytavel.router.config.RouterManager
import com.sankuai.waimai.router.e.h

object RouterInitializer {
    fun initRouter(app:Application, uriInterceptorList: List<h> = emptyList()){
        // Scheme and host are both empty, so the router is built with empty defaults.
        val cfg = RouterConfig()
        val appStaticInfo = DefaultRouterConfig()
        cfg.setAppInfo(appStaticInfo)
        // 初始化路由框架
        RouterManager.initWithDefaultHandler(
            cfg, AppRouter(
                app,
                appStaticInfo.getAppScheme(),
                appStaticInfo.getAppHost(),
                uriInterceptorList
            )
        )
    }


    /**
     * Supplies the empty scheme and host used to build AppRouter.
     */
    class DefaultRouterConfig : RouterAppInfo {
        // 路由协议与 host 均为空
        override fun getAppScheme(): String = ""
        override fun getAppHost(): String = ""
    }
}
