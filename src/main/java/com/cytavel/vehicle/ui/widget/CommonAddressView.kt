/*
 * Declares callbacks for a common-address widget: scroll offset and progress, address-box bounds,
 * the selected index (nullable) and a click listener.
 */
package com.cytavel.vehicle.ui.widget

interface CommonAddressView {
    //负责滚动动画效果的回调
    fun onOffsetChanged(offset: Float, progress: Int)

    //负责距离地址框的回调
    fun onBoundsChanged(left: Int, top: Int, right: Int, bottom: Int)

    //选中常用地址时的回调
    fun onSelected(index: Int?)

    //地址框的尺寸变动
    fun onBoundsUpdated(left: Int, top: Int, right: Int, bottom: Int)

    //点击地址时的回调
    fun setCommonAddressClickListener(lis: ValueCallback?)
}
