/*
 * Groups the map operation APIs for one map view and binds every implementation to the same view.
 * Each property is a getter that builds a new implementation object on every read. No state is
 * kept here between calls, so any shared state lives in the view passed to the constructor.
 */
package com.cytavel.fmap.amap

import com.cytavel.fmap.amap.api.circle.HBCircleOptApiImpl
import com.cytavel.fmap.amap.api.location.HBLocationOptApiImpl
import com.cytavel.fmap.amap.api.map.HBMapOptApiImpl
import com.cytavel.fmap.amap.api.mark.HBMarkerOptApiImpl
import com.cytavel.fmap.amap.api.polygon.HBPolygonOptApiImpl
import com.cytavel.fmap.amap.api.polyline.HBPolylineOptApiImpl
import com.cytavel.fmap.amap.api.router.HBRouterOptApiImpl
import com.cytavel.fmap.protocol.map.IHBFMapBaseView
import com.cytavel.fmap.protocol.map.api.IHBMapApiInterfaces
import com.cytavel.fmap.protocol.map.api.func.ICircleOptApi
import com.cytavel.fmap.protocol.map.api.func.ILocationOptApi
import com.cytavel.fmap.protocol.map.api.func.IMapOptApi
import com.cytavel.fmap.protocol.map.api.func.IMarkerOptApi
import com.cytavel.fmap.protocol.map.api.func.INavigatorOptApi
import com.cytavel.fmap.protocol.map.api.func.IPolygonOptApi
import com.cytavel.fmap.protocol.map.api.func.IPolylineOptApi

class HBAMapApi(val view: IHBFMapBaseView): IHBMapApiInterfaces {

    /**
     * Each read constructs a new instance. Reading the property twice therefore gives two distinct
     * objects over the one view.
     */
    override val mapOptApi: IMapOptApi get() = HBMapOptApiImpl(view)

    override val markerOptApi: IMarkerOptApi get() = HBMarkerOptApiImpl(view)

    override val polygonOptApi: IPolygonOptApi get() = HBPolygonOptApiImpl(view)

    override val polylineOptApi: IPolylineOptApi get() = HBPolylineOptApiImpl(view)

    override val circleOptApi: ICircleOptApi get() = HBCircleOptApiImpl(view)

    override val navigatorOptApi: INavigatorOptApi get() = HBRouterOptApiImpl(view)

    override val locationOptApi: ILocationOptApi get() = HBLocationOptApiImpl(view)
}
