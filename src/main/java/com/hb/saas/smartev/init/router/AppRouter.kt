package com.hb.saas.smartev.init.router

import android.content.Context

import com.sankuai.waimai.router.b.b
import com.sankuai.waimai.router.e.h

/**
 * Root router handler built with the given scheme and host.
 */
class AppRouter : b {
    companion object {
        // 默认路由协议
         const val defaultScheme = ""

        // 默认路由 host
        const  val defaultHost = ""
    }

    private var interceptors: List<h> = emptyList()

    constructor(context: Context) : super(context)
    constructor(
        context: Context, defaultScheme: String, defaultHost: String,
        uriInterceptorList: List<h> = emptyList()
    )
            : super(context, defaultScheme, defaultHost){
        // The list is only stored here; the one-argument constructor leaves it empty.
        interceptors = uriInterceptorList
    }
}
