/*
 * Runs one splash ad from display to its end. showAd builds the tracking adapter, arms a load
 * timer, overlays the skip, sound and logo elements and binds click handlers, and the template
 * then reports load success or failure through imageListener or videoListener. A successful load
 * tracks exposure, starts the per-second countdown and reveals the skip area, while a failure
 * reports code 5 and deletes the cached creative. The timer task, both listeners and the click
 * handlers share loadTimedOut, finished and timeoutFlag to decide what may still run. Each ending
 * path calls cancelTimers before flagging eventListener: 1 skip, 2 countdown end, 3 click, 4 video
 * end.
 */
package com.cytavel.ads.widget.splash.handler

import android.content.Context
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.cytavel.abtest.core.AbTestManager
import com.cytavel.ads.R
import com.cytavel.ads.base.BaseAdView
import com.cytavel.ads.base.ImageLoadListener
import com.cytavel.ads.base.OnAdSplashNewEventListener
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.dataservice.model.HBSplashTotalConfig
import com.cytavel.ads.ext.AdLog
import com.cytavel.ads.ext.ClickListener
import com.cytavel.ads.library_ads_base.ui.ViewUtils
import com.cytavel.ads.ext.safeClick
import com.cytavel.ads.util.CountdownTimer
import com.cytavel.ads.util.SplashConfigs
import com.cytavel.ads.trigger.SplashTriggerUtils
import com.cytavel.ads.library_ads_base.ui.AppHelper
import com.cytavel.ads.template.HBAdGifTemplate
import com.cytavel.ads.template.HBAdImageTemplate
import com.cytavel.ads.template.HBAdLottieAnimationTemplate
import com.cytavel.ads.template.HBAdVideoTemplate
import com.cytavel.ads.widget.splash.adapter.SplashAdapter
import com.cytavel.ads.widget.splash.clickeye.ClickEyeAdapterWrapper
import com.cytavel.ads.widget.splash.hotsplash.SplashConfig
import com.cytavel.ads.widget.splash.worker.FestivalBlessingView
import com.cytavel.ads.widget.splash.worker.OpenScreenWorker
import com.cytavel.ads.widget.splash.worker.SplashAdHelper
import com.cytavel.hiubt.HiUbtManager
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.hiubt.event.ExposeEvent
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 开屏广告展示处理：加载超时、倒计时、跳过与点击事件
 */
