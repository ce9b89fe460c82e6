/*
 * Sets the contract between the dialog frame and the content it shows. It also defines
 * ContentConfig, a mutable holder for one button's text, style, click listener and v2 sizing. Each
 * create* method may return null for a part the content does not have, and setupLayout then
 * receives that null in the matching parameter.
 */
package com.cytavel.ui.app.dialog

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.cytavel.ui.R

/**
 * What a [ContentProviderDialog] asks of its content: the dialog inflates its frame, hands the
 * containers over in [bindDialog], then places the views that the create* calls return and lets
 * the content adjust them in [setupLayout].
 */
interface IDialogContentProvider {

    /**
     * Runs before any create* call, so an implementation can keep the dialog and the containers
     * here and use them later in setupLayout or findViewByTag.
     */
    fun bindDialog(context: Context, dialog: ContentProviderDialog, rootView: RelativeLayout, topContainer: FrameLayout,
                   contentContainer: FrameLayout, bottomContainer: FrameLayout)

    /** Goes into the top container. */
    fun createHeaderView(context: Context): View?

    /** Goes into the root, over the other containers. */
    fun createCloseView(context: Context): View?

    /** Goes into the content container. */
    fun createView(context: Context): View?

    /** Goes into the bottom container. */
    fun createFooterView(context: Context): View?

    fun setupLayout(context: Context, rootView: RelativeLayout, header: View?, closeView: View?, contentView: View?, footer: View?)

    /**
     * Returns null when no view carries the tag; the caller chooses the view type T at the call
     * site.
     */
    fun <T : View> findViewByTag(tag: String): T?

    /** A click listener that can be written as a lambda from Kotlin. */
    fun interface ClickListener : View.OnClickListener

    /** One button of a dialog. */
    open class ContentConfig {
        var text: CharSequence? = null
        /** 0 for a filled button, 1 for a stroked one. */
        var buttonType = 0
        var clickListener: View.OnClickListener? = null
        /** When true the dialog closes itself after the click. */
        var isVisible = false
        /** Height of a v2 button, in dp. */
        var minHeight = 40
        /** Text size of a v2 button, in sp. */
        var textSize = 16
        /** Text colour and background of a filled v2 button. */
        var textColorRes = R.color.hmui_color_white_a1
        var backgroundResource = R.drawable.hmui_button_fill_bg_selector
        var isBold = false
    }
}
