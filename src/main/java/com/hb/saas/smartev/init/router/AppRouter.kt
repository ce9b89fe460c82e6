/*
 * Root URI handler of the router. It is built with a default scheme and host and an optional list
 * of interceptors, which are added to it in order.
 */
package com.hb.saas.smartev.init.router

import android.content.Context

import com.sankuai.waimai.router.common.DefaultRootUriHandler
import com.sankuai.waimai.router.core.UriInterceptor

class AppRouter : DefaultRootUriHandler {
    companion object {
        // 默认路由协议
         const val defaultScheme = ""

        // 默认路由 host
        const  val defaultHost = ""
    }

    /**
     * Copy of the list passed to the four-argument constructor; the handler's own interceptors
     * come from the addInterceptor calls below.
     */
    private var interceptors: List<UriInterceptor> = emptyList()

    constructor(context: Context) : super(context)
    constructor(
        context: Context, defaultScheme: String, defaultHost: String,
        uriInterceptorList: List<UriInterceptor> = emptyList()
    )
            : super(context, defaultScheme, defaultHost){
        // The one-argument constructor leaves the list empty; each one runs before every route.
        interceptors = uriInterceptorList
        uriInterceptorList.forEach { addInterceptor(it) }
    }
}
