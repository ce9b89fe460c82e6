/*
 * Hosts a splash ad in a fixed layout. showSplash checks the element bean, sizes and places the
 * top-left logo, attaches the caller's bottom view, and then picks an ad view. It uses
 * HotSplashAdView when the real-time switch is on or a hot splash is requested, and the cached
 * HBNewSplashAdViewV2 otherwise. Both report through OnSplashPageListener callbacks, which resize
 * the ad view and toggle the bottom layout and logo by openScreenType before notifying the close
 * listener and the caller's lambdas. The view that showSplash creates is kept in adView so that
 * release can destroy it.
 */
package com.cytavel.ads.widget.splash

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.cytavel.ads.R
import com.cytavel.ads.base.BaseAdView
import com.cytavel.ads.base.OnSplashPageListener
import com.cytavel.ads.base.view.RatioFrameLayout
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.dataservice.model.HBSplashElementBean
import com.cytavel.ads.ext.AdDebugger
import com.cytavel.ads.ext.AdLog
import com.cytavel.ads.ext.SplashSwitch
import com.cytavel.ads.library_ads_base.ui.ViewUtils
import com.cytavel.ads.feedback.widget.FeedbackDpUtil
import com.cytavel.ads.util.DensityHelper
import com.cytavel.ads.util.SplashConfigs
import com.cytavel.ads.widget.splash.hotsplash.HotSplashAdView
import com.cytavel.ads.widget.splash.hotsplash.SplashConfig
import com.cytavel.ads.widget.splash.listener.SplashAd
import com.cytavel.ads.widget.splash.listener.SplashAdCloseListener

/**
 * 开屏容器：根据配置选择默认开屏或实时/热开屏视图，并处理左上角 Logo 与底部视图的展示。
 */
