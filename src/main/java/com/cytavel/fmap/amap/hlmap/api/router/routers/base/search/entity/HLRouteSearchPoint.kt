/*
 * Route endpoint: its coordinates, an optional marker icon and whether that icon is shown.
 */
package com.cytavel.fmap.amap.hlmap.api.router.routers.base.search.entity

import com.cytavel.fmap.protocol.map.common.bean.MopedMapIConBean

class HLRouteSearchPoint(
    var latitude: Double = 0.0,
    var longitude: Double = 0.0,
) {
    var icon: MopedMapIConBean? = null
    var isShowIcon = true
}
