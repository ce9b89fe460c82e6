/*
 * Places a circular highlight over a target view inside a container, with a pulsing ring, a mask,
 * an arrow and an explanation panel above or below the circle. setup must run before show, because
 * show fails with Invalid while config is null. show measures the target's screen rectangle, skips
 * a repeat of the last accepted rectangle, checks that the circle and panel fit, then positions
 * the children and loads the image or Lottie content. Finally it adds itself to the container
 * once. dismiss hides the view and clears the stored rectangle so the same target can be shown
 * again.
 */
package com.cytavel.ui.spotlight

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieCompositionFactory
import com.cytavel.imageloader.ImageLoader
import com.cytavel.imageloader.LoadOptions
import com.cytavel.imageloader.constant.Config
import com.cytavel.ui.R
import com.cytavel.ui.spotlight.SpotLightOverlay.OnSpotLightClickListener
import com.cytavel.ui.spotlight.SpotLightViewConfig.ResourceStyle

class SpotLightView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), SpotLightOverlay {
    /**
     * Gap and arrow size are in dp and go through dpToPx, so on-screen spacing scales with
     * density.
     */
    companion object {
        const val TAG = "SpotLight"
        const val CONTENT_GAP_DP = 47f
        const val ARROW_SIZE_DP = 20f
    }

    private var config: SpotLightViewConfig? = null
    private var maskView: SpotLightMaskView? = null
    private var spotImage: ImageView? = null
    private var dynamicImage: ImageView? = null
    private var arrowImage: ImageView? = null
    private var contentContainer: ViewGroup? = null//扩展内容
    private var extraExplainImage: SafeRatioImageView? = null//扩展内容图片
    private var extraExplainLottie: SafeRatioLottieView? = null//扩展内容Lottie
    private var loadingLottie: SafeRatioLottieView? = null
    private var dismissImage: ImageView? = null//关闭按钮
    private var clickContentListener: OnSpotLightClickListener? = null
    private var pulseAnimator: ValueAnimator? = null

    /**
     * The -1 width and height can never equal a measured size, so the first show always gets past
     * the repeat check in show.
     */
    private var targetRect: Pair<IntArray, IntArray> = Pair(IntArray(2), IntArray(2)).apply {
        first[0] = -1
        first[1] = -1
        second[0] = -1
        second[1] = -1
    }

    private var contentHeight: Int = 0

    /**
     * The layout is inflated into this view itself, so each findViewById below depends on that
     * layout holding the id.
     */
    init {
        inflate(context, R.layout.hmui_spot_light, this)
        maskView = findViewById(R.id.view_mask_spot_light)
        spotImage = findViewById(R.id.iv_spot_light)
        dynamicImage = findViewById(R.id.iv_spot_light_dynamic)
        arrowImage = findViewById(R.id.iv_spot_light_arrow)
        contentContainer = findViewById(R.id.viewContainer)
        extraExplainImage = findViewById(R.id.iv_extra_explain)
        extraExplainLottie = findViewById(R.id.lottie_view_extra_explain)
        dismissImage = findViewById(R.id.iv_dismiss)
        loadingLottie = findViewById(R.id.imgLoading)
        // 预加载骨架屏动效
        loadLoadingAnimation(context)
    }

    /**
     * The skeleton animation is shown as soon as its asset loads and hidden if the load fails. The
     * Lottie branch of show hides it again when the real content finishes loading.
     */
    private fun loadLoadingAnimation(context: Context) {
        LottieCompositionFactory.fromAsset(context, "spotlight_loading.json")
            .addListener { composition ->
                loadingLottie?.apply {
                    visibility = VISIBLE
                    setComposition(composition)
                    playAnimation()
                }
            }
            .addFailureListener {
                loadingLottie?.apply {
                    visibility = GONE
                }
            }
    }

    fun release(){
    }

    fun reset(){
    }

    /**
     * A missing config or ratio falls back to 1.675 for width over height and 0.89 for the share
     * of screen width. contentHeight is then the panel height used before layout. For example,
     * 1080 * 0.89 / 1.675 ≈ 573.85 truncates to 573.
     */
    override fun setup(spotLightViewConfig: SpotLightViewConfig?) {
        config = spotLightViewConfig
        extraExplainLottie?.setWidthHeightRatio(spotLightViewConfig?.wideRatio ?: 1.675f)
        extraExplainImage?.setWidthHeightRatio(spotLightViewConfig?.wideRatio ?: 1.675f)
        loadingLottie?.setWidthHeightRatio(spotLightViewConfig?.wideRatio ?: 1.675f)
        extraExplainLottie?.setWidthRatioBaseScreen(spotLightViewConfig?.narrowRatio ?: 0.89f)
        extraExplainImage?.setWidthRatioBaseScreen(spotLightViewConfig?.narrowRatio ?: 0.89f)
        loadingLottie?.setWidthRatioBaseScreen(spotLightViewConfig?.narrowRatio ?: 0.89f)
        contentHeight = (getScreenWidth(context) * (spotLightViewConfig?.narrowRatio ?: 0.89f) / (spotLightViewConfig?.wideRatio ?: 1.675f))
            .toInt()
    }

