/*
 * Each new instance copies its starting color, texture flag, width and texture from the
 * OverlayConfig singleton when it is created.
 */
package com.cytavel.mapbundle.routesearch.entity

import com.cytavel.mapbundle.overlay.OverlayConfig

/**
 * 类描述：路径样式类
 */

class RouteStyleParams {
    var color = OverlayConfig.getInstance().routeColor
    var isUseTexture = OverlayConfig.getInstance().isUseTexture
    var width = OverlayConfig.getInstance().routeWidth
    var texture = OverlayConfig.getInstance().textureRes
}
