/*
 * Configures and starts an AMap route search through a chain of setters. The setters store the
 * start and end points, the mode, a listener, style settings and an optional callback. build()
 * creates a fresh RouteSearch and branches on the mode. In walk and ride modes, a mode-specific
 * search object receives the caller's callback (or a newly made default one) and the listener, and
 * is then executed. If either endpoint is missing, only an error is logged. Set everything before
 * calling build(), which returns only the callback the caller supplied.
 */
package com.cytavel.mapbundle.routesearch

import android.content.Context
import android.util.Log
import com.amap.api.maps.AMap
import com.amap.api.services.core.AMapException
import com.amap.api.services.route.RouteSearch
import com.cytavel.mapbundle.routesearch.callback.RouteCallback
import com.cytavel.mapbundle.routesearch.entity.RouteSearchPoint
import com.cytavel.mapbundle.routesearch.entity.RouteStyleParams
import com.cytavel.mapbundle.routesearch.ride.RideRouteCallback
import com.cytavel.mapbundle.routesearch.ride.RideRouteSearch
import com.cytavel.mapbundle.routesearch.walk.WalkRouteCallback
import com.cytavel.mapbundle.routesearch.walk.WalkRouteSearch

class MapRouteSearchStarter(val context: Context, val aMap: AMap) {
    private var mode: RouteSearchMode = RouteSearchMode.WALK
    private var startPoint: RouteSearchPoint? = null
    private var endPoint: RouteSearchPoint? = null
    private var listener: RouteSearchListener? = null
    private var routeStyleParams: RouteStyleParams? = null
    private var routeOperate: RouteCallback<*>? = null
    /**
     * A new instance is assigned on every build() call, and walkOperate and rideOperate read it,
     * so they can only run from build().
     */
    private lateinit var routeSearch: RouteSearch

    companion object {
        private const val TAG = "MapRouteSearchStarter"
    }

    /**
     * Declares AMapException so that Java callers have to handle it when the search is created.
     */
    @Throws(AMapException::class)
    fun build(): RouteCallback<*>? {
        routeSearch = RouteSearch(context)
        return when (mode) {
            RouteSearchMode.WALK -> {
                walkOperate()
            }

            RouteSearchMode.RIDE -> {
                rideOperate()
            }

            RouteSearchMode.DRIVE -> {
                driveOperate()
            }
        }
    }

    private fun walkOperate(): RouteCallback<*>? {
        // The fields are copied into locals because mutable vars cannot be smart-cast after the
        // null check.
        val start = startPoint
        val end = endPoint
        if (start != null && end != null) {
            WalkRouteSearch(routeSearch, start, end).apply {
                // A callback set with setRouteOperate takes priority. run returns Unit, which is
                // non-null, so the elvis branch runs only when routeOperate is null.
                this@MapRouteSearchStarter.routeOperate?.run {
                    setCallback(this)
                } ?: run {
                    setCallback(
                        WalkRouteCallback(
                            context,
                            aMap,
                            start,
                            end,
                            routeStyleParams
                        )
                    )
                }
                // The listener is null here if setListener was never called.
                setListener(listener)
            }.let {
                it.execute()
            }
        } else {
            // No search is executed in this case, but the caller still gets routeOperate back.
            Log.e(TAG, "请设置起点/终点")
        }
        // This is the caller-supplied callback, so it is null whenever the default
        // WalkRouteCallback was created instead.
        return routeOperate
    }

    private fun rideOperate(): RouteCallback<*>? {
        val start = startPoint
        val end = endPoint
        if (start != null && end != null) {
            RideRouteSearch(routeSearch, start, end).apply {
                // Same order as in walkOperate: a caller-supplied callback takes priority over a
                // new RideRouteCallback.
                this@MapRouteSearchStarter.routeOperate?.run {
                    setCallback(this)
                } ?: run {
                    setCallback(
                        RideRouteCallback(
                            context,
                            aMap,
                            start,
                            end,
                            routeStyleParams
                        )
                    )
                }
                setListener(listener)
            }.let {
                it.execute()
            }
        } else {
            Log.e(TAG, "请设置起点/终点")
        }
        return routeOperate
    }

    private fun driveOperate(): RouteCallback<*>? {
        // This starts no search and only returns whatever callback was set.
        return routeOperate
    }

    /**
     * Each setter stores its value and returns this for chaining. Values persist across repeated
     * build() calls.
     */
    fun setStartPoint(startPoint: RouteSearchPoint): MapRouteSearchStarter {
        this.startPoint = startPoint
        return this
    }

    fun setEndPoint(target: RouteSearchPoint): MapRouteSearchStarter {
        this.endPoint = target
        return this
    }

    fun setListener(listener: RouteSearchListener): MapRouteSearchStarter {
        this.listener = listener
        return this
    }

    fun setMode(mode: RouteSearchMode): MapRouteSearchStarter {
        this.mode = mode
        return this
    }

    fun setRouteStyleParams(routeStyleParams: RouteStyleParams): MapRouteSearchStarter {
        this.routeStyleParams = routeStyleParams
        return this
    }

    fun setRouteOperate(routeOperate: RouteCallback<*>): MapRouteSearchStarter {
        this.routeOperate = routeOperate
        return this
    }
}
