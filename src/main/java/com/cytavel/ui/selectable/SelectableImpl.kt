/*
 * Adds press feedback, meaning alpha dimming and scaling, to a view by holding one
 * SelectableViewHelper and forwarding each setting to it. applyAttributes must run first: it
 * creates the helper for the given view, installs its touch listener and then feeds the XML values
 * through the same setters a caller would use. Before that, every setter does nothing, because
 * each one writes through a null-safe call on viewHelper.
 */
package com.cytavel.ui.selectable

import android.util.AttributeSet
import android.view.View
import com.cytavel.ui.R
import java.lang.ref.WeakReference

class SelectableImpl : Selectable {

    override var viewHelper: SelectableViewHelper? = null

    /**
     * A null view returns before anything is set. The helper is created, and its touch listener
     * bound, only on the first call that has a view. Later calls keep that helper and its view and
     * only reapply the attributes. The fallback values here match the helper's own field defaults,
     * so a missing AttributeSet gives the same configuration. changeWhenDisable is not read from
     * XML and keeps the helper's value.
     */
    override fun applyAttributes(view: View?, attributes: AttributeSet?) {
        if (view == null) {
            return
        }
        if (viewHelper == null) {
            viewHelper = SelectableViewHelper(WeakReference(view))
            viewHelper?.bindTouchListener(view)
        }
        val a = view.context.obtainStyledAttributes(attributes, R.styleable.HMUISelectableAlpha)
        setPressedAlpha(a.getFloat(R.styleable.HMUISelectableAlpha_hmui_selectablePressedAlpha, 0.6f))
        setDisableAlpha(a.getFloat(R.styleable.HMUISelectableAlpha_hmui_selectableDisableAlpha, 0.6f))
        setAlphaEnable(a.getBoolean(R.styleable.HMUISelectableAlpha_hmui_selectableAlphaEnable, false))
        setPressedScale(a.getFloat(R.styleable.HMUISelectableAlpha_hmui_selectablePressedScale, 0.9f))
        setScaleEnable(a.getBoolean(R.styleable.HMUISelectableAlpha_hmui_selectableScaleEnable, false))
        setDelayWhenAlphaRecover(a.getInt(R.styleable.HMUISelectableAlpha_hmui_delayAlphaRecover, 250).toLong())
        setScaleWithAnimation(a.getBoolean(R.styleable.HMUISelectableAlpha_hmui_scaleWithAnimation, true))
        setPressScaleDuration(a.getInt(R.styleable.HMUISelectableAlpha_hmui_pressScaleDuration, 40).toLong())
        setReleaseScaleDuration(a.getInt(R.styleable.HMUISelectableAlpha_hmui_releaseScaleDuration, 200).toLong())
        // Returns the TypedArray to the framework once every value has been read; it must not be
        // used after this.
        a.recycle()
    }

    override fun setSelectPressedView(list: List<Int>) {
        viewHelper?.selectPressedViewIds = list
    }

    override fun setPressedAlpha(alpha: Float) {
        viewHelper?.pressedAlpha = alpha
    }

    override fun setDisableAlpha(alpha: Float) {
        viewHelper?.disableAlpha = alpha
    }

    override fun setAlphaEnable(enable: Boolean) {
        viewHelper?.alphaEnable = enable
    }

    override fun setPressedScale(percent: Float) {
        viewHelper?.pressedScale = percent
    }

    override fun setScaleEnable(enable: Boolean) {
        viewHelper?.scaleEnable = enable
    }

    override fun setChangeWhenDisable(enable: Boolean) {
        viewHelper?.changeWhenDisable = enable
    }

    override fun setDelayWhenAlphaRecover(delayMS: Long) {
        viewHelper?.delayAlphaRecover = delayMS
    }

    override fun setScaleWithAnimation(withAnimation: Boolean) {
        viewHelper?.scaleWithAnimation = withAnimation
    }

    override fun setPressScaleDuration(duration: Long) {
        viewHelper?.pressScaleDuration = duration
    }

    override fun setReleaseScaleDuration(duration: Long) {
        viewHelper?.releaseScaleDuration = duration
    }
}
