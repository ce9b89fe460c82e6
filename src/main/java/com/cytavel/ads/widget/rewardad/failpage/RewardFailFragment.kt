/*
 * The fragment embeds a caller-supplied container ad view in a full-screen dialog and grants a
 * reward once the user comes back more than 3 s after an ad event. Callers set containerAd and
 * failPageListener before the view is created, because setupViews reads them then. Each ad event
 * stamps resumeTime, and the next onResume turns that stamp into either a reward (onRetry) or the
 * fail dialog. The "跳过" link and the back key open a quit dialog. onDestroy always ends with
 * onClose and releases the ad.
 */
package com.cytavel.ads.widget.rewardad.failpage

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.fragment.app.DialogFragment
import com.cytavel.ads.R
import com.cytavel.ads.event.AdEvent
import com.cytavel.ads.ext.DensityUtils
import com.cytavel.ads.widget.SafeLottieAnimationView
import com.cytavel.ads.widget.container.HBContainerAdView
import com.cytavel.imageloader.ImageLoader
import com.cytavel.ui.layout.HMUIRelativeLayout

/**
 * 激励视频失败页，以 DialogFragment 形式展示。
 */
class RewardFailFragment : DialogFragment() {

    private lateinit var rootView: View
    var containerAd: HBContainerAdView? = null
    var failPageListener: FailPageListener? = null
    /**
     * Time of the last ad event seen before the reward; 0 means onResume has nothing to check.
     */
    private var resumeTime: Long = 0
    /**
     * Once true, ad events no longer stamp resumeTime, and the back key falls through to default
     * handling.
     */
    private var rewardGranted = false
    private val autoCloseDelayMs = 3000L
    private var quitDialog: QuitDialog? = null
    private var failDialog: FailDialog? = null
    /**
     * Keeps the window setup to a single run, though onStart can run many times.
     */
    private var pageShown = false

    private val iconCloseUrl = "https://resource.example/reward_falllback_icon_close.png"
    private val remindUrl = "https://resource.example/reward_video_fallback_remind.png"
    private val giftUrl = "https://resource.example/reward_video_fallback_gift.png"
    private val fingerJsonUrl = "https://resource.example/reward_video_fallback_finger.json"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.activity_reward_fail, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    private fun setupViews() {
        attachContainerAd()
        setTipsWithLink("点击后停留3s，领取奖励 | 跳过", "跳过") {
            showQuitDialog()
        }
        val icon = rootView.findViewById<ImageView>(R.id.iv_bottom_icon)
        ImageLoader.loadUrl(giftUrl, icon)
        val lottie = rootView.findViewById<SafeLottieAnimationView>(R.id.lottieAnimation)
        lottie.setAnimationFromUrl(fingerJsonUrl)
        lottie.playAnimation()
    }

    /**
     * With no ad set, this reports error -1 and returns, so the page shows only its tips and
     * images.
     */
    private fun attachContainerAd() {
        val ad = containerAd
        if (ad == null) {
            reportError(-1, "HBContainerAdView为空")
            return
        }
        // Each ad event before the reward overwrites the stamp, so the wait is measured from the
        // latest event.
        ad.setAdListener(object : HBContainerAdView.ContainerAdListener() {
            override fun onAdEvent(adEvent: AdEvent) {
                super.onAdEvent(adEvent)
                if (!rewardGranted) {
                    resumeTime = System.currentTimeMillis()
                }
            }
        })
        // Index 0 places the ad beneath the layout's other children, so the tips and images draw
        // on top.
        rootView.findViewById<RelativeLayout>(R.id.main).addView(ad, 0)
    }

