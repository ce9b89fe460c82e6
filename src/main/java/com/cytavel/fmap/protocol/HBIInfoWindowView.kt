package com.cytavel.fmap.protocol

import android.content.Context
import android.view.View

/**
 * 自定义 Marker InfoWindow 接口，需要写到业务代码实现如下接口，并遵循 [Service] 标准注册到服务
 */
interface HBIInfoWindowView {

    /**
     * 标记view对应的服务标准
     */
    fun getResId(): String


    /**
     * 获取自定义 Marker view
     *
     * @param [context] 上下文
     * @param paramsJson 地图 marker 参数
     */
    fun getMarkView(
        context: Context,
        paramsJson: Map<String?, Any?>?,
        listener: HBFMapViewListener,
        actionCallback: HBFMapActionListener?
    )

    /**
     * 获取自定义 InFo Window view
     *
     * @param [context] 上下文
     * @param paramsJson 地图 InFo Window 参数
     */
    fun getInfoWindowView(
        context: Context,
        paramsJson: Map<String?, Any?>?,
        actionCallback: HBFMapActionListener
    ): View?

   /**
    * 获取自定义 网络图片
    *
    * @param [context] 上下文
    * @param imgPath 网络图片地址
    */
    fun getBitmapFormNetwork(
       context: Context,
       imgPath : String,
       callback: OnBitmapFormNetworkCallback
   ) {}

   /**
    * 获取自定义 返回Bitmap
    *
    * @param [context] 上下文
    * @param paramsJson 地图 marker 参数
    */
   fun getMarkViewByBitmap(
       context: Context,
       paramsJson: Map<String?, Any?>?,
       callback: OnMarkViewByBitmapCallback
   ) {}
}
