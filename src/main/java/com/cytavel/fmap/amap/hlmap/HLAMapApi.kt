/*
 * Exposes the operation APIs for one HLMapContainView through the IHBMapApiInterfaces contract.
 * Each getter builds a new implementation around the same view every time it is read, so this
 * class holds no state of its own. State shared between those objects, such as the cover cache or
 * the heatmap overlay, lives in the view.
 */
package com.cytavel.fmap.amap.hlmap

import com.cytavel.fmap.amap.hlmap.api.circle.HLCircleOptApiImpl
import com.cytavel.fmap.amap.hlmap.api.location.HLLocationOptApiImpl
import com.cytavel.fmap.amap.hlmap.api.map.HLFMapOptApiImpl
import com.cytavel.fmap.amap.hlmap.api.mark.HLMarkerOptApiImpl
import com.cytavel.fmap.amap.hlmap.api.polygon.HLPolygonOptApiImpl
import com.cytavel.fmap.amap.hlmap.api.polyline.HLPolylineOptApiImpl
import com.cytavel.fmap.amap.hlmap.api.router.HLRouterOptApiImpl
import com.cytavel.fmap.protocol.map.api.IHBMapApiInterfaces
import com.cytavel.fmap.protocol.map.api.func.ICircleOptApi
import com.cytavel.fmap.protocol.map.api.func.ILocationOptApi
import com.cytavel.fmap.protocol.map.api.func.IMapOptApi
import com.cytavel.fmap.protocol.map.api.func.IMarkerOptApi
import com.cytavel.fmap.protocol.map.api.func.INavigatorOptApi
import com.cytavel.fmap.protocol.map.api.func.IPolygonOptApi
import com.cytavel.fmap.protocol.map.api.func.IPolylineOptApi

class HLAMapApi(val view: HLMapContainView) : IHBMapApiInterfaces {

    /**
     * Every read constructs a fresh object, so two reads never return the same instance, although
     * both operate on the same map.
     */
    override val mapOptApi: IMapOptApi get() {
        return HLFMapOptApiImpl(view)
    }

    override val markerOptApi: IMarkerOptApi get() {
        return HLMarkerOptApiImpl(view)
    }

    override val polygonOptApi: IPolygonOptApi get() {
        return HLPolygonOptApiImpl(view)
    }

    override val polylineOptApi: IPolylineOptApi get() {
        return HLPolylineOptApiImpl(view)
    }

    override val circleOptApi: ICircleOptApi get() {
        return HLCircleOptApiImpl(view)
    }

    override val navigatorOptApi: INavigatorOptApi get() {
        return HLRouterOptApiImpl(view)
    }

    override val locationOptApi: ILocationOptApi get() {
        return HLLocationOptApiImpl(view)
    }
}
