/*
 * Shows a given content view in a fullscreen-styled dialog over a dimmed background. The Factory
 * must be used: it sets contentView, the optional close view and width before calling create(),
 * because onCreate reads contentView and applyWindowStyle reads width, and contentView is
 * lateinit. Taps on the content, on the close view or outside all dismiss the dialog, and show and
 * dismiss catch their own throwables.
 */
package com.cytavel.ads.widget.insert.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import com.cytavel.ads.R
import com.cytavel.ads.ext.AdDebugger
import com.cytavel.ads.ext.ClickListener

/**
 * 广告弹窗
 */
@Deprecated(message = "", replaceWith = ReplaceWith("HBInsertAdView"))
class HBBannerInsertDialog(context: Context, themeResId: Int = 0) : AlertDialog(context, themeResId) {

    companion object Factory {
        /**
         * width is applied as the window width, so it takes WindowManager.LayoutParams values:
         * pixels or MATCH_PARENT. The default of 0 is used if it is never set.
         */
        fun create(
            contentView: View,
            closeView: View?,
            width: Int

        ): HBBannerInsertDialog {
            val context = contentView.context
            val dialog =
                HBBannerInsertDialog(context, R.style.HBMobilAdsFullscreenDialogStyle)
            dialog.contentView = contentView
            dialog.closeView = closeView
            dialog.width = width
            // create() runs onCreate at once, so the window is already styled when the caller
            // later calls show.
            dialog.create()
            return dialog
        }
    }

    private lateinit var contentView: View
    private var width: Int = 0
    private var closeView: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must come before super.onCreate, since window features can no longer be requested once
        // the content is installed.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        // Lets the window draw the backgrounds of the status and navigation bars.
        window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        // contentView is the whole dialog content, so any tap it receives closes the dialog.
        contentView.setOnClickListener {
            dismiss()
        }
        setContentView(contentView)
        // The close view goes through the same dismiss override, so its errors are caught too.
        closeView?.setOnClickListener(object : ClickListener {
            override fun onItemClick(view: View) {
                dismiss()
            }
        })
        applyWindowStyle()
    }

    private fun applyWindowStyle() {
        // Outside touches always close this dialog.
        setCanceledOnTouchOutside(true)
        window?.apply {
            setGravity(Gravity.CENTER)
            // attributes gives the current params; assigning them back at the end is what applies
            // the dim amount and width.
            val params = attributes
            // Half dimming takes effect only with FLAG_DIM_BEHIND, added below.
            params.dimAmount = 0.5f
            params.horizontalMargin = 0f
            // This overrides the MATCH_PARENT width set in onCreate; the height stays
            // MATCH_PARENT.
            params.width = width
            attributes = params
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            // Clearing FLAG_ALT_FOCUSABLE_IM lets an input method show over the dialog when its
            // content has text fields.
            clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
            // A transparent background with zero inset removes the default dialog frame, leaving
            // only the content view over the dim.
            setBackgroundDrawable(InsetDrawable(ColorDrawable(Color.TRANSPARENT), 0))
        }
    }

    override fun dismiss() {
        // Any Throwable from dismissing is printed instead of thrown, so a dismiss never fails for
        // the caller.
        try {
            AdDebugger()
            super.dismiss()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    override fun show() {
        try {
            // Throwables from showing are dropped, so a caller learns whether the dialog is up
            // only through isShowing.
            super.show()
        } catch (e: Throwable) {

        }
    }

}
