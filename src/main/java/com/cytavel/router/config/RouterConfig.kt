/*
 * Holds what RouterInitializer reads: the source of the scheme and host, the completion callback
 * target, and any extra interceptors.
 */
package com.cytavel.router.config

import com.cytavel.router.RouteListener
import com.cytavel.router.callback.RouteCallback

class RouterConfig {
    var appInfo: RouterAppInfo? = null
    var router: RouteCallback? = null
    var interceptors: List<RouteListener> = ArrayList()
}
