package com.cytavel.fmap.protocol.anim

import android.os.Handler

/**
 * 普通Marker动画
 */
interface IHBFMapMarkerAnimation {

    /**
     * 获得类型
     * @return 类型唯一标识
     */
    val animationType: String

    /**
     * 显示Marker动画
     * @param map HBMap 核心对象，可通过此对象获得地图或核心对象主体
     * @param marker animation 的主体对象
     * @param handler 切换到主线程、做出延时操作、或者获取Looper、MessageQueue等
     */
    fun showAnimation(map: Any, marker: Any, handler: Handler)

}
