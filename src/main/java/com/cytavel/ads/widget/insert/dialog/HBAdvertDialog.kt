/*
 * Shows an ad creative view, with an optional background view, inside a dimmed AlertDialog that
 * fills the window, and reports how it was closed. The Factory copies flags from the creative's
 * ext into fields and calls create(), so onCreate runs with those fields already set. onCreate
 * inflates the default or fullscreen container, moves childView into it, adds an optional
 * recommend label, then styles the window. The close button, an outside tap and the back key set
 * closeType 0, 1 or 2. Each of these leads to reportClose, which sends a close payload only when
 * both beans are present.
 */
package com.cytavel.ads.widget.insert.dialog

import android.animation.Animator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.cytavel.ads.R
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.ext.AdLog
import com.cytavel.ads.ext.ClickListener
import com.cytavel.ads.library_ads_base.ui.ViewUtils
import com.cytavel.ads.reportcache.AdEventDispatcher
import com.cytavel.ads.reporter.ReportPayload
import com.cytavel.ads.util.DensityHelper

/**
 * 广告弹窗
 */
@Deprecated(message = "", replaceWith = ReplaceWith("HBInsertAdView"))
class HBAdvertDialog(context: Context, themeResId: Int = 0) : AlertDialog(context, themeResId), DismissListener {

    companion object Factory {
        /**
         * Fields are assigned before create() because onCreate reads them. For example,
         * shapedSwitch true hides the close button, and creativeCloseType "2" makes cancelable
         * false, so outside taps neither close the dialog nor report. A null ext leaves both flags
         * true.
         */
        fun create(
            childView: View,
            backgroundView: View?,
            fullScreen: Boolean,
            creativeBean: HBAdCreativeBean,
            adSourcesBean: HBAdSourcesBean

        ): HBAdvertDialog {
            val context = childView.context
            val dialog =
                HBAdvertDialog(context, R.style.HBMobilAdsFullscreenDialogStyle)
            dialog.backgroundView = backgroundView
            dialog.childView = childView
            dialog.creative = creativeBean
            dialog.sources = adSourcesBean
            dialog.fullScreen = fullScreen
            dialog.showCloseButton = creativeBean.ext?.shapedSwitch != true
            dialog.cancelable = creativeBean.ext?.creativeCloseType != "2"
            dialog.create()
            return dialog
        }
    }

