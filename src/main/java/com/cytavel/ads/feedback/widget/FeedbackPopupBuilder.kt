/*
 * A fluent builder that collects popup options and applies them only in showAsDropDown. Each call
 * there creates a fresh focusable PopupWindow, so one builder can show several popups with the
 * same settings.
 */
package com.cytavel.ads.feedback.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.widget.PopupWindow

/**
 * Builds and shows the feedback ("not interested") popup below its anchor. Sizes and offsets in
 * px.
 */
class FeedbackPopupBuilder(private val context: Context, private val width: Int, private val height: Int) {

    /**
     * When this is unset, an empty View is shown instead.
     */
    private var contentView: View? = null
    private var gravity = Gravity.NO_GRAVITY
    /**
     * -1 keeps the platform's default popup animation; 0 would turn animation off.
     */
    private var animationStyle = -1
    private var outsideTouchable = false
    private var offsetX = 0
    private var offsetY = 0
    /**
     * Replaces the content's end padding when the popup is shown; the other three paddings are
     * kept.
     */
    private var paddingEnd = 0
    private var dismissListener: PopupWindow.OnDismissListener? = null

    fun setContentView(view: View) = apply { contentView = view }

    fun setGravity(gravity: Int) = apply { this.gravity = gravity }

    fun setAnimationStyle(style: Int) = apply { animationStyle = style }

    fun setOutsideTouchable(touchable: Boolean) = apply { outsideTouchable = touchable }

    fun setOffsetX(offset: Int) = apply { offsetX = offset }

    fun setOffsetY(offset: Int) = apply { offsetY = offset }

    fun setPaddingEnd(padding: Int) = apply { paddingEnd = padding }

    fun setOnDismissListener(listener: PopupWindow.OnDismissListener) = apply { dismissListener = listener }

    fun showAsDropDown(anchor: View): PopupWindow {
        val content = contentView ?: View(context)
        // Uses relative padding, so the end side is the left one in right-to-left layouts. The
        // caller's view itself is changed.
        content.setPaddingRelative(content.paddingStart, content.paddingTop, paddingEnd, content.paddingBottom)
        // The true argument makes the popup focusable, so it takes key events while it is shown.
        return PopupWindow(content, width, height, true).apply {
            setBackgroundDrawable(ColorDrawable(Color.WHITE))
            isOutsideTouchable = outsideTouchable
            animationStyle = this@FeedbackPopupBuilder.animationStyle
            setOnDismissListener(dismissListener)
            // The gravity aligns the popup against the anchor, and the offsets in px are applied
            // on top of that.
            showAsDropDown(anchor, offsetX, offsetY, gravity)
        }
    }
}
