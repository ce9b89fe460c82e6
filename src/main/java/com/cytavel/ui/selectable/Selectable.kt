package com.cytavel.ui.selectable

import android.util.AttributeSet
import android.view.View

/**
 * Setters that configure a SelectableViewHelper; they take effect only once viewHelper exists.
 */
interface Selectable {

    var viewHelper: SelectableViewHelper?


    /**
     *
     *按下时需要改变状态的子View的ID列表
     * @param list
     */
    fun setSelectPressedView(list: List<Int>)


    /**
     * 设置点击时的alpha值
     * @param alpha Float
     */
    fun setPressedAlpha(alpha: Float)


    /**
     * 设置失效时的alpha值
     * @param alpha Float
     */
    fun setDisableAlpha(alpha: Float)

    /**
     *是否需要alpha变化的状态
     * @param enable Boolean
     */
    fun setAlphaEnable(enable: Boolean)


    /**
     * 设置缩放的值
     * @param percent Float  百分比 <1.0f 越小越明显，值为1即不缩放
     */
    fun setPressedScale(percent: Float)

    /**
     *是否需要缩放的状态
     * @param enable Boolean
     */
    fun setScaleEnable(enable: Boolean)

    /**
     * View enable失效时是否使用alpha机制
     * @param enable Boolean
     */
    fun setChangeWhenDisable(enable: Boolean)


    /**
     * 完成一次点击后，alpha值复原的延时
     * @param delayMS Long
     */
    fun setDelayWhenAlphaRecover(delayMS: Long)


    /**
     * View进行scale时是否需要有动画效果
     * @param withAnimation
     */
    fun setScaleWithAnimation(withAnimation: Boolean)


    /**
     * View实现 "按下时"的缩小动画，缩小的时长
     * @param duration
     */
    fun setPressScaleDuration(duration:Long)


    /**
     * View实现 "释放后"的恢复动画 时长
     * @param duration
     */
    fun setReleaseScaleDuration(duration:Long)


    /**
     * Must run before the other setters, since it is where the helper gets created.
     */
    fun applyAttributes(view: View?, attributes: AttributeSet?)


}
