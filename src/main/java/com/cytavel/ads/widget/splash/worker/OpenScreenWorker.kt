/*
 * Builds the interactive call-to-action area of a splash ad and attaches it to a parent ViewGroup,
 * choosing a shake, button, click, swipe or click-plus-swipe layout from the creative's
 * open-screen config and trigger info. Each add method first detaches the view it attached before,
 * then inflates a layout and loads an icon or Lottie through loadMedia, whose LoadCallback runs
 * onLoadedAction and reveals texts once the media arrives. Clicks, swipes and shakes all end in
 * fireSplashInteraction, which passes 0, 2 or 1 to the block only when the creative has a link or
 * a jump config. Shake detection is deferred until resumePendingRunnable marks the worker ready.
 */
package com.cytavel.ads.widget.splash.worker

import android.graphics.PorterDuff
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.cytavel.ads.R
import com.cytavel.ads.config2.AdConstants
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.dataservice.model.HBAdTriggerInfo
import com.cytavel.ads.ext.AdLog
import com.cytavel.ads.ext.ClickListener
import com.cytavel.ads.ext.ExtConfigHolder
import com.cytavel.ads.ext.hide
import com.cytavel.ads.ext.show
import com.cytavel.ads.trigger.SplashTriggerUtils
import com.cytavel.ads.util.AdUrlCollector
import com.cytavel.ads.util.AdsManager
import com.cytavel.ads.util.DensityHelper
import com.cytavel.ads.util.ImageCachePaths
import com.cytavel.ads.util.SafeRunnable
import com.cytavel.ads.widget.SafeLottieAnimationView
import com.cytavel.ads.widget.splash.HBNewSplashAdViewV2
import com.cytavel.ads.widget.splash.handler.LottieCompositionCache
import com.cytavel.ads.widget.splash.hotsplash.HotSplashAdView
import com.cytavel.ads.widget.splash.hotsplash.SplashConfig
import com.cytavel.ads.widget.splash.listener.SplashLayoutListener
import com.cytavel.ads.widget.splash.sensor.SensorHandler
import com.cytavel.ads.widget.splash.sensor.SensorRegistry
import com.cytavel.ads.widget.splash.sensor.ThresholdHandler
import com.cytavel.ads.library_ads_base.ui.AppHelper
import com.cytavel.imageloader.ImageLoader
import com.cytavel.imageloader.ImageRequest
import com.cytavel.magiccube.util.LottieLoader
import java.io.File
import java.io.FileInputStream

/**
 * The Int is the interaction code chosen by the callers of fireSplashInteraction: 0 for a click, 1
 * for a shake and 2 for a swipe that started inside the attached area.
 */
private typealias SplashInteractionBlock = (type: Int) -> Unit

class OpenScreenWorker(private val splashSlot: SplashConfig) {
    /**
     * Created from the first container's context and reused by every later add method.
     */
    private var inflater: LayoutInflater? = null
    /**
     * The view this worker last attached. removeCurrentView detaches it before a new area is
     * added, and dispatchIfTouchInside uses its on-screen bounds as the hit area.
     */
    private var contentView: View? = null
    /**
     * Only ever set to a ThresholdHandler here, and kept so that a re-bind resets the same handler
     * instead of registering a new one.
     */
    private var sensor: SensorHandler? = null
    /**
     * These four coordinates are written by handleTouch and by the SplashLayoutListener callback.
     * dispatchIfTouchInside reads only the down point; the up Y is used just for the swipe
     * distance.
     */
    private var touchDownX: Int = 0
    private var touchDownY: Int = 0
    private var touchUpX: Int = 0
    private var touchUpY: Int = 0
    private var started: Boolean = false
    /**
     * Stays false until resumePendingRunnable runs; while false, shake registration waits in
     * pendingRunnable.
     */
    private var ready: Boolean = false
    /**
     * Holds at most one deferred registration, so a second shake bind before the worker is ready
     * replaces the first.
     */
    private var pendingRunnable: Runnable? = null
    /**
     * Read when the shared handler fires, so a shake always reports the creative and block of the
     * most recent registration.
     */
    private var shakeCreative: HBAdCreativeBean? = null
    private var shakeBlock: SplashInteractionBlock? = null

