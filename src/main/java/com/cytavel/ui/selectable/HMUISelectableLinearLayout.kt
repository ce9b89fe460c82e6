/*
 * A LinearLayout that routes every Selectable call to a private SelectableImpl. It applies the
 * Selectable XML attributes during construction and relays each press change to the helper's
 * viewHelper.
 */
package com.cytavel.ui.selectable

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

/**
 * 描述: 为[LinearLayout]添加[Selectable]能力
 */
class HMUISelectableLinearLayout @JvmOverloads constructor(
    context: Context,
    var attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), Selectable {

    /**
     * Must stay above the init block: Kotlin initializes members in order, and applyAttributes
     * uses this helper.
     */
    private val helper = SelectableImpl()

    init {
        // Hands this view and the constructor's attrs to the helper.
        applyAttributes(this, attrs)
    }

    open fun init() {}

    override fun applyAttributes(view: View?, set: AttributeSet?) =
        helper.applyAttributes(view, set)

    /**
     * Lives in the helper; with null, a press only changes the standard pressed state.
     */
    override var viewHelper: SelectableViewHelper?
        get() = helper.viewHelper
        set(value) {
            helper.viewHelper = value
        }
    override fun setAlphaEnable(enable: Boolean) = helper.setAlphaEnable(enable)
    override fun setScaleEnable(enable: Boolean) = helper.setScaleEnable(enable)
    override fun setChangeWhenDisable(enable: Boolean) = helper.setChangeWhenDisable(enable)
    override fun setPressedAlpha(alpha: Float) = helper.setPressedAlpha(alpha)
    override fun setDisableAlpha(alpha: Float) = helper.setDisableAlpha(alpha)
    override fun setDelayWhenAlphaRecover(delayMS: Long) = helper.setDelayWhenAlphaRecover(delayMS)
    override fun setScaleWithAnimation(withAnimation: Boolean) = helper.setScaleWithAnimation(withAnimation)
    override fun setPressedScale(percent: Float) = helper.setPressedScale(percent)
    override fun setPressScaleDuration(duration: Long) = helper.setPressScaleDuration(duration)
    override fun setReleaseScaleDuration(duration: Long) = helper.setReleaseScaleDuration(duration)
    override fun setSelectPressedView(list: List<Int>) = helper.setSelectPressedView(list)


    /**
     * super comes first, so the pressed state is current before the helper gets the new value.
     */
    override fun setPressed(pressed: Boolean) {
        super.setPressed(pressed)
        viewHelper?.applyPressState(this, pressed)
    }
}
