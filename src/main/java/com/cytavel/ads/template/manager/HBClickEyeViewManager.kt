/*
 * Builds and shows a small "click eye" ad view for a splash creative. checkAvailability gates
 * every path: it needs the creative's openScreenShapeType to be "clickEye", a template creatable
 * from attachedTemplateId, an attached model segment, and positive configured width and height.
 * getView builds the view once through createView and caches it: a vertical layout with a close
 * row above the template view. attachTo moves that cached view into a container and tells the
 * session it was shown. Closing, an image load error and an ad click each end in
 * clickEyeListener.onAdDismiss; closing and a load error also clear the view and release the
 * template.
 */
package com.cytavel.ads.template.manager

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.cytavel.ads.base.BaseAdView
import com.cytavel.ads.base.ImageLoadListener
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.dataservice.model.HBErrorCode
import com.cytavel.ads.ext.AdLog
import com.cytavel.ads.reportcache.AdEventDispatcher
import com.cytavel.ads.reporter.ReportConfig
import com.cytavel.ads.reporter.ReportPayload
import com.cytavel.ads.template.HBAdImageTemplate
import com.cytavel.ads.template.HBAdLottieAnimationTemplate
import com.cytavel.ads.template.ITemplate
import com.cytavel.ads.template.base.BaseTemplate
import com.cytavel.ads.util.AdsManager
import com.cytavel.ads.util.DensityHelper
import com.cytavel.ads.widget.AdImageLoader
import com.cytavel.ads.widget.ImageItem
import com.cytavel.ads.widget.splash.listener.SplashAd
import com.cytavel.ads.widget.splash.listener.SplashAdEventListener
import com.cytavel.ads.widget.splash.session.SplashSession
import com.cytavel.imageloader.ImageLoader
import com.cytavel.magiccube.widget.MagicBoxLayout

/**
 * . 点睛广告view展示管理类
 */