    override fun setOnClickContentListener(clickContentListener: OnSpotLightClickListener) {
        this.clickContentListener = clickContentListener
    }

    var headerRectOffset = 0 //目标区域距离头部顶部的最小距离
    var footerRectOffset = 0 //目标区域距离底部的最小距离
    var strictVisibleRect = false//target区域默认使用宽松模式，中心点在屏幕内即可。严格模式：必须保证不被入口和底栏遮挡

    var abortRangeCheck = false //取消非严格模式下的范围检查

    override fun show(target: View?, container: ViewGroup?, successCallback: () -> Unit, failedCallback: (SpotLightError) -> Unit) {
        if (config == null || target == null || container == null) {
            failedCallback.invoke(SpotLightError.Invalid)
            return
        }
        if (!target.isShown) {
            failedCallback.invoke(SpotLightError.TargetViewIsNotShown)
            return
        }
        val screenHeight = getScreenHeight(context)
        val screenWidth = getScreenWidth(context)
        // Nothing from the target is stored yet; targetRect changes only after every check below
        // has passed.
        val newTargetRect = computeTargetLocation(target)
        // If the target's position and size are the same as at the last show that got through its
        // checks, return without calling either callback. A repeated call with an unchanged target
        // does nothing until dismiss.
        if (targetRect!!.first[0] == newTargetRect.first[0] && targetRect!!.first[1] == newTargetRect.first[1] && targetRect!!.second[0] == newTargetRect.second[0] && targetRect!!.second[1] == newTargetRect.second[1]) {
            return
        }

        // The center uses integer halves: location (100, 400) and size 60x80 give a center of
        // (130, 440).
        val x = newTargetRect.first[0] + newTargetRect.second[0] / 2
        val y = newTargetRect.first[1] + newTargetRect.second[1] / 2

        //非严格模式：中心点超出屏幕才告警
        if (!strictVisibleRect) {
            Log.d("homedialog", "非 严格模式 centerY:$y screenHeight $screenHeight")
            // In loose mode only the center point must lie within [0, screenWidth] x [0,
            // screenHeight], and abortRangeCheck skips even that.
            if (!abortRangeCheck && (x < 0 || x > screenWidth || y < 0 || y > screenHeight)) {
                failedCallback.invoke(SpotLightError.LocationOutOfBoundary)
                return
            }
        }
        val centerX = x
        val centerY = y
        var widthL = newTargetRect.second[0]
        var heightL = newTargetRect.second[1]
        // The circle's diameter is the target's diagonal scaled by config.ratio. A 60x80 target
        // gives 100, or 120 with ratio 1.2, so the radius is 50 or 60 and the circle covers the
        // rectangle's corners.
        var width = Math.sqrt((widthL * widthL + heightL * heightL).toDouble()).toFloat()
        width *= (config?.ratio ?: 1f)
        val radius = width / 2

        if (strictVisibleRect) {//严格模式：入口头部和底栏不能被遮挡
            Log.d("homedialog", "严格模式 centerY:$y radius $radius footerRectOffset $footerRectOffset")
            //中心点头部距离要大于稍大于半径
            if (centerY < headerRectOffset + radius) {
                failedCallback.invoke(SpotLightError.LocationOutOfBoundary)
                return
            }
            //中心点距离底部的距离要大于最小偏移和半径，需要两个条件满足，需要考虑底部的offset和没有底部的情况
            if (centerY > screenHeight - radius - footerRectOffset) {
                failedCallback.invoke(SpotLightError.LocationOutOfBoundary)
                return
            }
        }

        //区域内部位置偏移
        val left = x - radius
        val top = y - radius
        // The circle's top-left is offset by the first entry of config.colors, or 0 when it is
        // absent.
        val pointerX = left + (config?.colors?.get(0) ?: 0)
        val pointerY = top + (config?.colors?.get(0) ?: 0)
        val targetHeight = 0L + width
        val targetHeightInt = targetHeight.toInt()
        val gap = dpToPx(context, CONTENT_GAP_DP)
        //--------------下箭头的宽度------------------------
        val arrowWidth = dpToPx(context, ARROW_SIZE_DP)
        // A container that has already been measured uses its real height; before the first
        // layout, the estimate from setup is used.
        val realContainerHeight = if ((contentContainer?.measuredHeight ?: 0) > 0) {
            contentContainer?.measuredHeight ?: 0
        } else {
            contentHeight
        }
        // The circle, the gap and the panel must fit in half the screen. For example, 100 + 141
        // (47dp at density 3) + 573 = 814 fits a 2000-pixel screen, which allows up to 1000.
        val totalHeight = 0L + targetHeightInt + gap + realContainerHeight
        if (totalHeight > screenHeight / 2) {
            failedCallback.invoke(SpotLightError.ContentNotEnough)
            return
        }
        // Only an accepted show records the rectangle, so a failed show with the same target is
        // checked again next time.
        targetRect = newTargetRect
        spotImage?.x = pointerX.toFloat()
        spotImage?.y = pointerY.toFloat()
        dynamicImage?.x = pointerX.toFloat()
        dynamicImage?.y = pointerY.toFloat()
        val params = spotImage?.layoutParams
        params?.width = width.toInt()
        params?.height = width.toInt()
        spotImage?.layoutParams = params
        val paramsDynamic = dynamicImage?.layoutParams
        paramsDynamic?.width = width.toInt()
        paramsDynamic?.height = width.toInt()
        dynamicImage?.layoutParams = paramsDynamic
        maskView?.updateSpot(pointerX.toFloat(), pointerY.toFloat(), radius.toFloat())
        // A circle whose top is in the upper half gets the arrow and panel below it; otherwise
        // they go above it with the arrow turned 180 degrees.
        if (pointerY <= screenHeight / 2) {
            // pointerX + radius is the circle's center x, so subtracting half the arrow width
            // centers the arrow under or over the circle.
            arrowImage?.translationX = pointerX + radius - arrowWidth / 2
            arrowImage?.translationY = 0L + targetHeightInt + pointerY
            arrowImage?.rotation = 0f
            contentContainer?.translationY = 0L + pointerY + targetHeightInt + gap
            // The close button is shifted left by 5% of the screen width in both branches.
            dismissImage?.translationX = -1 * getScreenWidth(context) * 0.05f

        } else {
            arrowImage?.translationX = pointerX + radius - arrowWidth / 2
            arrowImage?.translationY = 0L + pointerY - gap
            arrowImage?.rotation = 180f
            // The panel's bottom edge ends one gap above the circle's top.
            contentContainer?.translationY = 0L + pointerY - gap - realContainerHeight
            dismissImage?.translationX = -1 * getScreenWidth(context) * 0.05f
        }

        // 处理不同类型的资源加载策略
        when (config?.resourceStyle) {
            // Image content hides both Lottie views, including the skeleton, right away.
            ResourceStyle.ImageResource -> {
                // 加载图片资源
                extraExplainImage?.visibility = VISIBLE
                extraExplainImage?.scaleType = ImageView.ScaleType.FIT_XY
                val option = LoadOptions.Builder()
                    .withScale(Config.SCALE.FIT_CENTER)
                    .buildRequest(config?.resourcePath)
                ImageLoader.loadStrategy(option, extraExplainImage!!)
                extraExplainLottie?.visibility = GONE
                loadingLottie?.visibility = GONE
            }

            ResourceStyle.LottieResource -> {
                // 加载Lottie动画
                extraExplainLottie?.apply {
                    scaleType = ImageView.ScaleType.FIT_XY
                    visibility = VISIBLE
                    cancelAnimation()
                    // A Lottie load failure reports LottieLoadFailed through the same
                    // failedCallback and hides the skeleton.
                    setFailureListener {
                        failedCallback.invoke(SpotLightError.LottieLoadFailed)
                        loadingLottie?.visibility = GONE
                    }
                }
                extraExplainLottie?.let { lottie ->
                    val task = lottie.loadUrlCache(config?.resourcePath)
                    task?.apply {
                        // 成功回调：清除背景并隐藏骨架屏
                        addListener { composition ->
                            extraExplainLottie?.background = null

                            loadingLottie?.visibility = GONE
                        }

                        // 失败回调：隐藏骨架屏
                        addFailureListener { error ->
                            loadingLottie?.visibility = GONE
                        }
                    }
                }
                // INVISIBLE rather than GONE keeps the image's space in the layout while the
                // Lottie view shows.
                extraExplainImage?.visibility = INVISIBLE
            }

            else -> {

            }
        }

        // Click codes passed to the listener: 2 for the backdrop, 3 for the close button, 0 for
        // the spot or pulse ring, and 1 for the explanation image or Lottie. They are set again on
        // every accepted show.
        setOnClickListener { clickContentListener?.onActionClick(this, 2) }
        dismissImage?.setOnClickListener { clickContentListener?.onActionClick(this, 3) }
        spotImage?.setOnClickListener { clickContentListener?.onContentClick(this, 0) }
        dynamicImage?.setOnClickListener { clickContentListener?.onContentClick(this, 0) }
        extraExplainImage?.setOnClickListener { clickContentListener?.onContentClick(this, 1) }
        extraExplainLottie?.setOnClickListener { clickContentListener?.onContentClick(this, 1) }
        // startPulseAnimation returns at once if the pulse is already running, so repeated shows
        // do not stack animators.
        startPulseAnimation()
        visibility = View.VISIBLE
        //防止该View 添加两次
        if (container?.findViewWithTag<View>(R.id.layout_spot_light) == null) {
            tag = R.id.layout_spot_light
            container?.addView(this)
            successCallback.invoke()
        }
    }

