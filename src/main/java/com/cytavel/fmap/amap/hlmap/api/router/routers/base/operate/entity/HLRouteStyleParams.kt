/*
 * Mutable line style for a drawn route. The defaults are no texture, grey colour, width 20 and a
 * bundled drawable texture. The executer always overwrites isUseTexture, and changes the other
 * fields only when routerParams supplies a value.
 */
package com.cytavel.fmap.amap.hlmap.api.router.routers.base.operate.entity

import android.graphics.Color
import com.cytavel.fmap.hb_fmap_amap.R
import com.cytavel.fmap.protocol.map.common.bean.MopedMapIConBean

class HLRouteStyleParams {

    /** 是否使用纹理 */
    var isUseTexture: Boolean = false

    /** 颜色  */
    var color = Color.GRAY

    /** 宽度  */
    var width: Float = 20f

    /** 纹理  */
    var texture: MopedMapIConBean = MopedMapIConBean().apply {
        type = 0
        resId = R.drawable.moped_route_line
    }
}