class DefaultSplashAdHandler(
    private val context: Context,
    private val adCreative: HBAdCreativeBean,
    private val adSource: HBAdSourcesBean,
    private val splashSlot:SplashConfig
) : SplashPresenter {

    /**
     * The template passed to showAd; its runtime type picks the wait-time entry, the show call on
     * load and whether the code-27 timeout can apply.
     */
    private var splashView: View? = null
    /**
     * This view and the next ones up to buttonContainer come from the inflated element layout and
     * stay null until buildSkipElements runs, so earlier updates fall through the safe calls.
     */
    private var skipLayout: ConstraintLayout? = null
    private var skipText: TextView? = null
    private var adsLogoView: TextView? = null
    private var elementView: View? = null
    private var baseAdView: BaseAdView? = null
    private var bottomShadowView: View? = null
    private var buttonContainer: FrameLayout? = null

    /**
     * Set only when the shown view is an HBAdVideoTemplate, so the sound and lifecycle calls do
     * nothing for image, GIF or Lottie ads.
     */
    private var videoTemplate: HBAdVideoTemplate? = null
    private var adSourceHolder: SplashAdapter? = null
    private var startTimeMs: Long = 0L //广告开始展示的时间
    private var durationMs: Long = 0L //广告素材时长

    //广告加载显示超时器
    private var timer: Timer? = null
    private var ready = false
    /**
     * Becomes true only on a successful load; the button-hide callback in showButtonAd reads it.
     */
    private var finished = false
    /**
     * Set only when the code-27 timeout fires and reset at each scheduleTimeout; both load
     * callbacks check it and drop results that arrive after the timeout.
     */
    private val timeoutFlag = AtomicBoolean(false)
    /**
     * Reset in showAd and set by either load callback, so the timer task acts only while the load
     * is still unsettled.
     */
    private var loadTimedOut = false

    private var eventListener: OnAdSplashNewEventListener? = null
    /**
     * Wraps the adapter built in showAd and gets handleClickResult with the same code as the event
     * flag, just before the listener is told.
     */
    private var splashTracker: ClickEyeAdapterWrapper? = null

    private val workerLazy by lazy {
        FestivalBlessingView()
    }

    /**
     * Built with the constructor's splashSlot, not the one passed to showAd; onDestroy also
     * creates it if no earlier call did.
     */
    private val clickWorkerLazy by lazy {
        OpenScreenWorker(splashSlot)
    }

    /**
     * Resolved once, the first time the timer task reads it; its versionID is compared with
     * VIDEO_VERSION_ID.
     */
    private val abTestLazy by lazy {
        AbTestManager.getSingleton()
            .getABTestCacheResultWithId(context, TEST_ID_PRIMARY, TEST_ID_SECONDARY)
    }

    private var countdownStartMs = 0L

    /**
     * Starts true and flips on each tap of the sound icon.
     */
    private var soundOn = true

    /**
     * 倒计时
     */
    private val countdownTimer = CountdownTimer()

    /**
     * Also serves video templates, because videoListener forwards start and error to these two
     * methods.
     */
    private val imageListener: ImageLoadListener = object : ImageLoadListener {

        override fun onImageLoaded() {
            AppHelper.runOnMainThread {
                // A success after the code-27 timeout is ignored, so no exposure or countdown
                // follows an error that was already reported.
                if (timeoutFlag.get()) {
                    AdLog.log("请求成功！但是外部已经超时")
                    return@runOnMainThread
                }
                clickWorkerLazy.resumePendingRunnable()
                // Marks the load as settled. The timeout task reads this and neither reports code
                // 27 nor starts the countdown again.
                loadTimedOut = true
                finished = true
                // Tracks the loading time with timeout "0".
                trackExposureAndShow(false)
                // With durationMs at 5000, the countdown ticks about once a second and calls
                // onFinish after about five seconds.
                startCountdown(durationMs)
                // Only the four template types are made visible here; any other view type is left
                // as it is.
                when (splashView) {
                    is HBAdImageTemplate -> ViewUtils.show(splashView as HBAdImageTemplate)
                    is HBAdGifTemplate -> ViewUtils.show(splashView as HBAdGifTemplate)
                    is HBAdLottieAnimationTemplate -> ViewUtils.show(splashView as HBAdLottieAnimationTemplate)
                    is HBAdVideoTemplate -> ViewUtils.show(splashView)
                }
                // Reports startTimeMs to the listener, then reveals the skip area, logo and
                // shadow.
                hideViewsAndNotify()
            }
        }

        // A failure after the timeout is also dropped, but the cached creative is still deleted
        // below because that call sits outside the main-thread block.
        override fun onImageLoadError(errorMsg: String) {
            AppHelper.runOnMainThread {
                if (timeoutFlag.get()) {
                    AdLog.log("请求失败！但是外部已经超时： $errorMsg")
                    return@runOnMainThread
                }
                // Marks the load as settled so the timer task does not also report code 27 or
                // start a countdown.
                loadTimedOut = true
                trackExposureAndShow(false)
                cancelTimers()
                notifyError(5, errorMsg)
            }
            SplashAdHelper.deleteCacheFile(adCreative)
        }
    }

    private val videoListener = object : HBAdVideoTemplate.VideoListener {

        override fun onVideoStart() {
            // Playback starting counts as a successful load for the video template.
            imageListener.onImageLoaded()
        }

        override fun onVideoPause() {
        }

        // The end of the video closes the ad with flag 4 without waiting for the countdown.
        override fun onVideoEnd() {
            cancelTimers()
            splashTracker?.handleClickResult(4)
            eventListener?.onSplashEventWithFlag(4, false, splashTracker)
        }

        override fun onVideoError(errorMsg: String) {
            imageListener.onImageLoadError(errorMsg)
            SplashAdHelper.deleteCacheFile(adCreative)
        }
    }

    /**
     * Computes durationMs from the bean passed in. A temp_video creative uses ext.videoDuration
     * and any other template uses ext.showTimeLimit; a missing value falls back to 5000. For
     * example, a video with videoDuration 8000 gives 8000 ms, and an image with no limit gives
     * 5000 ms.
     */
    override fun prepare(
        adCreativeBean: HBAdCreativeBean, context: Context
    ) {

        val duration = if (adCreativeBean.templateId == "temp_video") {
            val videoDurationMs: Int? = adCreativeBean.ext?.videoDuration
            videoDurationMs ?: 5000
        } else {
            adCreativeBean.ext?.showTimeLimit ?: 5000
        }.toLong()

        // Zero or negative values also become 5000, so the countdown never starts from a zero or
        // negative length here.
        durationMs = if (duration <= 0L) 5000L else duration

    }

    /**
     * 开始展示广告
     */
    override fun showAd(
        baseAdView: BaseAdView, splashView: View, waitTime: Number, splashSlot: SplashConfig
    ) {
        this.baseAdView = baseAdView
        val adapter = SplashAdapter(baseAdView, splashView, adSource, adCreative)
        adSourceHolder = adapter
        // Click and end results go to this wrapper before the event listener is told.
        splashTracker = ClickEyeAdapterWrapper(adapter)

        val isVideoTemplate = splashView is HBAdVideoTemplate
        if (isVideoTemplate) {
            videoTemplate = splashView as HBAdVideoTemplate
        }
        this.splashView = splashView
        // Custom slots (type 2) are kept out of the code-27 timeout branch.
        val isCustomSlot = splashSlot.type == 2

        // Base time for the loading-time event and for onSplashTimeEvent.
        startTimeMs = System.currentTimeMillis()
        // Cleared before the timer is armed, so a timer left over from an earlier show cannot
        // treat this load as settled.
        loadTimedOut = false
        val toWaitTime = resolveWaitTime(splashView, waitTime)
        scheduleTimeout(toWaitTime, isCustomSlot)
        workerLazy.show(baseAdView, adCreative)
        bindClickListener(baseAdView, adCreative)
        // Must run before showButtonAd, because buttonContainer comes from this layout; otherwise
        // showButtonAd finds null and binds nothing.
        buildSkipElements(baseAdView, isVideoTemplate)
        showButtonAd()
    }

    /**
     * 配置中有资源等待时间时优先使用
     */
    private fun resolveWaitTime(
        view: View, waitTime: Number
    ): Number {
        // Uses the config's wait time for the template type. When res_wait_times or its entry is
        // null, the caller's waitTime is kept, and any other view type always keeps it.
        return when (view) {
            is HBAdImageTemplate -> {
                totalConfig().res_wait_times?.let {
                    it.temp_img
                } ?: waitTime
            }

            is HBAdGifTemplate -> {
                totalConfig().res_wait_times?.let {
                    it.temp_gif
                } ?: waitTime
            }

            is HBAdVideoTemplate -> {
                totalConfig().res_wait_times?.let {
                    it.temp_video
                } ?: waitTime
            }

            else -> waitTime
        }
    }

    /**
     * Read again on each call, so every resolveWaitTime uses the config as it is at that moment.
     */
    private fun totalConfig(): HBSplashTotalConfig {
        return SplashConfigs.getConfigOrDefaults()
    }

    /**
     * Arms a one-shot timer for waitTime ms. A value of 0 or less arms nothing, so neither the
     * timeout nor the countdown fallback can run and the countdown then depends on a load
     * callback.
     */
    private fun scheduleTimeout(
        waitTime: Number, isCustomSlot: Boolean
    ) {
        timeoutFlag.set(false)
        if (waitTime.toLong() <= 0) return
        val newTimer = Timer()
        timer = newTimer
        newTimer.schedule(object : TimerTask() {
            override fun run() {
                // The TimerTask runs on the Timer's thread, so the work is moved to the main
                // dispatcher before it touches views and flags.
                GlobalScope.launch(Dispatchers.Main) {
                    // The load timeout only applies in the VIDEO_VERSION_ID experiment variant,
                    // for video templates, outside custom slots. Otherwise expiry starts the
                    // countdown only when the load has not settled yet.
                    if (abTestLazy.versionID == VIDEO_VERSION_ID && splashView is HBAdVideoTemplate && !isCustomSlot) {
                        if (!loadTimedOut) {
                            timeoutFlag.set(true)
                            // Tracks the loading time with timeout "1" before the error is
                            // reported.
                            trackExposureAndShow(true)
                            cancelTimers()
                            notifyError(27, "开屏素材加载超时")
                        }
                    } else if (!loadTimedOut) {
                        startCountdown(durationMs)
                    }
                }

            }
        }, waitTime.toLong()
        )
    }

    /**
     * No whole-view click is bound when openScreenConfig has a non-empty buttonImageUrl; clicks
     * then go through the button area bound in showButtonAd.
     */
    private fun bindClickListener(baseAdView: BaseAdView, adCreative: HBAdCreativeBean) {
        if (adCreative.ext?.openScreenConfig != null && !TextUtils.isEmpty(adCreative.ext?.openScreenConfig?.buttonImageUrl)) {
            return
        }
        baseAdView.setOnClickListener(object : ClickListener {
            override fun onItemClick(view: View) {
                // With no link and no jumpConfig the tap is ignored and the countdown keeps
                // running.
                if (adCreative.link.isNullOrBlank() && adCreative.ext?.jumpConfig == null) return
                cancelTimers()
                splashTracker?.handleClickResult(3)
                // Whole-view clicks pass clickType 0, while button clicks pass the worker's
                // clickType.
                eventListener?.onSplashViewEvent(
                    view, false, splashTracker, 0
                )
                eventListener?.onSplashEventWithFlag(
                    3, false, splashTracker
                )
            }

        })
    }

    /**
     * Codes sent here are 5 for a failed load and 27 for the load timeout.
     */
    private fun notifyError(errorCode: Int, errorMsg: String) {
        eventListener?.onSplashEvent(errorCode, errorMsg)
    }

    private fun buildSkipElements(baseAdView: BaseAdView, isVideoTemplate: Boolean) {
        val context = baseAdView.context
        // Inflated without a parent and added to baseAdView as the last step of this method.
        elementView =
            View.inflate(context, R.layout.hb_ad_new_splash_element_view, null)?.apply {
                skipText = findViewById(R.id.tv_skip)
                skipLayout = findViewById(R.id.on_skip_view)
                bottomShadowView = findViewById(R.id.splash_bottom_view_shadow)
                buttonContainer = findViewById(R.id.splash_config_button)
                val ivVideoVoice: ImageView? = findViewById(R.id.iv_video_voice)
                val viewVideoDivider: View? = findViewById(R.id.view_video_divider)
                adsLogoView = findViewById(R.id.tv_ads_logo)
                showSoundAndDivider(ivVideoVoice, viewVideoDivider, isVideoTemplate)
                ivVideoVoice?.setOnClickListener {
                    toggleSound(ivVideoVoice, it)
                }
                // Skip ends the ad with flag 1 first, then tracks a click event only when the ad
                // source has a first creative.
                skipText?.safeClick {
                    // Read before cancelTimers resets countdownTimer, so the event carries the
                    // seconds left at the moment of the tap.
                    val countdownRemaining = elapsedMs
                    this@DefaultSplashAdHandler.cancelTimers()
                    this@DefaultSplashAdHandler.splashTracker?.handleClickResult(1)
                    eventListener?.onSplashEventWithFlag(
                        1, false, this@DefaultSplashAdHandler.splashTracker
                    )
                    // Each field starts null and stays null when the tracker or that field is
                    // null; the key is still sent with a null value.
                    var moduleId: String? = null
                    var elem_id: String? = null
                    var create_id: String? = null
                    var material_id: String? = null
                    var ai_sentence: String? = null
                    var task_name: String? = null
                    var task_id: String? = null
                    var child_task_name: String? = null
                    var child_task_id: String? = null
                    // Taken from baseAdView's ad source bean, not from adCreative.
                    val creative = SplashAdHelper.getFirstCreative(baseAdView.getAdSourceBean())
                    if (creative != null) {
                        val trackerBean = creative.tracker

                        // Used when the tracker has no pageId.
                        var pageId = "app_home_new"
                        if (trackerBean != null) {
                            if (trackerBean.pageId != null) {
                                pageId = trackerBean.pageId!!
                            }
                        }
                        val clickButtonEvent = ClickButtonEvent(
                            "market", pageId, "abMaster_screenOpening_skip"
                        )
                        clickButtonEvent.putBusinessInfo(
                            "countdown", countdownRemaining.toString()
                        )
                        if (trackerBean != null) {
                            if (trackerBean.moduleId != null) {
                                moduleId = trackerBean.moduleId!!
                            }
                        }
                        clickButtonEvent.putBusinessInfo("module_id", moduleId)
                        if (trackerBean != null) {
                            if (trackerBean.elem_id != null) {
                                elem_id = trackerBean.elem_id!!
                            }
                        }
                        clickButtonEvent.putBusinessInfo("elem_id", elem_id)
                        if (trackerBean != null) {
                            if (trackerBean.create_id != null) {
                                create_id = trackerBean.create_id!!
                            }
                        }
                        clickButtonEvent.putBusinessInfo("create_id", create_id)
                        if (trackerBean != null) {
                            if (trackerBean.material_id != null) {
                                material_id = trackerBean.material_id!!
                            }
                        }
                        clickButtonEvent.putBusinessInfo("material_id", material_id)
                        if (trackerBean != null) {
                            if (trackerBean.ai_sentence != null) {
                                ai_sentence = trackerBean.ai_sentence!!
                            }
                        }
                        clickButtonEvent.putBusinessInfo("ai_sentence", ai_sentence)
                        if (trackerBean != null) {
                            if (trackerBean.task_name != null) {
                                task_name = trackerBean.task_name!!
                            }
                        }
                        clickButtonEvent.putBusinessInfo("task_name", task_name)
                        if (trackerBean != null) {
                            if (trackerBean.task_id != null) {
                                task_id = trackerBean.task_id!!
                            }
                        }
                        clickButtonEvent.putBusinessInfo("task_id", task_id)
                        if (trackerBean != null) {
                            if (trackerBean.child_task_name != null) {
                                child_task_name = trackerBean.child_task_name!!
                            }
                        }
                        clickButtonEvent.putBusinessInfo("child_task_name", child_task_name)
                        if (trackerBean != null) {
                            if (trackerBean.child_task_id != null) {
                                child_task_id = trackerBean.child_task_id!!
                            }
                        }
                        clickButtonEvent.putBusinessInfo("child_task_id", child_task_id)
                        val fromSplashCreativeUuid =
                            creative._localSplashCreativeFromPageID
                        // from_page_id is added only when the value is not blank.
                        if (!fromSplashCreativeUuid.isBlank()) {
                            clickButtonEvent.putBusinessInfo(
                                "from_page_id", fromSplashCreativeUuid
                            )
                        }
                        HiUbtManager.getInstance().trackEvent(clickButtonEvent)
                    }
                }
            }
        // Added last, so the overlay sits above the template views already in baseAdView.
        baseAdView.addView(elementView)

    }

    /**
     * When soundOn is true the tap sets the open icon and calls silentSwitchOn, otherwise the
     * close icon and silentSwitchOff; then soundOn flips. Without a video template only the icon
     * changes.
     */
    private fun toggleSound(ivVideoVoice: ImageView, view: View) {
        if (soundOn) {
            ivVideoVoice.setImageResource(R.mipmap.hb_ad_icon_video_open)
            videoTemplate?.silentSwitchOn()
        } else {
            ivVideoVoice.setImageResource(R.mipmap.hb_ad_icon_video_close)
            videoTemplate?.silentSwitchOff()
        }
        soundOn = !soundOn

    }

    /**
     * The sound icon and its divider are visible only for video templates.
     */
    private fun showSoundAndDivider(
        ivVideoVoice: ImageView?, viewVideoDivider: View?, isVideoTemplate: Boolean
    ) {
        if (isVideoTemplate) {
            ViewUtils.show(ivVideoVoice)
            ViewUtils.show(viewVideoDivider)
        } else {
            ViewUtils.hide(ivVideoVoice)
            ViewUtils.hide(viewVideoDivider)
        }
    }

    private fun hideViewsAndNotify() {
        eventListener?.onSplashTimeEvent(
            startTimeMs, false, splashTracker
        )
        ViewUtils.show(skipLayout)
        val adsLog = adsLogoView
        if (adsLog != null) {
            // The ads logo is hidden for creatives where isHelloAdSource is true and shown for all
            // others.
            if (adCreative.isHelloAdSource()) {
                ViewUtils.hide(adsLog)
            } else {
                ViewUtils.show(adsLog)
            }
        }
        val interactionType = adCreative.ext?.openScreenConfig?.interactionType

        // The bottom shadow shows for interactionType 3 or when SplashTriggerUtils reports a
        // trigger for this creative and slot kind.
        if ((interactionType != null && interactionType == 3) || SplashTriggerUtils.isTriggered(
                adCreative, splashSlot.isCustomType()
            )
        ) {
            ViewUtils.show(bottomShadowView)
        } else {
            ViewUtils.hide(bottomShadowView)
        }

        buttonContainer?.let {
            if (it.visibility == View.VISIBLE) {
                ViewUtils.show(it)
            }
        }
    }

    /**
     * Does nothing when buttonContainer is null. The first callback handles a button click like a
     * whole-view click but passes the worker's clickType; the second hides the button area when
     * the material has not been shown yet.
     */
    private fun showButtonAd() {
        buttonContainer?.let { container ->
            clickWorkerLazy.bindOpenScreenConfig(baseAdView, container, adCreative, { clickType ->
                cancelTimers()
                splashTracker?.handleClickResult(3)
                eventListener?.onSplashViewEvent(
                    container, false, splashTracker, clickType
                )
                eventListener?.onSplashEventWithFlag(
                    3, false, splashTracker
                )
            }, {
                AppHelper.runOnMainThread {
                    // 素材未展示时隐藏按钮区域
                    if (!finished) {
                        ViewUtils.hide(buttonContainer)
                    }
                }
            })
        }
    }

    /**
     * Only tracks the loading-time event. For example, startTimeMs 1000 and a current time of 1850
     * record "850".
     */
    private fun trackExposureAndShow(timeout: Boolean) {
        val exposeEvent = ExposeEvent(
            "platform", "app_home_new", "adMaterial_loading_time", "adMaterial_loading_time", 1
        )
        exposeEvent.putBusinessInfo("impids", adSource.impid)
        exposeEvent.putBusinessInfo("material_type", adCreative.templateId)
        exposeEvent.putBusinessInfo(
            "adMaterial_loading_time", (System.currentTimeMillis() - startTimeMs).toString()
        )
        exposeEvent.putBusinessInfo("timeout", if (timeout) "1" else "0")
        HiUbtManager.getInstance().trackEvent(exposeEvent)
    }

    /**
     * Hands the shared listener to the template that loads the image; the next method does the
     * same for video.
     */
    override fun getImageLoadListener(): ImageLoadListener {
        return imageListener
    }

    override fun getVideoListener(): HBAdVideoTemplate.VideoListener {
        return videoListener
    }

    /**
     * Replaces the callback on each call, so the latest start decides what onFinish reports.
     */
    private fun startCountdown(millis: Long) {
        countdownTimer.setCallback(object : CountdownTimer.Callback {

            override fun onTick(millisUntilFinished: Long) {
                updateCountdown(millisUntilFinished)
            }

            // A countdown that runs out ends the ad with flag 2.
            override fun onFinish() {
                cancelTimers()
                splashTracker?.handleClickResult(2)
                eventListener?.onSplashEventWithFlag(
                    2, false, splashTracker
                )
            }
        })
        countdownTimer.start(
            millis, 1000, 1000
        )
    }

    private fun updateCountdown(millis: Long) {
        // Truncates to whole seconds, so 4999 ms shows 4.
        val timeInSeconds = (millis / 1000f).toInt()
        val text = context.resources.getString(R.string.hb_ad_skip_to_time, timeInSeconds)
        // Off the main thread the update is posted through skipLayout; if skipLayout is still
        // null, that tick's text is dropped.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            updateSkipText(text)
        } else {
            skipLayout?.apply {
                post {
                    updateSkipText(text)
                }
            }
        }
        AdLog.log(Thread.currentThread().name + " 开屏广告倒计时----" + millis)
    }

    private fun updateSkipText(text: String?) {
        // A null text falls back to the plain skip label.
        skipText?.text = text ?: "跳过"
    }

    /**
     * Resumes the countdown and restarts video playback; onPause pauses both.
     */
    override fun onResume() {
        countdownTimer.resume()
        videoTemplate?.start()

    }

    override fun onPause() {
        countdownTimer.pause()
        videoTemplate?.pause()
    }

    /**
     * Stops the timers and releases the video player; after this, onResume has nothing to restart.
     */
    override fun onStop() {
        cancelTimers()
        timer?.cancel()
        timer = null
        videoTemplate?.release()
    }

    /**
     * Calls startSensor on the click worker, creating it first if no earlier call did.
     */
    override fun onDestroy() {
        clickWorkerLazy.startSensor()
    }

    /**
     * Stops the load timer and resets the countdown. durationMs is zeroed, so a later countdown
     * start without another prepare uses 0.
     */
    fun cancelTimers() {
        ready = false
        timer?.cancel()
        timer = null
        countdownTimer.reset()
        durationMs = 0L
    }

    override fun setEventListener(listener: OnAdSplashNewEventListener) {
        eventListener = listener
    }

    /**
     * Despite its name this returns the remaining countdown in whole seconds; 3400 ms left gives
     * 3.
     */
    private val elapsedMs: Long
        get() = countdownTimer.getRemainingMillis() / 1000

    companion object {

        /**
         * Compared with the cached experiment result's versionID; the two test IDs select which
         * result is read.
         */
        private const val VIDEO_VERSION_ID = "202409181606032545"
        private const val TEST_ID_PRIMARY = "202409181606027066"
        private const val TEST_ID_SECONDARY = "202409181606032047"
    }
}