    fun bindOpenScreenConfig(
        splashAdContainer: View?,
        parent: ViewGroup,
        creative: HBAdCreativeBean?,
        interactionBlock: SplashInteractionBlock,
        onLoadedAction: (() -> Unit)? = null
    ) {
        // A null creative, ext or openScreenConfig returns at once, leaving any earlier area
        // attached.
        val config = creative?.ext?.openScreenConfig ?: return
        val triggerInfo = SplashTriggerUtils.buildTriggerInfo(creative, splashSlot.isCustomType())
        // Valid trigger info is not enough on its own: the global open type must also be 5 or 6 to
        // take the shake path.
        if (triggerInfo?.let { SplashTriggerUtils.isTriggerInfoValid(it) } == true) {
            val openType = ExtConfigHolder.getInstance().getConfig().getSplashOpenType()
            // Both types add shake detection. Type 6 also makes the icon clickable with code 0.
            if (openType == 5 || openType == 6) {
                addShakeConfigArea(
                    config,
                    parent,
                    creative,
                    triggerInfo,
                    openType,
                    interactionBlock,
                    onLoadedAction
                )
                // Returning here stops the interactionType branch below from attaching a second
                // area.
                return
            }
        }

        // An interactionType outside 1 to 4 adds nothing and leaves the current area in place.
        when (config.interactionType) {
            1 -> {
                addButtonConfigArea(config, parent, creative, interactionBlock, onLoadedAction)
            }
            // Type 2 reacts to clicks on the frame and texts, while type 3 reacts to an upward
            // swipe on splashAdContainer.
            2,
            3 -> {
                addInteractionConfigArea(
                    splashAdContainer,
                    config,
                    parent,
                    creative,
                    interactionBlock,
                    onLoadedAction
                )
            }
            4 -> {
                addClickMovingConfigArea(
                    splashAdContainer,
                    config,
                    parent,
                    creative,
                    interactionBlock,
                    onLoadedAction
                )
            }
        }
    }

