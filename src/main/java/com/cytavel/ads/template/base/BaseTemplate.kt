/*
 * Serves as the base layout for ad templates: a ratio-sized FrameLayout that holds the ad source,
 * creative and impression id bound from outside, and forwards load, interaction, click,
 * data-change and container events to listeners supplied through setters. A visibility monitor is
 * created with the view, started on attach, rechecked when window focus returns or the view
 * becomes visible, and destroyed on detach or release. Its show callback reports creatives that
 * are not third-party to the load listener. Feedback UI and the recommend tag are built in
 * coroutines on the main dispatcher. Touch coordinates of the last down and up are kept in fields,
 * and deeplink fields have macros resolved before the jump is dispatched.
 */
package com.cytavel.ads.template.base

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import com.cytavel.ads.R
import com.cytavel.ads.event.AdEvent
import com.cytavel.ads.event.AdMarker
import com.cytavel.ads.event.AdResult
import com.cytavel.ads.base.ITracker
import com.cytavel.ads.base.view.RatioFrameLayout
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.dataservice.model.TemplateBean
import com.cytavel.ads.ext.AdDebugger
import com.cytavel.ads.library_ads_base.ui.ViewUtils
import com.cytavel.ads.feedback.widget.FeedbackDpUtil
import com.cytavel.ads.feedback.widget.FeedbackPopupBuilder
import com.cytavel.ads.platforms.PlatformAdapter
import com.cytavel.ads.provider.HBItemRoudHelper
import com.cytavel.ads.reporter.AdTrackReporter
import com.cytavel.ads.reporter.DeeplinkHandler
import com.cytavel.ads.reporter.DeeplinkResult
import com.cytavel.ads.reporter.JumpLinks
import com.cytavel.ads.template.HBViewVisibleMonitor
import com.cytavel.ads.template.IHBOnAdViewMonitorListener
import com.cytavel.ads.template.IOnTemplateDataChangedListener
import com.cytavel.ads.template.IOnTemplateInteractiveListener
import com.cytavel.ads.template.ITemplate
import com.cytavel.ads.util.DensityHelper
import com.cytavel.ads.widget.AdEventListener
import com.cytavel.ads.widget.AutoScrollSwitch
import com.cytavel.ads.widget.CreativeDisplay

import java.util.HashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