    /**
     * Set only by Factory.create; calling create() on a directly constructed dialog throws
     * UninitializedPropertyAccessException when onCreate reads it.
     */
    private lateinit var childView: View
    private var backgroundView: View? = null
    private var fullScreen: Boolean = false
    private var creative: HBAdCreativeBean? = null
    private var sources: HBAdSourcesBean? = null
    private var showCloseButton = true
    private var cancelable = true
    /**
     * -1 means no close has been recorded yet; reportClose only sends for 0, 1 or 2.
     */
    private var closeType = -1
    private var closeReason: String? = null
    private var extras: Bundle? = null
    private var backPressEnabled = true
    private var animator: Animator? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must come before super.onCreate, which installs the dialog content; requesting a window
        // feature after content is added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        val contentLayout = if (!fullScreen) {
            createDefaultLayout()
        } else {
            createFullScreenLayout()
        }
        // The recommend label is added only when the inflated root is a FrameLayout and a creative
        // is set; otherwise it is skipped.
        val layoutFrame = contentLayout as? FrameLayout
        val creative = creative
        if (layoutFrame != null && creative != null) {
            addRecommendTag(layoutFrame, creative)
        }
        applyWindowStyle()
    }

    private fun createDefaultLayout(): View {
        val contentLayout = View.inflate(context, R.layout.hb_ad_dialog_container, null)
        setContentView(contentLayout)
        val container = contentLayout.findViewById<ViewGroup>(R.id.creativeContainer)
        val bgContainer = contentLayout.findViewById<ViewGroup>(R.id.backgroundContainer)
        val dialogClose = contentLayout.findViewById<View>(R.id.actionDialogClose)
        // Hiding the button with GONE still leaves outside taps, when cancelable, and the back key
        // as ways to close.
        dialogClose.visibility = if (showCloseButton) View.VISIBLE else View.GONE
        container.removeAllViews()
        // A view that already has a parent makes addView throw IllegalStateException, so childView
        // is detached first.
        ViewUtils.detachFromParent(childView)
        container.addView(childView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // 设置关闭按钮点击事件
        dialogClose.setOnClickListener(object : ClickListener {
            override fun onItemClick(view: View) {
                reportCloseButton()
            }
        })
        if (backgroundView != null) {
            bgContainer.removeAllViews()
            val backgroundContainer = backgroundView!!
            ViewUtils.detachFromParent(backgroundContainer)
            // Only the default layout checks this; the fullscreen layout always clears the bottom
            // margin.
            if (creative?.ext?.creativeBackground?.backgroundIsFullScreen() == true) {
                // 全屏处理
                (bgContainer.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin = 0
            }
            // The container copies the background view's own layout size, so backgroundView must
            // already carry layoutParams, or this throws.
            bgContainer.layoutParams.width = backgroundContainer.layoutParams.width
            bgContainer.layoutParams.height = backgroundContainer.layoutParams.height
            bgContainer.addView(backgroundContainer)
        }
        // 点击外部区域，关闭弹框
        contentLayout.setOnClickListener { reportOutsideClick() }
        // Posting defers the call until childView has been attached. This variant passes the
        // container's parent, while the fullscreen variant passes the container itself.
        childView.post { onLayoutReady(container.parent as? View) }
        return contentLayout
    }

    /**
     * Differs from the default layout in that the child fills the container and the background's
     * bottom margin is always zeroed.
     */
    private fun createFullScreenLayout(): View {
        val contentLayout = View.inflate(context, R.layout.hb_ad_dialog_container_fullscreen, null)
        setContentView(contentLayout)
        val container = contentLayout.findViewById<ViewGroup>(R.id.creativeContainer)
        val bgContainer = contentLayout.findViewById<ViewGroup>(R.id.backgroundContainer)
        val dialogClose = contentLayout.findViewById<View>(R.id.actionDialogClose)
        dialogClose.visibility = if (showCloseButton) View.VISIBLE else View.GONE
        container.removeAllViews()
        ViewUtils.detachFromParent(childView)
        container.addView(childView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // 设置关闭按钮
        dialogClose.setOnClickListener(object : ClickListener {
            override fun onItemClick(view: View) {
                reportCloseButton()
            }
        })
        if (backgroundView != null) {
            val backgroundContainer = backgroundView!!
            ViewUtils.detachFromParent(backgroundContainer)
            (bgContainer.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin = 0
            bgContainer.layoutParams.width = backgroundContainer.layoutParams.width
            bgContainer.layoutParams.height = backgroundContainer.layoutParams.height
            bgContainer.removeAllViews()
            bgContainer.addView(backgroundContainer)
        }
        // 点击外部区域，关闭弹框
        contentLayout.setOnClickListener { reportOutsideClick() }
        childView.post { onLayoutReady(container) }
        return contentLayout
    }

    /**
     * Returns early for null or empty text. The label is 26 by 15 dp, placed 36 dp from the end
     * and 124 dp from the bottom; at density 2 that is about 52 by 30 px. Any exception is
     * swallowed, leaving no label.
     */
    private fun addRecommendTag(bg: FrameLayout, creativeBean: HBAdCreativeBean) {
        val text = creativeBean.ext?.recommendText
        if (text.isNullOrEmpty()) {
            return
        }
        try {
            val recommendField = TextView(context)
            val boxShape = GradientDrawable()
            boxShape.setColor(Color.parseColor("#33242729"))
            boxShape.cornerRadius = DensityHelper.dpToPx(context, 4F).toFloat()
            val params = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            params.gravity = Gravity.END or Gravity.BOTTOM
            recommendField.text = text
            recommendField.gravity = Gravity.CENTER
            recommendField.background = boxShape
            recommendField.setTextColor(Color.WHITE)
            params.width = DensityHelper.dpToPx(context, 26f)
            params.height = DensityHelper.dpToPx(context, 15f)
            params.marginEnd = DensityHelper.dpToPx(context, 36f)
            params.bottomMargin = DensityHelper.dpToPx(context, 124f)
            recommendField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f)
            bg.addView(recommendField, params)
        } catch (e: Throwable) {

        }
    }

    private fun applyWindowStyle() {
        // Touch-outside cancel follows the same cancelable flag that gates reportOutsideClick.
        setCanceledOnTouchOutside(cancelable)
        window?.apply {
            setGravity(Gravity.CENTER)
            val params = attributes
            // Takes effect together with FLAG_DIM_BEHIND, added below, to darken whatever sits
            // behind the dialog.
            params.dimAmount = 0.5f
            params.horizontalMargin = 0f
            params.verticalMargin = 0f
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.MATCH_PARENT
            attributes = params
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
            // A transparent background removes the default dialog frame, so the inflated layout
            // covers the whole window.
            setBackgroundDrawable(InsetDrawable(ColorDrawable(Color.TRANSPARENT), 0))
        }
    }

    /**
     * 点击关闭按钮
     */
    private fun reportCloseButton() {
        dismissByType(0, "点击关闭按钮")
    }

    /**
     * 点击外部区域
     */
    private fun reportOutsideClick() {
        // Only outside taps check cancelable; the close button always closes.
        if (cancelable) {
            dismissByType(1, "点击外部区域")
        }
    }

    override fun dismiss() {
        try {
            // Dismiss is ignored while the animator runs, and exceptions from super.dismiss are
            // swallowed.
            if (animator?.isRunning == true) {
                return
            }
            super.dismiss()
        } catch (e: Throwable) {

        }
    }

    override fun onBackPressed() {
        // The close is reported before super.onBackPressed. Super closes the dialog according to
        // Dialog's own cancelable setting, not this class's cancelable field.
        if (backPressEnabled) {
            closeType = 2
            closeReason = "back 操作"
            reportClose()
        }
        // 继续执行关闭弹框
        super.onBackPressed()
    }

    override fun show() {
        try {
            // Exceptions such as a bad window token from a finishing activity are swallowed, so
            // the dialog may silently not appear.
            super.show()
        } catch (e: Throwable) {

        }
    }

    override fun dismissByType(type: Int, reason: String?, extras: Bundle?) {
        // While the animator runs, both closing and reporting are skipped. The type and reason are
        // stored before dismiss() because reportClose reads them afterwards; since dismiss
        // swallows errors, the report is still sent.
        if (animator?.isRunning == true) {
            return
        }
        closeType = type
        closeReason = reason
        this.extras = extras
        dismiss()
        reportClose()
    }

    private fun reportClose() {
        // Without both beans nothing is reported, so only dialogs built by Factory.create send
        // close events.
        val creative = creative ?: return
        val sources = sources ?: return
        if (closeType == 0 || closeType == 1 || closeType == 2) {
            AdLog.log("report dialog close event: $closeType $closeReason")
            // For example, impid "42" with type 1 gives url "close_adMaster_42" and extras
            // closeType "1".
            val payload = ReportPayload().apply {
                this.source = sources.ext?.pageId
                this.url = "close_adMaster_" + sources.impid
                this.extras = hashMapOf("closeType" to closeType.toString())
            }
            AdEventDispatcher.checkCreative(
                creative, payload
            )
        }
    }

    private fun onLayoutReady(parent: View?) {
    }

}