    private fun addShakeConfigArea(
        config: HBAdCreativeBean.OpenScreenConfigBean,
        container: ViewGroup,
        creative: HBAdCreativeBean,
        triggerInfo: HBAdTriggerInfo,
        openType: Int,
        interactionBlock: SplashInteractionBlock,
        onLoadedAction: (() -> Unit)? = null
    ) {
        // Every add method begins this way, so the worker keeps at most one area attached to a
        // parent.
        removeCurrentView()

        val layoutInflater = inflater ?: LayoutInflater.from(container.context).also {
            inflater = it
        }

        // attachToRoot is false, so the container's layout params are applied but the view is only
        // added at the explicit addView below.
        val view = layoutInflater.inflate(
            R.layout.hb_ad_splash_shake_interaction_config_area,
            container,
            false
        )

        val imageContainer = view.findViewById<ViewGroup>(R.id.flImageContainer)
        val image = view.findViewById<ImageView>(R.id.interaction_icon)
        val lottieView = view.findViewById<SafeLottieAnimationView>(R.id.interaction_lottie_view)
        val title = view.findViewById<TextView>(R.id.interaction_title)
        val desc = view.findViewById<TextView>(R.id.interaction_desc)
        // A null trigger text or description becomes an empty string rather than keeping the
        // layout's text.
        title.text = triggerInfo.triggerText ?: ""
        desc.text = triggerInfo.triggerDescription ?: ""
        // The icon frame is forced to a 90 dp square, whatever size the layout declares.
        imageContainer.layoutParams?.width = DensityHelper.dp(90f)
        imageContainer.layoutParams?.height = DensityHelper.dp(90f)

        val iconUrl = triggerInfo.triggerIcon
        val imageType = triggerInfo.triggerImageType
        // With a blank icon nothing is loaded, so onLoadedAction is not invoked from this method
        // and RevealTextsCallback does not run.
        if (iconUrl.isNullOrBlank()) {
            hide(imageContainer)
        } else {
            show(imageContainer)
            loadMedia(
                creative.hasUseSafeCacheFileName(),
                iconUrl,
                imageType,
                lottieView,
                image,
                RevealTextsCallback(onLoadedAction, title, desc),
                creative.getSegmentCacheFilePath() ?: AdConstants.dcimPath
            )
        }

        // The cast requires the container to sit inside a ConstraintLayout. Any other parent
        // throws ClassCastException here.
        val layoutParams = container.layoutParams as androidx.constraintlayout.widget.ConstraintLayout.LayoutParams
        // openScreenType 1 lifts the area 110 dp from the bottom; any other value uses 18 dp.
        layoutParams.bottomMargin = if (config.openScreenType == 1) {
            DensityHelper.dp(110f)
        } else {
            DensityHelper.dp(18f)
        }
        container.addView(view)
        contentView = view

        if (openType == 6) {
            imageContainer.setOnClickListener {
                fireSplashInteraction(creative, 0, interactionBlock)
            }
        }

        // Shake detection is registered only once the worker is ready.
        val registerRunnable = SafeRunnable {
            // An existing ThresholdHandler is reused and reset rather than replaced. On a re-bind,
            // the reused handler fires with the creative and block of the latest registration.
            shakeCreative = creative
            shakeBlock = interactionBlock
            // The anonymous handler reads shakeCreative and shakeBlock when it fires instead of
            // capturing them, which lets a reused handler follow the latest bind.
            val handler = (sensor as? ThresholdHandler) ?: object : ThresholdHandler() {
                override fun onTriggered() {
                    super.onTriggered()
                    shakeBlock?.let { fireSplashInteraction(shakeCreative, 1, it) }
                }
            }
            // Resetting clears any state left from an earlier registration before the handler is
            // registered again.
            handler.reset()
            sensor = handler
            SensorRegistry.registerHandler(container.context, handler)
        }
        // If the worker is already ready, registration runs now; otherwise resumePendingRunnable
        // runs it later.
        if (ready) {
            registerRunnable.run()
        } else {
            pendingRunnable = registerRunnable
        }
    }

    private fun addButtonConfigArea(
        config: HBAdCreativeBean.OpenScreenConfigBean,
        container: ViewGroup,
        creative: HBAdCreativeBean?,
        interactionBlock: SplashInteractionBlock,
        onLoadedAction: (() -> Unit)? = null
    ) {
        removeCurrentView()

        val layoutInflater = inflater ?: LayoutInflater.from(container.context).also {
            inflater = it
        }

        val view = layoutInflater.inflate(R.layout.hb_ad_splash_config_button, container, false)
        val buttonContentLl = view.findViewById<LinearLayout>(R.id.btnContentLl)
        val buttonContentTv = view.findViewById<TextView>(R.id.btnContentTv)
        val backLottieView = view.findViewById<SafeLottieAnimationView>(R.id.backLottieView)
        val backIv = view.findViewById<ImageView>(R.id.backIv)
        val arrowIv = view.findViewById<ImageView>(R.id.arrowIv)
        // With no button image URL the method returns after inflating, so nothing is attached and
        // no click listener is set, yet the previous area has already been removed.
        if (TextUtils.isEmpty(config.buttonImageUrl)) {
            return
        }

        buttonContentTv?.includeFontPadding = false
        config.buttonText?.let { buttonContentTv?.text = it }

        // A null creative counts as not using the safe cache file name.
        val creativeHasUseSafeCacheFileName = creative?.hasUseSafeCacheFileName() ?: false
        // ShowLayoutCallback shows the text row only when configType is 1. For other config types,
        // only onLoadedAction runs after loading.
        loadMedia(
            creativeHasUseSafeCacheFileName,
            config.buttonImageUrl,
            config.buttonImageType,
            backLottieView,
            backIv,
            ShowLayoutCallback(onLoadedAction, config, buttonContentLl),
            creative?.getSegmentCacheFilePath() ?: AdConstants.dcimPath
        )

        // The whole button view is the click target and reports code 0.
        view.setOnClickListener(object : ClickListener {
            override fun onItemClick(view: View) {
                fireSplashInteraction(creative, 0, interactionBlock)
            }
        })

        // One tint colours the text and the arrow. SRC_IN replaces the arrow's colours while
        // keeping its alpha.
        config.buttonTintColor?.let {
            buttonContentTv?.setTextColor(
                with(SplashAdHelper) { it.parseColor() }
            )
            arrowIv?.setColorFilter(
                with(SplashAdHelper) { it.parseColor() },
                PorterDuff.Mode.SRC_IN
            )
        }

        val layoutParams = container.layoutParams as androidx.constraintlayout.widget.ConstraintLayout.LayoutParams
        // openScreenType 1 gives a 60 dp bottom margin; any other value gives none.
        layoutParams.bottomMargin = if (config.openScreenType == 1) {
            DensityHelper.dp(60f)
        } else {
            0
        }
        container.addView(view)
        contentView = view
    }

