/*
 * Holds a route line's style: texture on or off, a texture icon defaulting to a bundled drawable,
 * grey colour and width 20F. The executer replaces these only when its params supply usable
 * values.
 */
package com.cytavel.fmap.amap.api.router.routers.base.operate.entity

import android.graphics.Color
import com.cytavel.fmap.hb_fmap_amap.R
import com.cytavel.fmap.protocol.map.common.bean.MopedMapIConBean

/**
 * 线条控制
 */
class RouteStyleParams {
    /**
     * 是否使用纹理
     */
    var isUseTexture: Boolean = false

    /**
     * 纹理
     */
    var texture: MopedMapIConBean = MopedMapIConBean().apply {
        this.type = 0
        this.resId = R.drawable.moped_route_line
    }

    /**
     * 线条颜色
     */
    var color: Int = Color.GRAY

    /**
     * 宽度
     */
    var width: Float = 20F
}