    /**
     * The span covers the first occurrence of linkText; for "已获得奖励 | 关闭" with "关闭" that is indices
     * 8 to 10. LinkMovementMethod is what makes the span clickable, and highlightColor 0 hides the
     * press highlight.
     */
    private fun setTipsWithLink(text: String, linkText: String, action: (View) -> Unit) {
        val tv = rootView.findViewById<TextView>(R.id.tips)
        val spannable = SpannableString(text)
        spannable.setSpan(LinkSpan(action), text.indexOf(linkText), text.indexOf(linkText) + linkText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        tv.text = spannable
        tv.movementMethod = LinkMovementMethod.getInstance()
        tv.highlightColor = 0
    }

    /**
     * Example: an event at t followed by a resume at t+3500 gives elapsed 3500 > 3000, so the
     * reward is granted; at exactly t+3000 the fail dialog shows instead. Resetting resumeTime
     * means a later resume with no new ad event does nothing.
     */
    override fun onResume() {
        super.onResume()
        if (!rewardGranted && resumeTime > 0) {
            val elapsed = System.currentTimeMillis() - resumeTime
            if (elapsed > autoCloseDelayMs) {
                onRewardGranted()
            } else {
                showFailDialogNow()
            }
            resumeTime = 0
        }
    }

    override fun onStart() {
        super.onStart()
        if (!pageShown) {
            setupDialogWindow()
            pageShown = true
        }
    }

    /**
     * The dialog exists only from onStart on, which is why this runs there and not in
     * onViewCreated.
     */
    private fun setupDialogWindow() {
        val dlg = dialog
        dlg?.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent?): Boolean {
                // Acting only on ACTION_UP lets one press open the quit dialog once; returning
                // true keeps the dialog from being cancelled. After the reward, false lets the
                // back key close the page as usual.
                if (keyCode == KeyEvent.KEYCODE_BACK && event?.action == KeyEvent.ACTION_UP && !rewardGranted) {
                    showQuitDialog()
                    return true
                }
                return false
            }
        })
        // The transparent background and MATCH_PARENT layout let the page fill the screen.
        dlg?.window?.setBackgroundDrawable(android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT))
        dlg?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /**
     * The tips are swapped to a close link, the flag is set, and then the listener gets onRetry.
     */
    private fun onRewardGranted() {
        setTipsWithLink("已获得奖励 | 关闭", "关闭") {
            dismissSelf()
        }
        rewardGranted = true
        notifyRetry()
    }

    private fun dismissSelf() {
        this.dismiss()
    }

    private fun showFailDialogNow() {
        showFailDialog()
    }

    /**
     * onClose fires on every destroy, whether or not the reward was granted; the ad is released
     * after that.
     */
    override fun onDestroy() {
        super.onDestroy()
        notifyClosed()
        containerAd?.release()
    }

    private fun notifyRetry() {
        failPageListener?.onRetry()
    }

    private fun notifyClosed() {
        failPageListener?.onClose()
    }

    private fun reportError(code: Int, msg: String?) {
        failPageListener?.onError(code, msg)
    }

    private fun showQuitDialog() {
        // Each dialog is created once and then reused; with no context, none is created or shown.
        if (quitDialog == null) quitDialog = context?.let { QuitDialog(it) }
        quitDialog?.show()
    }

    private fun showFailDialog() {
        if (failDialog == null) failDialog = context?.let { FailDialog(it) }
        failDialog?.show()
    }

    /**
     * "tvQuit" closes both this dialog and the fragment; continue and the close icon close only
     * this dialog.
     */
    inner class QuitDialog(context: Context) : AppCompatDialog(context, R.style.BackgroundDimDialogStyle) {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.dialog_quit)
            val tvQuit = findViewById<TextView>(R.id.tvQuit)
            val tvContinue = findViewById<TextView>(R.id.tvContinue)
            val imgClose = findViewById<ImageView>(R.id.img_close)
            val rl = findViewById<HMUIRelativeLayout>(R.id.rl_container)
            // The 12 dp corner radius is converted to pixels for the container.
            rl?.setRadius(DensityUtils.dpToPx(12f).toInt())
            tvQuit?.setOnClickListener { dismiss(); dismissSelf() }
            tvContinue?.setOnClickListener { dismiss() }
            imgClose?.let {
                ImageLoader.loadUrl(iconCloseUrl, it)
                it.setOnClickListener { dismiss() }
            }
            setCanceledOnTouchOutside(false)
        }
    }

    /**
     * "tvReget" only closes this dialog, so the user stays on the page; "tvAbandom" also closes
     * the fragment.
     */
    inner class FailDialog(context: Context) : AppCompatDialog(context, R.style.BackgroundDimDialogStyle) {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.dialog_fail)
            val tvReget = findViewById<TextView>(R.id.tvReget)
            val tvAbandom = findViewById<TextView>(R.id.tvAbandom)
            val imgClose = findViewById<ImageView>(R.id.img_close)
            val rl = findViewById<HMUIRelativeLayout>(R.id.rl_container)
            val imgNotice = findViewById<ImageView>(R.id.img_notice)
            rl?.setRadius(DensityUtils.dpToPx(12f).toInt())
            tvReget?.setOnClickListener { dismiss() }
            tvAbandom?.setOnClickListener { dismiss(); dismissSelf() }
            imgClose?.let { iv ->
                ImageLoader.loadUrl(iconCloseUrl, iv)
                iv.setOnClickListener { dismiss() }
            }
            imgNotice?.let { iv -> ImageLoader.loadUrl(remindUrl, iv) }
            setCanceledOnTouchOutside(false)
        }
    }

    /**
     * Draws the link as white text with no underline and a transparent background.
     */
    private class LinkSpan(private val action: (View) -> Unit) : ClickableSpan() {
        override fun onClick(widget: View) { action(widget) }
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = false
            ds.color = Color.WHITE
            ds.bgColor = Color.TRANSPARENT
        }
    }
}