    private fun addInteractionConfigArea(
        splashAdContainer: View?,
        config: HBAdCreativeBean.OpenScreenConfigBean,
        container: ViewGroup,
        creative: HBAdCreativeBean?,
        interactionBlock: SplashInteractionBlock,
        onLoadedAction: (() -> Unit)? = null
    ) {
        removeCurrentView()

        val layoutInflater = inflater ?: LayoutInflater.from(container.context).also {
            inflater = it
        }

        val view = layoutInflater.inflate(
            R.layout.hb_ad_splash_interaction_config_area,
            container,
            false
        )
        val frameLayout = view.findViewById<FrameLayout>(R.id.interaction_frame)
        val contentTv = view.findViewById<TextView>(R.id.interaction_content_tv)
        val lottieView = view.findViewById<SafeLottieAnimationView>(R.id.interaction_lottie_view)
        val icon = view.findViewById<ImageView>(R.id.interaction_icon)
        // The icon is forced to 116 dp square through its existing layout params.
        icon.layoutParams = icon.layoutParams.apply {
            width = DensityHelper.dp(116f)
            height = DensityHelper.dp(116f)
        }
        val arrowTv = view.findViewById<TextView>(R.id.interaction_arrow_tv)

        val creativeHasUseSafeCacheFileName = creative?.hasUseSafeCacheFileName() ?: false
        bindButtonTexts(
            creativeHasUseSafeCacheFileName,
            config,
            contentTv,
            arrowTv,
            lottieView,
            icon,
            creative?.getSegmentCacheFilePath() ?: AdConstants.dcimPath,
            onLoadedAction
        )

        // The cast requires the arrow's parent to be a LinearLayout. openScreenType 1 gives it a
        // 92 dp bottom margin.
        if (arrowTv != null) {
            (arrowTv.layoutParams as LinearLayout.LayoutParams).bottomMargin =
                if (config.openScreenType == 1) {
                    DensityHelper.dp(92f)
                } else {
                    0
                }
        }

        // Type 2 binds clicks on the frame and both texts. Type 3 binds only the swipe listener on
        // splashAdContainer, so the area itself is not clickable.
        when (config.interactionType) {
            2 -> {
                bindClickListener(
                    frameLayout,
                    false,
                    creative,
                    interactionBlock
                )
                bindClickListener(contentTv, false, creative, interactionBlock)
                bindClickListener(arrowTv, false, creative, interactionBlock)
            }
            3 -> {
                bindTouchListener(splashAdContainer, false, creative, interactionBlock)
            }
        }
        container.addView(view)
        contentView = view
    }

