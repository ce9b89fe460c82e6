/*
 * Bundles optional handler objects (location, click, user, router and module factory) and a debug
 * flag with an Android context. A Builder collects them through chained with-methods, and
 * build(context) puts in a DefaultUserManager when no user manager was given, so userManager is
 * non-null right after construction. The built object keeps the application context of whatever
 * context was passed, not the passed context itself.
 */
package com.cytavel.magiccube.v2.config

import android.content.Context

/**
 *
 * 这个是一个环境设置类，用于设置SDK的各种环境参数，没有要求必传
 * 在SDK中主要用于操作您的用户登录信息以及跟外部做数据交互
 */

class CubeEnvironment private constructor(val context: Context, builder: Builder) {
    /**
     * Properties are var, so each can be swapped after build, including setting userManager back
     * to null.
     */
    var locationManager = builder.locationManager
    var clickHandler = builder.clickHandler
    var userManager = builder.userManager
    var router = builder.router
    var debugMode = builder.debugMode
    var moduleFactory = builder.moduleFactory

    class Builder {
        var locationManager: LocationProvider? = null
        var clickHandler: ErrorListener? = null
        var userManager: LoginProvider? = null
        var router: MessageListener? = null
        var debugMode: Boolean = false
        var moduleFactory: ComponentFactory? = null

        fun withDebugMode(debugMode: Boolean): Builder {
            this.debugMode = debugMode
            return this
        }

        fun withClickHandler(clickHandler: ErrorListener): Builder {
            this.clickHandler = clickHandler
            return this
        }

        fun withLocationManager(locationManager: LocationProvider): Builder {
            this.locationManager = locationManager
            return this
        }

        fun withRouter(router: MessageListener): Builder {
            this.router = router
            return this
        }

        fun withUserManager(userManager: LoginProvider): Builder {
            this.userManager = userManager
            return this
        }

        fun withModuleFactory(moduleFactory: ComponentFactory): Builder {
            this.moduleFactory = moduleFactory
            return this
        }

        fun build(context: Context): CubeEnvironment {
            if (this.userManager == null) {
                this.userManager = DefaultUserManager()
            }
            return CubeEnvironment(context.applicationContext, this)
        }
    }
}
