package com.cytavel.fmap.protocol.map

import android.content.Context
import com.cytavel.fmap.protocol.map.api.IHBMapApiInterfaces
import com.cytavel.fmap.protocol.map.listener.HBFMapListener

/**
 * 地图 源
 */
interface IHBFMapSource {

    /**
     * 当前源类型，用于工程里找到对应FMap源视图的标识，不可随意更改。
     */
    fun viewType(): String

    /**
     * 创建地图
     * @param context android context
     * @param params 构建map需要的参数
     * @param mapListener HBFMapListener
     */
    fun createView(context: Context, params: Map<String, Any?>,mapListener: HBFMapListener): IHBFMapBaseView

    /**
     * 获得当前地图源接口对象
     * @param view Fmap View
     */
    fun getApiOpt(view: IHBFMapBaseView): IHBMapApiInterfaces

}