    private fun addClickMovingConfigArea(
        splashAdContainer: View?,
        config: HBAdCreativeBean.OpenScreenConfigBean,
        container: ViewGroup,
        creative: HBAdCreativeBean?,
        interactionBlock: SplashInteractionBlock,
        onLoadedAction: (() -> Unit)? = null
    ) {
        removeCurrentView()

        val layoutInflater = inflater ?: LayoutInflater.from(container.context).also {
            inflater = it
        }

        val view = layoutInflater.inflate(
            R.layout.hb_ad_splash_interaction_config_click_moving,
            container,
            false
        )
        val contentTv = view.findViewById<TextView>(R.id.interaction_content_tv)
        val configLottie = view.findViewById<SafeLottieAnimationView>(R.id.config_lottie)
        val configImg = view.findViewById<ImageView>(R.id.config_img)
        val arrowTv = view.findViewById<TextView>(R.id.interaction_arrow_tv)

        val creativeHasUseSafeCacheFileName = creative?.hasUseSafeCacheFileName() ?: false
        bindButtonTexts(
            creativeHasUseSafeCacheFileName,
            config,
            contentTv,
            arrowTv,
            configLottie,
            configImg,
            creative?.getSegmentCacheFilePath() ?: AdConstants.dcimPath,
            onLoadedAction
        )

        // This layout combines both kinds of input: clicking either media view reports 0, and an
        // upward swipe on splashAdContainer reports 2.
        bindClickListener(configLottie, true, creative, interactionBlock)
        bindClickListener(configImg, true, creative, interactionBlock)
        bindTouchListener(splashAdContainer, true, creative, interactionBlock)

        val layoutParams = container.layoutParams as androidx.constraintlayout.widget.ConstraintLayout.LayoutParams
        // Unlike the other layouts, this one always sits flush with the bottom, whatever the
        // openScreenType.
        layoutParams.bottomMargin = 0
        container.addView(view)
        contentView = view
    }

    private fun bindClickListener(
        view: View?,
        interactionClick: Boolean,
        creative: HBAdCreativeBean?,
        interactionBlock: SplashInteractionBlock,
    ) {
        // Does nothing for a null view, so absent views in a layout are simply skipped.
        view?.setOnClickListener(object : ClickListener {
            override fun onItemClick(view: View) {
                fireSplashInteraction(creative, 0, interactionBlock)
            }
        })
    }

    private fun fireSplashInteraction(
        creative: HBAdCreativeBean?,
        interactionType: Int,
        interactionBlock: SplashInteractionBlock
    ) {
        // A null creative makes both checks true and returns, as does a blank link with no jump
        // config. With a non-blank link, the block runs even without a jump config.
        if (creative?.link.isNullOrBlank() && creative?.ext?.jumpConfig == null) {
            return
        }

        interactionBlock(interactionType)
    }

    /**
     * Type 2 loads a looping Lottie and any other type loads a bitmap. The callback reaches the
     * caller's LoadCallback only through the listener attached to the chosen view.
     */
    private fun loadMedia(
        useSafeName: Boolean,
        url: String?,
        type: Int,
        lottieView: SafeLottieAnimationView?,
        imageView: ImageView?,
        callback: LoadCallback,
        localPath: String
    ) {
        // With a null URL the callback never runs, so the texts it would reveal stay as the layout
        // left them.
        if (url == null) {
            return
        }

        val localFile = ImageCachePaths.getCachePath(
            AdUrlCollector.getUrlKey(url, useSafeName),
            localPath
        )
        // For Lottie the order is: the in-memory composition, then the URL when no cache file path
        // is returned, then the cached file. A failure opening the file falls back to the URL.
        val localFileComposition = LottieCompositionCache.getComposition(url)
        if (type == 2) {
            lottieView?.apply {
                visibility = View.VISIBLE
                if (localFileComposition != null) {
                    setComposition(localFileComposition)
                    playAnimation()
                } else if (localFile.isNullOrEmpty()) {
                    setAnimationFromUrl(url)
                } else {
                    try {
                        val cacheKey = LottieLoader.buildCacheKey(url)
                        setAnimation(FileInputStream(File(localFile)), cacheKey)
                    } catch (throwable: Exception) {
                        setAnimationFromUrl(url)
                    }
                }

                // A repeat count of -1 loops the animation without end.
                setRepeatCount(-1)
                playAnimation()
                addLottieOnCompositionLoadedListener(LottieLoadListener(callback))
                setFailureListener {

                }
            }
        } else {
            // Images prefer the cached file path and use the remote URL only when no path is
            // returned.
            val finalUrl = if (localFile.isNullOrEmpty()) url else localFile
            imageView?.apply {
                visibility = View.VISIBLE

                val request = ImageRequest.create(finalUrl)
                // ForwardingCallback, passed as the second callback, turns the loader's callback
                // into LoadCallback.onLoaded.
                ImageLoader.loadStrategyWithCallbacks(request, this, NoOpCallback, ForwardingCallback(callback))
            }
        }
    }