class HBClickEyeViewManager(
    private val context: Context,
    private val adSourcesBean: HBAdSourcesBean,
    private val creativeBean: HBAdCreativeBean,
    private val session: SplashSession
) : ITemplate.IOnTemplateLoadListener {

    /**
     * Each manager builds its own registry, so only ids registered by HBAdTemplateManager's init
     * can yield a template here.
     */
    private val templateManager = HBAdTemplateManager()

    /**
     * 当前模板
     */
    private val template by lazy { templateManager.createTemplate(context, creativeBean.ext?.attachedTemplateId) }

    /**
     * 当前广告view
     */
    private var view: View? = null

    /**
     * 外部注册监听
     */
    private var clickEyeListener: SplashAdEventListener? = null

    fun isAvailable(): Boolean {
        // Code 0 means available; any other code is one of the HBErrorCode failures below.
        return checkAvailability().first == 0
    }

    /**
     * 广告是否可用
     * @return Pair<状态码(出错为非0)，错误信息>
     */
    fun checkAvailability(): Pair<Int, String> {
        // A null ext also fails here, since null never equals "clickEye".
        if (creativeBean.ext?.openScreenShapeType != "clickEye") {
            return Pair(HBErrorCode.CLICK_EYE_DISABLE, "开屏没有启用点睛能力")
        }
        // Reading template triggers its lazy creation, so the first availability check performs
        // the reflective construction.
        if (template == null || creativeBean._attachedModelSegment == null) {
            return Pair(HBErrorCode.CLICK_EYE_TEMPLATE_NOT_SUPPORT, "开屏点睛模版不支持")
        }
        // A missing ext or size defaults to 0 and fails the next check; for example, width 200
        // with height 0 returns the size error.
        val width = adSourcesBean.ext?.clickEyeWidth ?: 0f
        val height = adSourcesBean.ext?.clickEyeHeight ?: 0f
        if (width <= 0 || height <= 0) {
            return Pair(HBErrorCode.CLICK_EYE_SIZE_ERROR, "点睛素材尺寸配置异常")
        }
        return Pair(0, "success")
    }

    /**
     * 预加载点睛素材图片
     */
    fun showClickEye() {
        val imgUrl: String? = creativeBean._attachedModelSegment?.image?.url
        // Availability is re-checked on every call, and a null or empty image URL skips preloading
        // without any report.
        if (isAvailable()) {
            if (!imgUrl.isNullOrEmpty()) {
                val size: IntArray = getClickEyeSize()
                val imgItem = ImageItem()
                imgItem.imageUrl = imgUrl
                imgItem.height = size[0]
                imgItem.width = size[1]
                imgItem.useCenterCrop()
                // Preloading uses the application context rather than the manager's context.
                AdImageLoader.preloadImages(AdsManager.getApplication(), arrayListOf(imgItem))
            }
        }
    }

    fun getClickEyeSize(): IntArray {
        val clickEyeWidth = adSourcesBean.ext?.clickEyeWidth ?: 0
        val clickEyeHeight = adSourcesBean.ext?.clickEyeHeight ?: 0
        // Returns [0, 0] when unavailable; otherwise it converts the configured sizes from rpx
        // strings to pixels as [width, height], truncated by toInt.
        if (!isAvailable()) {
            return intArrayOf(0, 0)
        }
        return intArrayOf(
            MagicBoxLayout.rpxToPx("${clickEyeWidth}rpx").toInt(),  //宽度
            MagicBoxLayout.rpxToPx("${clickEyeHeight}rpx").toInt()  //高度
        )
    }


    fun getView(context: Context): View? {
        // A non-null result is cached and reused whatever context later calls pass; a null result
        // is not cached, so the next call runs createView again.
        return view ?: createView(context).also { view = it }
    }

    private fun clearView() {
        // Does nothing before a view exists. Afterwards the root layout is emptied and hidden but
        // stays cached, so getView keeps returning that empty, hidden layout.
        val viewGroup = view as? ViewGroup ?: return
        viewGroup.removeAllViews()
        viewGroup.visibility = View.GONE
        template?.release()
    }

    private fun createView(context: Context): View? {
        // Local copy so the lazy property can be smart-cast to non-null below.
        val template = template
        if (isAvailable() && template != null) {
            val size: IntArray = getClickEyeSize()
            //根布局
            val rootLayout = LinearLayout(context)
            rootLayout.orientation = LinearLayout.VERTICAL
            rootLayout.gravity = Gravity.END

            (template as? BaseTemplate)?.also {
                it.creativeBean = creativeBean
                it.setOnTemplateLoadListener(this)
            }
            val v = template.view

            //关闭按钮
            val closeLayout = FrameLayout(context)
            val closeImg = ImageView(context)
            // The close icon is loaded from a fixed remote URL into a 14dp square aligned to the
            // right.
            ImageLoader.loadUrl("https://assets.example/resource/16215/jxEhs_homepage_float_close.png?x-oss-process=image/quality,q_80", closeImg)
            closeLayout.addView(
                closeImg,
                FrameLayout.LayoutParams(
                    DensityHelper.dpToPx(context, 14f),
                    DensityHelper.dpToPx(context, 14f),
                    Gravity.END or Gravity.CENTER_VERTICAL
                )
            )

            // The close row matches the template width and is 26dp tall; the template view is
            // sized size[0] by size[1].
            rootLayout.addView(closeLayout, size[0], DensityHelper.dpToPx(context, 26f))
            rootLayout.addView(v, size[0], size[1])

            closeLayout.setOnClickListener {
                // Closing reports through checkCreative first, then clears the view, then notifies
                // dismissal.
                AdEventDispatcher.checkCreative(
                    creativeBean,
                    ReportPayload().apply {
                        source = "app_home_new"
                        url = "adMaster_d17fd3f0f39d403ca2cada1b8b625a07_dianjing_close"
                    }
                )
                clearView()
                clickEyeListener?.onAdDismiss()
            }
            //模板素材事件监听
            val imgLoadListener : ImageLoadListener = object : ImageLoadListener {
                override fun onImageLoadError(errorMsg: String) {
                    // A material load failure is reported to the session with code 5 before the
                    // view is cleared and dismissal is sent.
                    session.reportError(5, errorMsg)
                    clearView()
                    clickEyeListener?.onAdDismiss()
                }

                override fun onImageLoaded() {
                }
            }
            // Only these two view types get the error listener; other template views have no
            // load-failure handling here.
            when (v) {
                is HBAdImageTemplate -> {
                    v.setImageLoadListener(imgLoadListener)
                }
                is HBAdLottieAnimationTemplate -> {
                    v.setImageLoadListener(imgLoadListener)
                }
            }

            v.setOnClickListener {
                // The jump carries the bus info dianjing_clk=1; unlike closing, a click does not
                // clear the view.
                BaseAdView.handleCreativeJump(
                    context, creativeBean,
                    ReportConfig.Builder().apply {
                        setConfig(creativeBean.ext?.jumpConfig)
                        setBusInfo(HashMap<String, String>().apply { put("dianjing_clk", "1") })
                    }.create()
                )
                // A click on the ad is passed on to the listener as onAdDismiss, after the jump.
                clickEyeListener?.onAdDismiss()
            }
            // Binding starts only after the close, click and load-error handlers are attached, so
            // callbacks raised while binding reach them.
            template.bindingDataStart()
            template.bindingData(creativeBean._attachedModelSegment)
            return rootLayout
        }
        // Returned when unavailable, which leaves the cached view null.
        return null
    }

    fun attachTo(viewGroup: ViewGroup) {
        // Any exception from building or adding the view is logged rather than thrown.
        kotlin.runCatching {
            // Because runCatching is inline, this return leaves attachTo entirely, so onShown is
            // skipped when there is no view.
            val clickEyeView = getView(viewGroup.context) ?: return
            (clickEyeView.parent as? ViewGroup)?.removeView(clickEyeView)
            viewGroup.addView(clickEyeView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // The session is told the ad was shown only after addView succeeds.
            session.onShown()
        }.onFailure { AdLog.e(it.toString()) }
    }

    fun setClickEyeListener(clickEyeListener: SplashAdEventListener) {
        // Only one listener is held; a new call replaces the previous one.
        this.clickEyeListener = clickEyeListener
    }

    fun onSplashAdReady(splashAd: SplashAd) {
        clickEyeListener?.onAdReady(splashAd)
    }

    override fun onCreativeExtend(creative: HBAdCreativeBean, config: ReportPayload?) {
        // The creative and config parameters are ignored; it always reports the manager's own
        // creativeBean with a fixed payload.
        AdEventDispatcher.reportCreativeShown(
            creativeBean, ReportPayload().apply {
                source = "app_home_new"
                title = "ad_valid_d17fd3f0f39d403ca2cada1b8b625a07_dianjing"
                code = "ad_valid_d17fd3f0f39d403ca2cada1b8b625a07_dianjing"
            }
        )
    }

    override fun onTemplateLoaded(template: ITemplate) {
        //do nothing
    }

    override fun onTemplateError(error: Int, msg: String?, payload: HashMap<String, String>?) {
        //do nothing
    }

}