class HBSplashPageView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

  companion object {
    /**
     * True when HBNewSplashAdViewV2 already holds a cached ad for this unit.
     */
    fun checkAdUnit(adUnitId: String): Boolean {
      return HBNewSplashAdViewV2.hasCachedAd(adUnitId)
    }

    /**
     * Kept in the companion, so it is shared by every instance; it stays null until the first
     * resolveSplashFlag call.
     */
    private var splashFlag: Boolean? = null

    /**
     * 首次调用时记录结果，之后返回同一值
     */
    fun resolveSplashFlag(abtestKey: Boolean): Boolean {
      // This runs on every call, even once the flag is fixed, so afterwards prepareAdUnit skips
      // preloading and showSplash takes the HotSplashAdView path.
      SplashSwitch.setRealTimeSplash(true)
      if (splashFlag == null) {
        // The stored value is the inverse of the first key: a first call with true stores false,
        // and a later call with false still returns false.
        splashFlag = !abtestKey
      }
      // splashFlag is already set at this point; the fallback only satisfies the nullable type.
      return splashFlag ?: false
    }

    fun prepareAdUnit(adUnitId: String) {
      // The cached default splash is preloaded only while real-time splash is off, because the
      // real-time path loads through HotSplashAdView instead.
      if (!SplashSwitch.isRealTimeSplash()) {
        HBNewSplashAdViewV2.preloadSplash(adUnitId)
      }
    }
  }

  /**
   * Receives onAdClose from both ad view paths; while it is null, close events are dropped.
   */
  private var listener: SplashAdCloseListener? = null

  /**
   * Inflating with this as root attaches the layout here and returns this view, so the lookups
   * below search the inflated children.
   */
  private val splashLayout = LayoutInflater.from(context)
    .inflate(R.layout.hb_ad_new_splash_view, this)
  /**
   * These views are nullable and every use is null-safe, so a layout without one of these ids just
   * skips those steps.
   */
  private val splashAdContainer: FrameLayout? = splashLayout.findViewById(R.id.splashAdView)
  private val bottomLogoLayout: RatioFrameLayout? = splashLayout.findViewById(R.id.view_bottom_logo)
  private val leftLogo: ImageView? = splashLayout.findViewById(R.id.iv_left_logo)
  /**
   * Holds the ad view from the latest showSplash call; release destroys only this one.
   */
  private var adView: BaseAdView? = null

  fun setSplashAdListener(listener: SplashAdCloseListener) {
    this.listener = listener
  }

  fun onResume() {
  }

  fun release() {
    destroyCurrentAdView()
  }

  /*** 流程事件：开屏完成（跳过/倒计时结束/广告结束/异常） */
  private fun onSplashFinished() {
  }

  /*** 开屏入口：bottomView 放入底部布局 */
  fun showSplash(
    splashElementBean: HBSplashElementBean?,
    bottomView: View,
    onAdEvent: (() -> Unit)? = null,
    onSplashEvent: (() -> Unit)? = null
  ) {
    val adunit = splashElementBean?.adUnitId
    // A missing ad unit, a null bean or a logoImage of 0 ends the splash at once and notifies the
    // caller, without touching the layout.
    if (adunit.isNullOrEmpty() || splashElementBean == null || splashElementBean.logoImage == 0) {
      onSplashFinished()
      onSplashEvent?.invoke()
      return
    }

    val smallLogoWidth = splashElementBean.smallLogoWidth
    val smallLogoHeight = splashElementBean.smallLogoHeight
    val smallLogoMarginTop = splashElementBean.smallLogoMarginTop
    // A custom logo size applies only when both sides are positive; for example, width 40 and
    // height 0 falls back to 32x32 dp.
    if (smallLogoWidth > 0 && smallLogoHeight > 0) {
      leftLogo?.layoutParams?.width = DensityHelper.dpToPx(context, smallLogoWidth)
      leftLogo?.layoutParams?.height = DensityHelper.dpToPx(context, smallLogoHeight)
    } else {
      leftLogo?.layoutParams?.width = DensityHelper.dpToPx(context, 32f)
      leftLogo?.layoutParams?.height = DensityHelper.dpToPx(context, 32f)
    }

    // The top margin falls back to 46 dp unless a positive value is configured.
    if (smallLogoMarginTop > 0) {
      (leftLogo?.layoutParams as? MarginLayoutParams)?.topMargin = DensityHelper.dpToPx(context, smallLogoMarginTop)
    } else {
      (leftLogo?.layoutParams as? MarginLayoutParams)?.topMargin = DensityHelper.dpToPx(context, 46f)
    }

    // The 90 dp height here matches the 90 dp that adjustLayoutHeight subtracts for openScreenType
    // 2.
    bottomLogoLayout?.layoutParams?.height = DensityHelper.dpToPx(90f)

    // logo
    val logoImage = splashElementBean.logoImage
    // This is only the starting visibility; later ad callbacks override it by openScreenType.
    if (splashElementBean.defaultShowBottomView) {
      bottomLogoLayout?.let { ViewUtils.show(it) }
    } else {
      bottomLogoLayout?.let { ViewUtils.hide(it) }
    }

    // The logo image is set now but stays hidden until an openScreenType 1 event for a non-hello
    // source shows it.
    leftLogo?.apply {
      ViewUtils.hide(this)
      logoImage?.let {
        try {
          AdDebugger.whatIf { setImageResource(it) }
        } catch (e: Throwable) {
          e.printStackTrace()
        }
      }
    }

    // The bottom view is added on every call; only that view is detached from its current parent
    // first, so a repeated call with a different view stacks another child.
    addToBottomLayout(bottomView)
    // Read after any resolveSplashFlag call, which turns this switch on.
    val useRealTimeSplash = SplashSwitch.isRealTimeSplash()

    AdLog.log("HBSplashPageView >> useRealTimeSplash=$useRealTimeSplash hasHotSplash=${splashElementBean.hasHotSplash} adUnitId=$adunit")

    // The early return already guarantees a non-empty adunit, so the hot path depends only on the
    // switch or the hasHotSplash flag.
    if ((useRealTimeSplash || splashElementBean?.hasHotSplash == true) && adunit != null) {
      // 实时开屏图 或者 热开屏
      val splashAdView = HotSplashAdView(context).also {
        it.withAdUnitId(adunit)
        it.setOnSplashListener(object : OnSplashPageListener {
          // Toggles the logo and bottom layout the same way updateLogoVisibility does, but without
          // invoking onAdEvent.
          override fun onSplashPageViewClicked(view: View, hbAdCreativeBean: HBAdCreativeBean) {
            // 根据开屏类型调整广告视图高度
            adjustLayoutHeight(view, hbAdCreativeBean, splashElementBean)

            // 根据开屏类型调整底部与左上角 logo 显示
            hbAdCreativeBean?.ext?.openScreenConfig?.let {
              when (it.openScreenType) {
                1 -> {
                  // hide bottom layout
                  bottomLogoLayout?.let { ViewUtils.hide(it) }

                  // show left logo for non-hello ads
                  if (hbAdCreativeBean.isHelloAdSource().not()) {
                    leftLogo?.let { ViewUtils.show(it) }
                  } else {
                    leftLogo?.let { ViewUtils.hide(it) }
                  }
                }
                2 -> {
                  bottomLogoLayout?.let { ViewUtils.show(it) }
                  leftLogo?.let { ViewUtils.hide(it) }
                }
                else -> {}
              }
            }
          }

          override fun onSplashPageAdEvent(hbAdCreativeBean: HBAdCreativeBean, event: SplashAd) {
            updateLogoVisibility(hbAdCreativeBean, onAdEvent)
            // The close listener is notified after the caller's onAdEvent has run.
            listener?.onAdClose(event)
          }

          override fun onSplashPageEvent() {
            onSplashFinished()
            onSplashEvent?.invoke()
          }
        })
      }
      // A hot splash uses type 2 with the hot timeouts; otherwise the real-time config uses type 0
      // with the general timeout and both real-time wait values.
      val splashConfig = if (splashElementBean?.hasHotSplash == true) {
        val splashConfigs = SplashConfigs.getConfigOrDefaults()
        SplashConfig.Builder()
          .withFrom(splashElementBean.fromPageID)
          .withType(2)
          .withTimeoutMs(splashConfigs.hotSplashTimeout)
          .withIntervalMs(splashConfigs.hotSplashThirdTimeout)
          .build(adunit!!)
      } else {
        val splashConfigs = SplashConfigs.getConfigOrDefaults()
        SplashConfig.Builder()
          .withFrom(splashElementBean.fromPageID)
          .withType(0)
          .withTimeoutMs(splashConfigs.timeout)
          .withSourceType(splashConfigs.realTimeWaitCount)
          .withPageType(splashConfigs.realTimeWaitTime)
          .withIntervalMs(splashConfigs.thirdTimeout)
          .build(adunit!!)
      }
      // Loading starts from the config; the view is stored so release can destroy it.
      splashAdView.showSplash(splashConfig)
      adView = splashAdView
    } else {
      // 默认开屏图
      val splashAdView = HBNewSplashAdViewV2(context).also {
        // The default path takes the unit straight from the bean, which the early return has
        // already checked.
        it.withAdUnitId(splashElementBean?.adUnitId)
        it.setOnSplashListener(object : OnSplashPageListener {
          override fun onSplashPageViewClicked(view: View, hbAdCreativeBean: HBAdCreativeBean) {
            // 根据开屏类型调整广告视图高度
            adjustLayoutHeight(view, hbAdCreativeBean, splashElementBean)
          }

          override fun onSplashPageEvent() {
            onSplashFinished()
            onSplashEvent?.invoke()
          }

          override fun onSplashPageAdEvent(hbAdCreativeBean: HBAdCreativeBean, event: SplashAd) {
            updateLogoVisibility(hbAdCreativeBean, onAdEvent)
            listener?.onAdClose(event)
          }
        })
      }
      // Unlike the hot path, the default view is resumed here instead of being passed a config;
      // it then shows the ad that checkAdUnit found in the cache.
      splashAdView.resumeContainer()
      splashAdView.loadCacheAd()
      adView = splashAdView
    }

    // Clearing the container first keeps exactly one ad view in it.
    splashAdContainer?.run {
      this.removeAllViews()
      this.addView(adView)
    }
  }

  /**
   * Type 1 sets the full screen height; type 2 leaves room for the 90 dp bottom area, e.g. 2400 px
   * minus 270 px at density 3 gives 2130 px; a zero screen height or any other type leaves the
   * height unchanged.
   */
  private fun adjustLayoutHeight(view: View?, hbAdCreativeBean: HBAdCreativeBean?, splashElementBean: HBSplashElementBean?) {
    // 根据开屏类型调整广告视图高度
    hbAdCreativeBean?.ext?.openScreenConfig?.let {
      when (it.openScreenType) {
        1 -> {
          val screenHeight = FeedbackDpUtil.getScreenHeight(context)
          if (screenHeight != 0) {
            view?.run {
              val params = this.layoutParams
              params?.height = screenHeight
              // Assigning the params back makes the view lay out again with the new height.
              this.layoutParams = params
            }
          }
        }
        2 -> {
          val screenHeight = FeedbackDpUtil.getScreenHeight(context)
          if (screenHeight != 0) {
            view?.run {
              val params = this.layoutParams
              params?.height = screenHeight - DensityHelper.dpToPx(90f)
              this.layoutParams = params
            }
          }
        }
      }
    }
  }

  // 根据开屏类型调整底部与左上角 logo 显示，然后回调广告事件
  private fun updateLogoVisibility(hbAdCreativeBean: HBAdCreativeBean?, onAdEvent: (() -> Unit)? = null) {
    // A null creative skips the visibility changes, but onAdEvent still fires below.
    if (hbAdCreativeBean != null) {
      hbAdCreativeBean.ext?.openScreenConfig?.let {
        when (it.openScreenType) {
          1 -> {
            // hide bottom layout
            bottomLogoLayout?.let { ViewUtils.hide(it) }

            // show left logo for non-hello ads
            if (hbAdCreativeBean.isHelloAdSource().not()) {
              leftLogo?.let { ViewUtils.show(it) }
            } else {
              leftLogo?.let { ViewUtils.hide(it) }
            }
          }
          2 -> {
            bottomLogoLayout?.let { ViewUtils.show(it) }
            leftLogo?.let { ViewUtils.hide(it) }
          }
          else -> {}
        }
      }
    }
    // Runs whatever the creative or openScreenType is, so the caller always hears about the ad
    // event.
    onAdEvent?.invoke()
  }

  /**
   * Removing the view from its old parent first prevents adding a view that already has a parent,
   * which Android rejects.
   */
  private fun addToBottomLayout(bottomView: View) {
    (bottomView.parent as? ViewGroup)?.removeView(bottomView)
    bottomLogoLayout?.addView(bottomView)
  }

  private fun destroyCurrentAdView() {
    // Each branch calls destroyContainer, and adView keeps its reference afterwards.
    adView?.let { current ->
      when (current) {
        is HBNewSplashAdViewV2 ->
          current.destroyContainer()
        is HotSplashAdView ->
          current.destroyContainer()
        else ->
          current.destroyContainer()
      }
    }
  }
}