    private fun removeCurrentView() {
        // Does nothing when no area has been attached or when the area is already detached.
        // contentView keeps its reference afterwards.
        val item = contentView ?: return
        (item.parent as? ViewGroup)?.removeView(contentView)
    }

    private fun bindTouchListener(
        view: View?,
        fromTouch: Boolean,
        creative: HBAdCreativeBean?,
        interactionBlock: SplashInteractionBlock,
    ) {
        val touchListener = object : SplashLayoutListener {
            override fun onBoundsChanged(downX: Int, downY: Int, upX: Int, upY: Int) {
                touchDownX = downX
                touchDownY = downY
                touchUpX = upX
                touchUpY = upY
                dispatchIfTouchInside(fromTouch, creative, interactionBlock)
            }
        }
        (view as? HotSplashAdView)?.apply {
            this.touchListener = touchListener
        }

        (view as? HBNewSplashAdViewV2)?.apply {
            this.touchListener = touchListener
        }

        // handleTouch returns true for every event, so this view's own touch and click handling is
        // skipped while the listener is set.
        view?.setOnTouchListener { touchView, event ->
            handleTouch(fromTouch, creative, interactionBlock, touchView, event)
        }
    }

    private fun handleTouch(
        fromTouch: Boolean,
        creative: HBAdCreativeBean?,
        interactionBlock: SplashInteractionBlock,
        touchView: View,
        event: MotionEvent
    ): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touchDownX = event.x.toInt()
                touchDownY = event.y.toInt()
            }

            MotionEvent.ACTION_UP -> {
                touchUpX = event.x.toInt()
                touchUpY = event.y.toInt()
                // This is an upward swipe threshold in pixels. Down Y 900 and up Y 750 give 150
                // and dispatch; down Y 900 and up Y 850 give 50 and do nothing. Horizontal
                // movement is ignored.
                if (touchDownY - touchUpY > 100) { // 滑动距离阈值
                    dispatchIfTouchInside(fromTouch, creative, interactionBlock)
                }
            }
        }
        return true
    }

    private fun dispatchIfTouchInside(
        fromTouch: Boolean,
        creative: HBAdCreativeBean?,
        interactionBlock: SplashInteractionBlock,
    ) {
        // With a null contentView the location stays (0, 0) and width and height count as 0, so
        // the bounds collapse to a point and no touch passes the strict test.
        val location = IntArray(2)
        contentView?.getLocationOnScreen(location)
        val startX = location[0]
        val endX = startX + (contentView?.width ?: 0)
        val startY = location[1]
        val endY = startY + (contentView?.height ?: 0)
        // Only the down point is tested, with strict bounds. For an area at (0, 1600) sized 1080
        // by 300, a down point of (540, 1700) fires code 2, while (0, 1700) on the left edge does
        // not.
        if (touchDownX > startX && touchDownX < endX && touchDownY > startY && touchDownY < endY) {
            fireSplashInteraction(creative, 2, interactionBlock)
        }
    }

    private fun bindButtonTexts(
        useSafeName: Boolean,
        config: HBAdCreativeBean.OpenScreenConfigBean,
        contentTv: TextView?,
        arrowTv: TextView?,
        lottieView: SafeLottieAnimationView,
        imageView: ImageView?,
        localPath: String = AdConstants.dcimPath,
        onLoadedAction: (() -> Unit)? = null
    ) {
        // A null button text or bottom text leaves that TextView's layout text unchanged.
        config.buttonText?.let { contentTv?.text = it }

        config.buttonBottomText?.let { arrowTv?.text = it }

        loadMedia(
            useSafeName,
            config.buttonImageUrl,
            config.buttonImageType,
            lottieView,
            imageView,
            ShowTextsCallback(onLoadedAction, contentTv, arrowTv),
            localPath
        )

        config.buttonTintColor?.let {
            contentTv?.setTextColor(
                with(SplashAdHelper) { it.parseColor() }
            )
            arrowTv?.setTextColor(
                with(SplashAdHelper) { it.parseColor() }
            )
        }
    }

    /**
     * Sets started and unregisters every handler in SensorRegistry, including a shake handler this
     * worker registered.
     */
    fun startSensor() {
        started = true
        SensorRegistry.unregisterAll()
    }

    fun resumePendingRunnable() {
        // ready is set before the pending registration runs, so later shake binds register at
        // once. runCatching swallows any exception the registration throws.
        runCatching {
            ready = true
            pendingRunnable?.run()
        }
    }

    /**
     * Passed as the loader's first callback and ignores it.
     */
    private object NoOpCallback : () -> Unit {
        override fun invoke() {
        }
    }

    /**
     * Adapts a LoadCallback to the function type the image loader takes.
     */
    private class ForwardingCallback(
        private val callback: LoadCallback
    ) : () -> Unit {
        override fun invoke() {
            callback.onLoaded()
        }
    }

    /**
     * Adapts a LoadCallback to Lottie's composition-loaded listener.
     */
    private class LottieLoadListener(
        private val callback: LoadCallback
    ) : com.airbnb.lottie.LottieOnCompositionLoadedListener {
        override fun onCompositionLoaded(composition: com.airbnb.lottie.LottieComposition) {
            callback.onLoaded()
        }
    }

    private class RevealTextsCallback(
        private val onLoadedAction: (() -> Unit)?,
        private val contentTv: TextView?,
        private val arrowTv: TextView?
    ) : LoadCallback {
        override fun onLoaded() {
            // onLoadedAction runs on whatever thread delivers the load, while showing the views is
            // posted to the main thread.
            onLoadedAction?.invoke()
            AdsManager.runOnMainThread(SafeRunnable {
                show(contentTv)
                show(arrowTv)
            })
        }
    }

    private class ShowLayoutCallback(
        private val onLoadedAction: (() -> Unit)?,
        private val config: HBAdCreativeBean.OpenScreenConfigBean,
        private val buttonContentLl: LinearLayout?
    ) : LoadCallback {
        override fun onLoaded() {
            onLoadedAction?.invoke()
            // The text row is revealed only for configType 1, but onLoadedAction runs for every
            // config type.
            if (config.configType == 1) {
                AppHelper.runOnMainThread {
                    buttonContentLl?.visibility = View.VISIBLE
                }
            }
        }
    }

    private class ShowTextsCallback(
        private val onLoadedAction: (() -> Unit)?,
        private val contentTv: TextView?,
        private val arrowTv: TextView?
    ) : LoadCallback {
        override fun onLoaded() {
            // Logs at error level even though this runs on a successful load.
            AdLog.e("loadSuccess")
            onLoadedAction?.invoke()
            AppHelper.runOnMainThread {
                contentTv?.visibility = View.VISIBLE
                arrowTv?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Declared as a fun interface, so a lambda can be passed wherever a LoadCallback is needed.
     */
    fun interface LoadCallback {
        fun onLoaded()
    }
}