    override fun showInRecyclerView(view: RecyclerView?, position: Int, group: ViewGroup?, successCallback: () -> Unit, failedCallback: (SpotLightError) -> Unit) {
        // findViewByPosition gives null for a position that is not laid out, which show reports as
        // Invalid.
        val target = view?.layoutManager?.findViewByPosition(position)
        show(target, group, successCallback, failedCallback)
    }

    /**
     * Dismiss hides the view, stops the pulse and forgets the target, so a later show with the same
     * target shows it again. The view stays in its container, so that show finds the tag and does
     * not add it again.
     */
    override fun dismiss() {
        visibility = GONE
        // The -1 sentinel matches no measured size, so the next show with any target passes the
        // repeat check.
        targetRect = Pair(intArrayOf(-1, -1), intArrayOf(-1, -1))
        try {
            pulseAnimator?.cancel()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 计算镂空位置
     */
    private fun computeTargetLocation(targetView: View?): Pair<IntArray, IntArray> {
        if (targetView == null) {
            return Pair(IntArray(2), IntArray(2))
        }
        val targetViewLocation = IntArray(2)
        val windowLocation = IntArray(2)
        targetView.getLocationOnScreen(targetViewLocation)
        targetView.getLocationInWindow(windowLocation) //这个方法可以获得当前View相对于当前window的坐标
        val sWindow = windowLocation[0]
        // x takes the smaller of the screen and window coordinates; y stays the screen coordinate.
        if (targetViewLocation[0] > sWindow) { //横坐标取屏幕坐标与窗口坐标中较小的一个
            targetViewLocation[0] = sWindow
        }
        // Measured size is used, so a target that has not been measured yet gives 0x0 and a
        // zero-radius circle.
        val size = intArrayOf(targetView.measuredWidth, targetView.measuredHeight)
        return Pair(targetViewLocation, size)
    }

    private fun startPulseAnimation() {
        if (pulseAnimator?.isRunning == true) {
            return
        }
        // Each one-second cycle scales the ring from 1 to 1.2 while alpha = (1.2 - scale) * 5
        // falls from 1.0 through 0.5 at 1.1 to 0 at 1.2. The ring grows and fades, then restarts.
        pulseAnimator = ValueAnimator.ofFloat(1f, 1.2f)
        pulseAnimator?.duration = 1000L
        pulseAnimator?.repeatCount = ValueAnimator.INFINITE
        pulseAnimator?.repeatMode = ValueAnimator.RESTART
        pulseAnimator?.interpolator = DecelerateInterpolator(0.8f)
        pulseAnimator?.addUpdateListener { animation ->
            val scale = animation.animatedValue as Float
            dynamicImage?.scaleX = scale
            dynamicImage?.scaleY = scale
            dynamicImage?.alpha = (1.2f - scale) * 5
        }
        pulseAnimator?.start()
    }


    fun getScreenWidth(context: Context): Int {
        return context.resources.displayMetrics.widthPixels
    }

    fun getScreenHeight(context: Context): Int {
        return context.resources.displayMetrics.heightPixels
    }

    /**
     * The result truncates toward zero: 47dp at density 2.75 is 129.25, which becomes 129.
     */
    fun dpToPx(context: Context, dpValue: Float): Int {
        val dm = context.resources.displayMetrics
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, dm).toInt()
    }
}
