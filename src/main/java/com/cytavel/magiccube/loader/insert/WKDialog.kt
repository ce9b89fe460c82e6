/*
 * An AlertDialog that shows a MagicBoxLayout with window width taken from the layout's first
 * child, and gravity, dim and cancel behaviour taken from DialogParams. The layout must be
 * assigned, as create() does, before onCreate runs, because onCreate reads it to set the content.
 * onCreate sets the content first and then applies the window attributes. show() does nothing when
 * the activity is no longer alive and runs the real show through runSafely.
 */
package com.cytavel.magiccube.loader.insert

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.os.Bundle
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.annotation.StyleRes
import androidx.appcompat.app.AlertDialog
import com.cytavel.library_magiccube.R
import com.cytavel.magiccube.loader.DialogParams
import com.cytavel.magiccube.util.ActivityUtils
import com.cytavel.magiccube.util.runSafely
import com.cytavel.magiccube.widget.MagicBoxLayout

class WKDialog(
    context: Activity,
    private val params: DialogParams,
    @StyleRes theme: Int = 0
) : AlertDialog(context, theme) {
    /**
     * Lateinit: reading it before create() assigns it throws UninitializedPropertyAccessException
     * in onCreate.
     */
    private lateinit var magicBoxLayout: MagicBoxLayout

    companion object Factory {
        fun create(
            activity: Activity,
            view: MagicBoxLayout,
            params: DialogParams
        ): WKDialog =
            WKDialog(activity, params, R.style.MagicBox_CustomerDialogStyle).apply {
                magicBoxLayout = view
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate and setContentView, because Android only accepts window
        // features before content is installed.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        magicBoxLayout.gravity = params.gravity
        magicBoxLayout.fitsSystemWindows = true
        setContentView(magicBoxLayout)

        applyWindowLayout()
    }

    private fun applyWindowLayout() {
        // The window width follows the first child's layout width, or WRAP_CONTENT when there is
        // no child or it has no layout params. A MATCH_PARENT child gives a full-width window.
        val child = magicBoxLayout.getChildAt(0)
        val targetWidth = child?.layoutParams?.width ?: ViewGroup.LayoutParams.WRAP_CONTENT

        // Back-key cancel is controlled by params.fullscreen, not by params.cancelable.
        setCancelable(params.fullscreen)
        setCanceledOnTouchOutside(params.canceledOnTouchOutside)

        window?.apply {
            setGravity(params.gravity)
            // The modified attributes are assigned back so the window applies the new dim, margin
            // and width.
            attributes = attributes.apply {
                dimAmount = params.dimAmount
                horizontalMargin = 0f
                width = targetWidth
            }
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            // Clearing this flag lets an input method be shown for text fields inside the layout.
            clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
            // Gives a transparent background with no inset, so only the layout itself draws.
            setBackgroundDrawable(InsetDrawable(ColorDrawable(Color.TRANSPARENT), 0))
        }
    }

    /**
     * Guards against showing over a finished activity, and any failure of the real show is handled
     * by runSafely.
     */
    override fun show() {
        if (ActivityUtils.isActivityAlive(context)) {
            runSafely { super.show() }
        }
    }
}