abstract class BaseTemplate @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RatioFrameLayout(context, attrs, defStyleAttr), IHBOnAdViewMonitorListener,
    ITemplate {

    /**
     * These are the feedbackType values read by processFeedbackView; any other value matches no
     * branch and builds nothing.
     */
    companion object {
        // 不需要反馈弹窗
        const val NO_FEEDBACK = 0

        //需要点击后 反馈弹窗
        const val NORMAL_FEEDBACK = 1

        //展示时 直接显示反馈弹窗
        const val INSERT_FEEDBACK = 2
    }

    /**
     * Stored by setITracker; not read in this class, but left protected for subclasses.
     */
    protected var mITracker: ITracker? = null
    protected var plNativeAdLoader: PlatformAdapter? = null
    protected var adSourceBean: HBAdSourcesBean? = null
    /**
     * Public and not set in this class; onAdViewShow and removeCurrentItem read whatever value it
     * holds when they run.
     */
    var creativeBean: HBAdCreativeBean? = null
    /**
     * Read only when a feedback view is clicked, so a listener set after the feedback views were
     * built still receives the clicks.
     */
    protected var feedClickListener: ITemplate.FeedbackClickListener? = null

    protected var mIOnTemplateLoadListener: ITemplate.IOnTemplateLoadListener? = null
    protected var mOnTemplateInteractiveListener: IOnTemplateInteractiveListener? = null
    /**
     * Written only by bindImpid; subclasses read it through the read-only impid property.
     */
    private var mImpid: String? = null
    protected val impid: String?
        get() = mImpid
    private var itemHBItemRoudHelper: HBItemRoudHelper? = null
    /**
     * Receives setCreative when an item is removed, and onShown/onHidden to resume or pause the
     * banner looper.
     */
    private var mIOnAdContainerHandler: CreativeDisplay? = null
    private var mOnTemplateClickListener: AdEventListener? = null
    private var mOnTemplateDataChangedListener: IOnTemplateDataChangedListener? = null

    // 获取配置参数
    private var templateConfig: AutoScrollSwitch? = null


    /**
     * A null helper, or any null field in it, falls back to 0, so passing null sets every radius
     * and the stroke width to 0 and the stroke colour to 0, which is transparent in Android colour
     * ints.
     */
    override fun setItemRoundCorner(itemRoudHelper: HBItemRoudHelper?) {
        this.itemHBItemRoudHelper = itemRoudHelper
        //外框圆角
        val topLeftCorner = itemHBItemRoudHelper?.topLeftRadius ?: 0f
        val topRightCorner = itemHBItemRoudHelper?.topRightRadius ?: 0f
        val bottomLeftCorner = itemHBItemRoudHelper?.bottomLeftRadius ?: 0f
        val bottomRightCorner = itemHBItemRoudHelper?.bottomRightRadius ?: 0f
        // The radii are passed in this order: top-left, top-right, bottom-left, bottom-right.
        setRadius(topLeftCorner, topRightCorner, bottomLeftCorner, bottomRightCorner)

        // 描边
        val frameWidth = itemHBItemRoudHelper?.frameWidth ?: 0f
        val frameRadius= itemHBItemRoudHelper?.frameRadius ?: 0f
        val frameColor = itemHBItemRoudHelper?.frameColor ?: 0

        setStrokeWidthColor(frameWidth, frameRadius, frameColor)
    }

    override fun bindImpid(impid: String?) {
        this.mImpid = impid
    }

    override fun bindAdSourceBean(adSourcesBean: HBAdSourcesBean?) {
        this.adSourceBean = adSourcesBean
    }

    /**
     * A null or empty list returns before any view is built, whatever the type.
     */
    override fun processFeedbackView(feedbackType: Int, feedbackList: List<HBAdSourcesBean.AdFeedbackBean?>?) {
        if (feedbackList.isNullOrEmpty()) return
        when (feedbackType) {
            NORMAL_FEEDBACK -> {
                processPopup(feedbackList)
            }
            INSERT_FEEDBACK -> {
                // Inflation and listener setup are dispatched to the main thread, whichever thread
                // calls this method.
                GlobalScope.launch(Dispatchers.Main) {
                    // Inflating with this view as root attaches the layout directly to the
                    // template; root is this template, so the lookups search the whole template.
                    // A template bound again keeps its feedback view, which is filled anew.
                    val root = if (findViewById<View>(R.id.feedback_tv) != null) this@BaseTemplate
                    else LayoutInflater.from(context).inflate(R.layout.ad_feedback_nointerest, this@BaseTemplate)
                    val tv: TextView = root.findViewById(R.id.feedback_tv)
                    val ll: LinearLayout = root.findViewById(R.id.feedback_ll)
                    // Only the first feedback entry is shown in this mode; further entries are
                    // ignored. A null first entry leaves the view's text and click handler as
                    // they were.
                    val bean: HBAdSourcesBean.AdFeedbackBean? = feedbackList.getOrNull(0)
                    bean?.apply {
                        tv.text = text ?: ""
                        // The click reports the type of the first entry only.
                        ll.setOnClickListener {
                            feedClickListener?.feedbackItemClick(bean.type)
                        }
                    }
                }
            }
            NO_FEEDBACK -> {
            }
        }

    }

    /**
     * Created lazily by processRecommendTag and reused on later calls; showOrHideRecommendTag does
     * nothing while this is null.
     */
    private var automationTagTextView: TextView? = null

    override fun showOrHideRecommendTag(show: Boolean) {
        // Runs on the UI thread; if the tag view has not been created yet when the posted block
        // runs, the request is dropped rather than queued.
        post {
            if (null == automationTagTextView) {
                return@post
            }
            try {
                AdDebugger()
                if (show) {
                    automationTagTextView?.visibility = View.VISIBLE
                } else {
                    automationTagTextView?.visibility = View.GONE
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }
    /**绘制推荐标识*/
    override fun processRecommendTag(adSourcesBean: HBAdSourcesBean, adCreativeBean: HBAdCreativeBean) {
        // Returns without drawing when the source has no ext or the creative has no recommend
        // text; the ext width and height choose the tag size below.
        val imageBean = adSourcesBean.ext ?: return
        val imageWidth = imageBean.width
        val imageHeight = imageBean.height
        val recommendText = adCreativeBean.ext?.recommendText
        if (recommendText.isNullOrEmpty()) {
            return
        }
        GlobalScope.launch(Dispatchers.Main) {
            try {
                // The same TextView is reused across calls and detached before addView below,
                // because addView throws when a child already has a parent.
                val textView = automationTagTextView ?: TextView(context)
                ViewUtils.detachFromParent(textView)
                automationTagTextView = textView
                val gradientDrawable = GradientDrawable()
                gradientDrawable.setColor(Color.parseColor("#33242729"))
                gradientDrawable.cornerRadius = DensityHelper.dpToPX(context, 4F).toFloat()

                // FrameLayout's default params are MATCH_PARENT in both directions; both branches
                // below replace width and height.
                val layoutParams: FrameLayout.LayoutParams = generateDefaultLayoutParams()
                layoutParams.gravity = Gravity.END or Gravity.BOTTOM

                textView.text = recommendText
                textView.gravity = Gravity.CENTER
                textView.background = gradientDrawable
                textView.setTextColor(Color.WHITE)

                // Both sides must exceed 60: with ext 120 by 80 the tag is 24 by 15 dp with 8 dp
                // margins and 10 dp text, while 60 by 100 fails the test and gets 26 by 14 dp with
                // 2 dp margins and 8 dp text.
                if (imageWidth > 60 && imageHeight > 60) {
                    layoutParams.width = DensityHelper.dpToPX(context, 24F)
                    layoutParams.height = DensityHelper.dpToPX(context, 15F)

                    layoutParams.setMarginEnd(DensityHelper.dpToPX(context, 8F))
                    layoutParams.bottomMargin = DensityHelper.dpToPX(context, 8F)

                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10F)
                } else {
                    layoutParams.width = DensityHelper.dpToPX(context, 26F)
                    layoutParams.height = DensityHelper.dpToPX(context, 14F)

                    layoutParams.setMarginEnd(DensityHelper.dpToPX(context, 2F))
                    layoutParams.bottomMargin = DensityHelper.dpToPX(context, 2F)

                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8F)
                }
                // Added last, so the FrameLayout draws the tag above the other children at the
                // bottom-end corner.
                addView(textView, layoutParams)
            } catch (e: Throwable) {
            }
        }
    }

    fun onTemplateLoadSuccess() {
        mIOnTemplateLoadListener?.onTemplateLoaded(this)
    }

    fun onTemplateInteractiveResult(adapter: AdResult) {
        mOnTemplateInteractiveListener?.onTemplateAdapter(adapter)
    }

    fun onDSLCallNative(params: Map<String, Any>) {
        mOnTemplateInteractiveListener?.onTemplateDataChanged(params)
    }

    /**
     * Returns false when no interactive listener is set; otherwise it returns the listener's
     * answer.
     */
    fun onDSLCustomClickProtocol(creativeBean: HBAdCreativeBean, eventName: String, params: Map<String, Any>?): Boolean {
        return mOnTemplateInteractiveListener?.onCreativeEvent(
            creativeBean,
            eventName,
            params
        ) ?: false
    }

    /**
     * Code 11 is the value sent when the caller passes no code.
     */
    fun onTemplateLoadFailed(message: String?, code: Int = 11, extra: HashMap<String, String>? = null) {
        mIOnTemplateLoadListener?.onTemplateError(code, message, extra)
    }

    fun setOnTemplateLoadListener(listener: ITemplate.IOnTemplateLoadListener?) {
        mIOnTemplateLoadListener = listener
    }

    // 绑定广告原生sdk
    fun setPLNativeAdLoader(plNativeAdLoader: PlatformAdapter?) {
        this.plNativeAdLoader = plNativeAdLoader
    }

    // 设置模板配置信息
    fun setTemplateConfig(templateConfig: AutoScrollSwitch?) {
        this.templateConfig = templateConfig
    }

    // 判断是否开启广告默认背景
    fun hasEnableAdsDefaultBg(): Boolean = this.templateConfig?.enabled ?: true

    fun setITracker(tracker: ITracker?) {
        mITracker = tracker
    }

    /**
     * Created during construction with this view as its listener, so the monitor's callbacks, such
     * as onAdViewShow, arrive in this class.
     */
    private val hbViewVisibleMonitor = HBViewVisibleMonitor(this).also {
        it.setListener(this)
    }

    // 在设置的范围内 尽全力的去获取可见性
    override fun forceCheckValid() {
        // Turns monitoring back on before checking, so a check forced after stopCheckValid still
        // runs.
        hbViewVisibleMonitor.setMonitoring(true)
        hbViewVisibleMonitor.checkValid(false)
    }

    // 用于通知 此view 取消visible和valid检测的取消
    override fun stopCheckValid() {
        hbViewVisibleMonitor.setMonitoring(false)
    }

    // 用于通知 此view 数据绑定开始
    override fun bindingDataStart() {
        hbViewVisibleMonitor.setMonitoring(true)
    }

    override fun setFeedbackClickListener(feedClickListener: ITemplate.FeedbackClickListener?) {
        this.feedClickListener = feedClickListener
    }

    override fun setOnTemplateDataChangedListener(listener: IOnTemplateDataChangedListener?) {
        this.mOnTemplateDataChangedListener = listener
    }

    override fun setOnTemplateInteractiveListener(listener: IOnTemplateInteractiveListener?) {
        this.mOnTemplateInteractiveListener = listener
    }

    override fun setOnOnAdContainerHandler(mIOnAdContainerHandler: CreativeDisplay?) {
        this.mIOnAdContainerHandler = mIOnAdContainerHandler
    }

    override fun setOnOnTemplateClickListener(mOnTemplateClickListener: AdEventListener?) {
        this.mOnTemplateClickListener = mOnTemplateClickListener
    }


    /**
     * The creativeBean parameter shadows the field; when it is null, nothing is stored and the
     * listener is not called.
     */
    fun onTemplateDataUpdated(templateBean: TemplateBean, creativeBean: HBAdCreativeBean?) {
        //将最新的数据塞进去
        creativeBean?.modeSegment = templateBean
        creativeBean?.let { mOnTemplateDataChangedListener?.updateCreative(it) }
    }

    protected fun onTemplateDoCloseAll() {
        mOnTemplateInteractiveListener?.onCloseAll()
    }

    /**
     * Hands the creativeBean field, not anything derived from the argument, to the container
     * handler.
     */
    fun removeCurrentItem(templateBean: TemplateBean?) {
        mIOnAdContainerHandler?.setCreative(this.creativeBean)
    }

    /**
     * Pauses the banner looper through the container handler; exceptions are printed, not
     * rethrown.
     */
    protected fun stopBannerLooper() {
        try {
            AdDebugger()
            mIOnAdContainerHandler?.onHidden()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Resumes the banner looper through the container handler; exceptions are handled the same way
     * as in stopBannerLooper.
     */
    protected fun resumeBannerLooper() {
        try {
            AdDebugger()
            mIOnAdContainerHandler?.onShown()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Unlike removeCurrentItem, this passes the caller's creative to the container handler.
     */
    protected fun removeItem(creativeBean: HBAdCreativeBean?) {
         mIOnAdContainerHandler?.setCreative(creativeBean)
    }

    protected fun onTemplateCloseAdClick(adapter: AdMarker) {
        mOnTemplateInteractiveListener?.onTemplateCloseAdClick(adapter)
    }

    protected fun onTemplateInnerClick(clickAdapter: AdEvent) {
        mOnTemplateClickListener?.onAdEvent(clickAdapter)
    }

    /**
     * Caller guarantees the list is non-empty; the list is captured by the click handler and read
     * again each time the button is clicked.
     */
    private fun processPopup(feedbackList: List<HBAdSourcesBean.AdFeedbackBean?>) {
        GlobalScope.launch(Dispatchers.Main) {
            // Runs on the main dispatcher because it inflates and attaches views; it is not tied
            // to this view's lifecycle, so it can still run after detach.
            // A template bound again keeps its feedback button and gives it the new list.
            val root = if (findViewById<View>(R.id.feedback_iv) != null) this@BaseTemplate
            else LayoutInflater.from(context).inflate(R.layout.ad_feedback_template_iv, this@BaseTemplate)
            val feedbackIv: ImageView = root.findViewById(R.id.feedback_iv)
            val feedbackLl: LinearLayout = root.findViewById(R.id.feedback_ll)
            feedbackLl.setOnClickListener {
                feedClickListener?.feedbackBtnClick()
                // The text list is rebuilt on every click, in the same order as feedbackList, so a
                // row position maps straight to the feedbackList index used in the item click
                // handler.
                val contentList = mutableListOf<String?>()
                feedbackList.forEach {
                    contentList.add(it?.text)
                }
                val adapter = ArrayAdapter(context, R.layout.ad_feedback_item, contentList)
                val listView = ListView(context)
                listView.adapter = adapter
                listView.isVerticalScrollBarEnabled = false
                listView.divider = context.getDrawable(R.drawable.shape_feedback_divider)
                listView.dividerHeight = DensityHelper.dpToPx(0.5f)

                // The popup is 80 dp wide with wrap-content height, shifted 5 dp right and 15 dp
                // up from the drop-down anchor at feedbackIv.
                val popupWindow = FeedbackPopupBuilder(context, FeedbackDpUtil.dp(context, 80), ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setContentView(listView)
                    .setGravity(Gravity.LEFT)
                    .setAnimationStyle(4)
                    .setOutsideTouchable(true)
                    .setOffsetX(FeedbackDpUtil.dp(context, 5))
                    .setOffsetY(FeedbackDpUtil.dp(context, -15))
                    .setPaddingEnd(FeedbackDpUtil.dp(context, 5))
                    .setOnDismissListener {
                        feedClickListener?.onFeedbackPopDismiss()
                    }
                    .showAsDropDown(feedbackIv)

                // Set after the popup is shown, because the handler needs the popupWindow
                // reference so that a tap can report the item and then close the popup.
                listView.setOnItemClickListener { _, _, position, _ ->
                    feedbackList[position]?.let { feedClickListener?.feedbackItemClick(it.type) }
                    popupWindow.dismiss()
                }
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Paired with destroy in onDetachedFromWindow, so each attach starts monitoring again.
        hbViewVisibleMonitor.startMonitoring()
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        // Losing focus triggers nothing; only regaining focus rechecks validity.
        if (hasWindowFocus) {
            hbViewVisibleMonitor.checkValid(false)
        }
    }
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        hbViewVisibleMonitor.destroy()
    }

    /**
     * Called when this view or any of its ancestors changes visibility; only becoming VISIBLE
     * triggers a check, and hiding does not stop monitoring here.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (VISIBLE == visibility) {
            hbViewVisibleMonitor.checkVisible()
        }
    }

    /**
     * 用于缓存用户最后一次点击时按下和抬起的坐标。
     */
    internal var adsClickDownX = 0f
    /**
     * Values are in this view's local coordinates and are overwritten by every down or up; move
     * and cancel events leave them unchanged.
     */
    internal var adsClickDownY = 0f
    internal var adsClickUpX = 0f
    internal var adsClickUpY = 0f

    // 创意可见
    override fun onAdViewShow(view: View) {
        // Exceptions from the listener are caught and printed, so they do not propagate back into
        // the monitor.
        try {
            AdDebugger()
            (creativeBean)?.let {
                //三方创意不在此回调展示
                if (!it.withThirdPartner()) {
                    mIOnTemplateLoadListener?.onCreativeExtend(it, null)
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    // 取消获取view的可见性监听
    override fun release() {
        try {
            // Same call as the one made on detach; any exception is ignored.
            hbViewVisibleMonitor.destroy()
        } catch (e: Throwable) {
        }
    }

    // 监听触点事件,记录ads坐标
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Coordinates are recorded before super dispatches the event, so they are stored even when
        // a child consumes it; the recording never changes the returned result.
        ev?.let {
            when (it.action) {
                MotionEvent.ACTION_DOWN -> {
                    adsClickDownX = it.x
                    adsClickDownY = it.y
                }
                MotionEvent.ACTION_UP -> {
                    adsClickUpX = it.x
                    adsClickUpY = it.y
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * 跳转链路返回
     */
    fun doAdsInnerDeeplink(creativeBean: HBAdCreativeBean, h5jsl: JumpLinks?, calback: (DeeplinkResult) -> Unit) {
        // With no jump links the method returns without invoking the callback, so the caller
        // receives no result at all.
        if (h5jsl == null) return
        try {
            AdDebugger()
            val adsDeeplinkHandler = DeeplinkHandler()
            // The three fields are rewritten in place on the caller's JumpLinks object; a null
            // field is resolved from an empty string.
            h5jsl.path = AdTrackReporter.resolveMacros(context, h5jsl.path ?: "", creativeBean._liveUUID)
            h5jsl.wakePortLink = AdTrackReporter.resolveMacros(context, h5jsl.wakePortLink ?: "", creativeBean._liveUUID)
            h5jsl.link = AdTrackReporter.resolveMacros(context, h5jsl.link ?: "", creativeBean._liveUUID)

            // Exceptions thrown by the caller's callback are caught here and not rethrown to the
            // deeplink handler.
            adsDeeplinkHandler.dispatchJump(context, h5jsl) {
                try {
                    AdDebugger()
                    calback.invoke(it)
                } catch (t: Throwable) {
                    t.printStackTrace()
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

}
