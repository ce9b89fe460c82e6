/*
 * A full-screen AlertDialog variant. The window fills the screen and the MagicBoxLayout is placed
 * inside a FrameLayout at params.gravity, sized to its first child. The rest of the frame acts as
 * the outside area: tapping it dismisses the dialog when canceledOnTouchOutside is true, while the
 * layout's own click listener consumes taps inside it. Unlike WKDialog, the dim amount and window
 * gravity are fixed at 0.5 and centre, so params.dimAmount is not used. As with WKDialog, create()
 * must set the lateinit layout before onCreate runs, which also removes the layout from any
 * earlier parent so it can be added to the new frame.
 */
package com.cytavel.magiccube.loader.insert

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.annotation.StyleRes
import androidx.appcompat.app.AlertDialog
import com.cytavel.library_magiccube.R
import com.cytavel.magiccube.loader.DialogParams
import com.cytavel.magiccube.util.ActivityUtils
import com.cytavel.magiccube.util.runSafely
import com.cytavel.magiccube.widget.MagicBoxLayout

class WKDialogV2(
    context: Activity,
    private val params: DialogParams,
    @StyleRes theme: Int = 0
) : AlertDialog(context, theme) {
    /**
     * Assigned only by create(); onCreate reads it, detaches it from an old parent and wraps it in
     * a new frame.
     */
    private lateinit var magicBoxLayout: MagicBoxLayout

    companion object Factory {
        fun create(
            activity: Activity,
            view: MagicBoxLayout,
            params: DialogParams
        ): WKDialogV2 =
            WKDialogV2(activity, params, R.style.MagicBox_FullscreenDialogStyle).apply {
                magicBoxLayout = view
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS exists only from API 21, so older versions skip it.
        if (Build.VERSION.SDK_INT >= 21) {
            window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }
        window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )

        //保证最顶层为诱点浮层FrameLayout
        val fl = FrameLayout(context)
        (magicBoxLayout.parent as? ViewGroup)?.removeView(magicBoxLayout)

        // Null when the layout has no children. The size lookups below then fall back to
        // WRAP_CONTENT.
        val child = magicBoxLayout.getChildAt(0)

        // Making the layout clickable consumes taps inside it, so they do not reach the frame's
        // dismiss listener.
        magicBoxLayout.setOnClickListener {
            //拦截点击，避免触发外层关闭
        }
        // Width and height both come from the first child's layout params, or WRAP_CONTENT when
        // there is no child or it has no params.
        val targetWidth = child?.layoutParams?.width ?: ViewGroup.LayoutParams.WRAP_CONTENT

        val targetHeight = child?.layoutParams?.height ?: ViewGroup.LayoutParams.WRAP_CONTENT

        //宽高使用content
        val lp = FrameLayout.LayoutParams(
            targetWidth,
            targetHeight
        )
        // Positions the layout inside the full-screen frame. With the default BOTTOM or
        // CENTER_HORIZONTAL it sits at the bottom centre.
        lp.gravity = params.gravity
        //添加到根布局
        fl.addView(magicBoxLayout, lp)
        // The frame is the content and fills the window, so every tap outside the layout lands on
        // it.
        setContentView(fl, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT))
        // Because the window covers the screen, this listener supplies the outside-tap dismissal.
        // dismiss() fires the dismiss listener, which reports the flag that was last stored.
        if (params.canceledOnTouchOutside) {
            fl.setOnClickListener {
                dismiss()
            }
        }
        // Runs after the content is set, so the full-screen size and flags apply to the finished
        // window.
        applyWindowLayout()
    }



    private fun applyWindowLayout() {
        // As in WKDialog, back-key cancel follows params.fullscreen.
        setCancelable(params.fullscreen)
        setCanceledOnTouchOutside(params.canceledOnTouchOutside)


        window?.apply {
            setGravity(Gravity.CENTER)
            attributes = attributes.apply {
                // Fixed at 0.5 whatever params.dimAmount holds.
                dimAmount = 0.5f
                horizontalMargin = 0f
                verticalMargin = 0f
                // Sets full size again through the attributes so the window and its frame cover
                // the whole screen.
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.MATCH_PARENT
            }
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
            setBackgroundDrawable(InsetDrawable(ColorDrawable(Color.TRANSPARENT), 0))
        }
    }

    /**
     * Skips showing when the activity is no longer alive, and wraps the real show in runSafely.
     */
    override fun show() {
        if (ActivityUtils.isActivityAlive(context)) {
            runSafely { super.show() }
        }
    }
}
