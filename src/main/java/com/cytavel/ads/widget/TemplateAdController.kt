/*
 * Builds the view that shows template-based ads and keeps it in step with lifecycle, data and
 * feedback UI. createAdView picks one of four containers by type. It hands that container a
 * TemplateHolderCreator sharing the lazily built template registry, the native-unified manager,
 * the platform manager and the click switch, and routes exposure and click callbacks back to the
 * BaseAdView. filterCreatives narrows a source's creatives to registered templates, and
 * bindAdSource then pushes that data and its ext-driven layout into whichever container was built.
 * attachFeedbackButton adds an icon and may widen the parent's touch area with a posted
 * TouchDelegate; the icon's click path can later clear that delegate and empty the ad view.
 * onResume and onPause act on the creator from the latest createAdView and on the platform
 * manager.
 */
package com.cytavel.ads.widget

import android.graphics.Rect
import android.view.Gravity
import android.view.TouchDelegate
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.cytavel.ads.R
import com.cytavel.ads.base.BaseAdView
import com.cytavel.ads.base.view.GridLayoutView
import com.cytavel.ads.base.view.HBAverageGridAdLayout
import com.cytavel.ads.base.view.banner.BannerViewPager
import com.cytavel.ads.base.view.banner.indicator.IndicatorView
import com.cytavel.ads.base.view.slidead.AdsRecyclerView
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.ext.AdDebugger
import com.cytavel.ads.ext.DensityUtils
import com.cytavel.ads.ext.hide
import com.cytavel.ads.platforms.PlatformManager
import com.cytavel.ads.template.HBAdImageAndTextTemplate
import com.cytavel.ads.template.HBAdLottieAnimationTemplate
import com.cytavel.ads.template.HBAdTextTemplate
import com.cytavel.ads.template.HBDSLActivityTemplate
import com.cytavel.ads.template.HBDSLTemplate
import com.cytavel.ads.template.HBPLBannerAdTemplate
import com.cytavel.ads.template.HBPLFeedAdTemplate
import com.cytavel.ads.template.ITemplate
import com.cytavel.ads.template.adv.HBPLAdvNativeAdTemplate
import com.cytavel.ads.template.holder.TemplateHolderCreator
import com.cytavel.ads.template.manager.HBAdTemplateManager
import com.cytavel.ads.template.manager.HBNativeUnifiedAdManager
import com.cytavel.ads.widget.container.HBContainerAdView
import com.cytavel.magiccube.widget.MagicBoxLayout

/**
 * template类型广告的通用controller
 */
class TemplateAdController {

    /**
     * Only TYPE_15, TYPE_8 and TYPE_10 change what createAdView builds; every other value, listed
     * here or not, and null, gets the banner pager.
     */
    companion object {
        const val TYPE_1 = 1
        const val TYPE_2 = 2
        const val TYPE_3 = 3
        const val TYPE_4 = 4
        const val TYPE_6 = 6
        const val TYPE_7 = 7
        const val TYPE_8 = 8
        const val TYPE_9 = 9
        const val TYPE_10 = 10
        const val TYPE_12 = 12
        const val TYPE_13 = 13
        const val TYPE_14 = 14
        const val TYPE_15 = 15
        const val TYPE_16 = 16


        /**
         * 扩展可点击区域
         */
        private fun expandTouchArea(
            adView: BaseAdView,
            config: HBContainerAdView.CloseButtonConfig,
            adController: TemplateAdController
        ) {
            // getHitRect returns the ad view's bounds in its parent's coordinates, which are the
            // coordinates a TouchDelegate installed on that parent checks.
            val hitRect = Rect().apply { adView.getHitRect(this) }

            // 根据配置扩展touch区域
            when (config.gravity) {
                // With spacing 4 and width 20, the left edge moves out by 24 px, exactly covering
                // an outside icon. Only an exact single gravity matches a branch; a combined value
                // such as TOP or LEFT leaves the rect unchanged, but the delegate is still
                // installed.
                Gravity.LEFT -> hitRect.left -= adController.getHorizontalExpansion(config)
                Gravity.RIGHT -> hitRect.right += adController.getHorizontalExpansion(config)
                Gravity.TOP -> hitRect.top -= adController.getVerticalExpansion(config)
                Gravity.BOTTOM -> hitRect.bottom += adController.getVerticalExpansion(config)
                Gravity.START -> hitRect.left -= adController.getHorizontalExpansion(config)
                Gravity.END -> hitRect.right += adController.getHorizontalExpansion(config)
            }

            // A parent holds a single touch delegate, so installing this one replaces whatever
            // delegate the parent had before.
            val delegate = TouchDelegate(hitRect, adView)
            adView.isClickable = true
            val parent = adView.parent
            // If the ad view has no ViewGroup parent at this point, no delegate is installed and
            // the area stays unexpanded.
            if (parent is ViewGroup) {
                parent.touchDelegate = delegate
            }
        }

        /**
         * 反馈图标点击处理
         */
        private fun onFeedbackIconClick(
            contentView: View?,
            icon: ImageView,
            bean: HBAdCreativeBean,
            adController: TemplateAdController,
            adView: BaseAdView
        ) {
            // 确保contentView是可处理反馈的视图类型
            when (contentView) {
                is GridLayoutView -> {
                    (contentView.holderCreator as? TemplateHolderCreator)?.feedbackItemClick(
                        context = icon.context,
                        data = bean,
                        presenter = contentView
                    ) {
                        // This lambda is the callback handed to feedbackItemClick; whenever it
                        // runs, resetTouchArea clears the parent's delegate and empties and hides
                        // the ad view. Content views of other types, such as HBAverageGridAdLayout
                        // or null, make the icon click do nothing.
                        adController.resetTouchArea(adView)
                    }
                }

                is AdsRecyclerView -> {
                    (contentView.holderCreator as? TemplateHolderCreator)?.feedbackItemClick(
                        context = icon.context,
                        data = bean,
                        presenter = contentView
                    ) {
                        adController.resetTouchArea(adView)
                    }
                }

                is BannerViewPager -> {
                    (contentView.holderCreator as? TemplateHolderCreator)?.feedbackItemClick(
                        context = icon.context,
                        data = bean,
                        presenter = contentView
                    ) {
                        // If a container's holderCreator is not a TemplateHolderCreator, the safe
                        // cast yields null and the click is ignored.
                        adController.resetTouchArea(adView)
                    }
                }
            }
        }

        /**
         * 清除父容器的触摸代理并移除内容视图
         */
        private fun resetTouchDelegate(adView: BaseAdView) {
            // A TouchDelegate whose bounds are empty contains no touch point, so it forwards
            // nothing and neutralises the expanded delegate set by expandTouchArea.
            val fullRect = Rect().apply { setEmpty() }  // 创建空矩形确保不拦截触摸

            // 重置父容器触摸代理为不拦截
            val parent = adView.parent as? ViewGroup
            // The parent is looked up again here because the delegate must be replaced on the same
            // ViewGroup it was installed on.
            parent?.touchDelegate = TouchDelegate(fullRect, adView)

            // 清空内容视图
            adView.removeAllViews()

            // 隐藏广告视图
            adView.hide()
        }

    }

    /**
     * Assigned by every createAdView call, so only the most recent creator receives release and
     * reset; before the first call it is null and the lifecycle methods touch only
     * platformManager.
     */
    private var holderCreator: TemplateHolderCreator? = null

    /**
     * 是否按宽高比固定尺寸，否则高度为match_parent
     */
    var fixedSize: Boolean = true

    /**
     * 联运控制
     */
    val platformManager = PlatformManager()

    /**
     * 基于Holder的监听管理
     */
    private val insertClickListeners = hashMapOf<String, ITemplate.InsertClickListener>()

    /**
     * 模板管理
     */
    private val templateManager by lazy {
        // Built once on first use; ids registered here, plus any added through registerTemplate,
        // form the key set filterCreatives matches creatives against. temp_activity and
        // temp_multi_click both map to HBDSLActivityTemplate.
        HBAdTemplateManager().apply {
            registerTemplate("temp_text", HBAdTextTemplate::class.java)
            registerTemplate("temp_img_text", HBAdImageAndTextTemplate::class.java)
            registerTemplate("temp_gif_json", HBAdLottieAnimationTemplate::class.java)
            registerTemplate("temp_style", HBDSLTemplate::class.java)
            registerTemplate("temp_activity", HBDSLActivityTemplate::class.java)
            registerTemplate("temp_multi_click", HBDSLActivityTemplate::class.java)
            registerTemplate("_temp_banner_ad_", HBPLBannerAdTemplate::class.java)
            registerTemplate("_temp_feed_ad_", HBPLFeedAdTemplate::class.java)
            registerTemplate("temp_native_unified", HBPLAdvNativeAdTemplate::class.java)
        }
    }

    /**
     * Shared by every creator and by filterCreatives, where its render-class keys decide which
     * temp_native_unified creatives survive.
     */
    private val nativeUnifiedManager by lazy {
        HBNativeUnifiedAdManager()
    }

    /**
     * 页面resume的时候调用
     */
    fun onResume() {
        // release runs on the latest creator before platform sources are started again.
        holderCreator?.release()
        platformManager.startAll()
    }

    /**
     * 页面pause的时候调用
     */
    fun onPause() {
        // reset runs on the latest creator before all platform sources are stopped.
        holderCreator?.reset()
        platformManager.stopAll()
    }

    /**
     * 注册模板。可以注册新模板用来改写内部模板，或者添加新的模板。注意模板id不变
     */
    fun registerTemplate(
        templateId: String,
        template: Class<*>,
        listener: ITemplate.InsertClickListener? = null
    ) {
        // The template goes into the same lazily created registry that createAdView and
        // filterCreatives read.
        templateManager.registerTemplate(templateId, template)
        // A null listener leaves any listener stored earlier for this id in place; a non-null one
        // replaces it.
        listener?.let {
            insertClickListeners[templateId] = it
        }
    }

    /**
     * 联运加载处理
     */
    fun loadAdSource(adView: BaseAdView, bean: HBAdSourcesBean) {
        // The source is loaded with the ad view's context first, then the ad view is attached as
        // tracker.
        platformManager.loadSource(adView.context, bean)
        platformManager.attachTracker(adView)
    }

    /**
     * 创建广告view
     */
    fun createAdView(adView: BaseAdView, type: Int? = TYPE_1): View {
        // Null when the ad view is not an HBContainerAdView, which makes the banner branch below
        // use its default indicator style.
        val indicatorConfig = (adView as? HBContainerAdView)?.indicatorConfig
        val bean = adView.getAdSourceBean()
        // Each call builds a fresh creator wired to this controller's shared managers and listener
        // map, with the ad view serving as tracker and as every listener.
        val creator = TemplateHolderCreator(templateManager).apply {
            // clickBinder is the same AutoScrollSwitch instance that setClickEnabled flips; being
            // declared later in the class does not matter, because properties are initialised
            // before any method can run.
            setTemplateConfig(clickBinder)
            setNativeUnifiedAdManager(nativeUnifiedManager)
            setHbAdLoaderManager(platformManager)
            withTracker(adView)
            withAdSourcesBean(bean)
            setInsertClickListeners(insertClickListeners)
            setDataChangedListener(adView)
            withTemplateLoadListener(adView)
            withInteractiveListener(adView)
            withClickListener(adView)
        }
        holderCreator = creator
        // Type selection: TYPE_15 gives an average grid, TYPE_8 a grid, TYPE_10 a recycler;
        // everything else, including the default TYPE_1, a banner pager.
        val final = if (type == TYPE_15) {
            HBAverageGridAdLayout(adView.context).apply {
                setParentContainer(adView)
                setAdSourceBean(bean)
                setHolderCreator(creator)
                // This 8 dp spacing is only a starting value; applyAverageGridStyle replaces it
                // with columnSpace when ext is present.
                setGridHorizontalSpacing(DensityUtils.dpToPx(8))
                setOnLayoutViewListener(object : HBAverageGridAdLayout.OnLayoutViewListener {
                    override fun onCellBound(position: Int) {
                        // Each bound cell reports exposure with its position, so the ad view
                        // receives one exposure per cell.
                        adView.onAdExposed(false, position)
                    }

                    override fun onCellClick(itemView: View, position: Int, item: Any?) {
                        adView.onAdClicked(itemView, position, item)
                    }
                })
            }
        } else if (type == TYPE_8) {
            GridLayoutView(adView.context).apply {
                parentContainer = adView
                setAdSourceBean(bean)
                withHolderCreator(creator)
                // These spacings are defaults that applyGridStyle overwrites whenever the bound
                // source carries ext.
                setHorizontalSpacing(DensityUtils.dpToPx(8))
                setVerticalSpacing(DensityUtils.dpToPx(4))
                setListener(object : GridLayoutView.OnGridLayoutViewListener {
                    override fun onItemLayout(position: Int) {
                        adView.onAdExposed(false, position)
                    }

                    override fun onCellClick(view: View, adapterPosition: Int, item: Any?) {
                        adView.onAdClicked(view, adapterPosition, item)
                    }
                })
            }
        } else if (type == TYPE_10) {
            AdsRecyclerView(adView.context).apply {
                parentContainer = adView
                setAdSourceBean(bean)
                withHolderCreator(creator)
                // With clipping off, items can draw into the padding area, so neighbouring cards
                // show at the edges while the list scrolls.
                clipChildren = false
                clipToPadding = false
                // An inner padding of 0 or less keeps the view's existing paddingLeft; a positive
                // value such as 12.7 is truncated to 12 px.
                val leftPadding = adView.getInnerPaddingLeft().toInt()
                    .let { if (it <= 0) paddingLeft else it }
                val rightPadding = adView.getInnerPaddingRight().toInt()
                    .let { if (it <= 0) paddingRight else it }
                setPadding(
                    leftPadding,
                    paddingTop,
                    rightPadding,
                    paddingBottom
                )
                // Item clicks and item shows are forwarded to the ad view with their positions,
                // just as in the grid branches.
                setOnItemClickListener(object : AdsRecyclerView.OnItemClickListener {
                    override fun onItemClick(view: View, position: Int, item: Any?) {
                        adView.onAdClicked(view, position, item)
                    }
                })
                setOnItemShowListener(object : AdsRecyclerView.OnItemShowListener {
                    override fun onItemShow(position: Int) {
                        adView.onAdExposed(false, position)
                    }
                })
            }
        } else {
            BannerViewPager(adView.context).apply {
                parentContainer = adView
                setAdSourceBean(bean)
                withHolderCreator(creator)
                withIndicator(IndicatorView(context).apply {
                    // A configured indicator takes its colours from the config, and its sizes
                    // depend on whether the type is the circle style.
                    if (indicatorConfig != null) {
                        // 设置指示器样式
                        setNormalColor(indicatorConfig.normalColor)
                            .setSelectedColor(indicatorConfig.selectedColor)
                            .setCurrentIndex(0)
                        // 根据不同类型调整尺寸
                        if (indicatorConfig.indicatorType == HBContainerAdView.IndicatorType.TYPE_CIRCLE) {
                            // The circle style gets width 2.5 and height 1.0; every other type
                            // gets 1.2 and 8.0.
                            setIndicatorWidth(2.5F)
                            setIndicatorHeight(1.0F)
                        } else {
                            setIndicatorWidth(1.2F)
                            setIndicatorHeight(8.0F)
                        }
                        // Visibility is set only to hide the indicator; when showIndicator is
                        // true, the indicator keeps its default visibility.
                        if (!indicatorConfig.showIndicator) {
                            setIndicatorVisible(indicatorConfig.showIndicator)
                        }
                    } else {
                        // 设置指示器样式
                        setNormalColor(
                            ContextCompat.getColor(
                                context,
                                R.color.hb_ad_color_10a_12161a
                            )
                        )
                            .setSelectedColor(-0x1)
                            .setCurrentIndex(0)
                        // Without a config, the indicator gets the same sizes as a configured
                        // non-circle indicator.
                        setIndicatorWidth(1.2f)
                        setIndicatorHeight(8.0f)
                    }
                })

                withPageChangeListener(object : BannerViewPager.OnBannerPageChangeListener {
                    override fun onPageReport(position: Int, extraData: Map<String, String>?) {
                        // Page reports pass extraData along, unlike the other containers, which
                        // report a position only.
                        adView.onAdExposed(false, position, extraData)
                    }

                    override fun onCellClick(view: View, position: Int, item: Any?) {
                        adView.onAdClicked(view, position, item)
                    }
                })
            }
        }

        return final
    }

    /**
     * 筛选模板匹配的创意
     */
    fun filterCreatives(
        bean: HBAdSourcesBean,
        onSuccess: HBAdSourcesBean.() -> Unit, onError: ((Int, String) -> Unit)?
    ) {
        // Error code 1 covers a missing or empty creative list as well as an empty template
        // registry.
        if (bean.creative.isNullOrEmpty()
            || templateManager.getTemplates().isNullOrEmpty()
        ) {
            onError?.invoke(1, "创意列表为空！")
            return
        }

        // Keeps only creatives whose templateId is a registered key; for example, an unregistered
        // id is dropped here.
        val curCreatives = bean.creative?.filter { creative ->
            templateManager.getTemplates().keys.contains(creative.templateId)
        }
        // Backups are filtered the same way, but an empty or null backup list never triggers an
        // error.
        val backupCreatives = bean.backupCreative?.filter { creative ->
            templateManager.getTemplates().keys.contains(creative.templateId)
        }

        // Code 3 means that no creative matched a registered template.
        if (curCreatives.isNullOrEmpty()) {
            onError?.invoke(3, "模版不匹配！")
            return
        }

        // temp_native_unified creatives additionally need a render class for their usageScenario.
        // For example, [temp_text, temp_native_unified with an unknown scenario] is reduced to
        // [temp_text].
        val results = curCreatives.filter {
            if (it.templateId == "temp_native_unified") {
                nativeUnifiedManager.getRenderClasses().containsKey(
                    it.modeSegment?.ext?.usageScenario
                )
            } else true
        }

        val backups = backupCreatives?.filter {
            if (it.templateId == "temp_native_unified") {
                nativeUnifiedManager.getRenderClasses().containsKey(
                    it.modeSegment?.ext?.usageScenario
                )
            } else true
        }

        // results is never null here, so this check only catches the case where the second filter
        // removed everything.
        if (results.isNullOrEmpty()) {
            onError?.invoke(3, "模版不匹配！")
            return
        }

        // The bean is mutated in place. backupCreative becomes null if it was null, and may become
        // an empty list.
        bean.creative = results
        bean.backupCreative = backups

        // onSuccess runs with the filtered bean as receiver; when onError is null, failures return
        // silently.
        bean.onSuccess()

    }

    /**
     * 给adview添加反馈按钮
     */
    fun attachFeedbackButton(
        adView: BaseAdView,
        it: HBAdSourcesBean?,
        contentView: View?,
        button: HBContainerAdView.CloseButtonConfig?
    ) {
        // A true result guarantees a non-null bean with exactly one creative and a non-null
        // button, so the two !! below cannot throw.
        if (!shouldShowFeedback(it, button)) {
            return
        }
        val bean = it?.creative?.get(0)!!
        // 添加反馈图标
        adView.addView(
            createFeedbackIcon(adView, bean, contentView, button!!)
        )
        // 扩展可点击区域
        if (!button.inside) {
            // Only an outside icon needs this, because its negative margin places it beyond the ad
            // view's own hit area.
            enableTouchExpansion(adView, button)
        }
    }

    /**
     * 是否展示反馈按钮：需单创意、广告位和创意都开启反馈、无第三方合作方且未下发反馈类型
     */
    fun shouldShowFeedback(
        bean: HBAdSourcesBean?,
        button: HBContainerAdView.CloseButtonConfig?
    ): Boolean {
        // Any null input counts as "do not show".
        if (button == null) {
            return false
        }
        if (bean == null) {
            return false
        }
        if (bean.ext == null) {
            return false
        }
        if (bean.creative.isNullOrEmpty()) {
            return false
        }

        // 单创意
        if (bean.creative?.size ?: 0 > 1) {
            return false
        }
        val creative = bean.creative?.get(0)!!

        // The source-level flag must be explicitly true; null counts as off.
        if (!(bean.ext?.openFeedback ?: false)) {
            return false
        }

        // 有第三方合作方的创意不开反馈
        val thirdPartner = creative.thirdPartner
        // Any non-blank third-party partner value disables feedback.
        if (!thirdPartner.isNullOrBlank()) {
            return false
        }

        // The creative's own flag must also be explicitly true.
        val openFeedback = creative.ext?.openFeedback
        if (openFeedback == null || !openFeedback) {
            return false
        }
        // Feedback is shown only when the source delivers no feedbackTypes at all; any entry turns
        // it off.
        if (!bean.ext?.feedbackTypes.isNullOrEmpty()) {
            return false
        }
        return true
    }

    /**
     * 扩展父容器的触摸区域以覆盖关闭按钮
     */
    private fun enableTouchExpansion(adView: BaseAdView, config: HBContainerAdView.CloseButtonConfig) {
        (adView.parent as? ViewGroup)?.apply {
            // With clipping off in the parent, the ad view's drawing, including an icon pushed out
            // by negative margins, is not cut at the ad view's bounds.
            clipChildren = false
            clipToPadding = false
        }

        // Posted so the hit rect is read after the pending layout pass, once the ad view has real
        // bounds.
        adView.post {
            expandTouchArea(adView, config, this)
        }
    }

    /**
     * 创建反馈图标
     */
    private fun createFeedbackIcon(
        adView: BaseAdView,
        bean: HBAdCreativeBean,
        contentView: View?,
        config: HBContainerAdView.CloseButtonConfig
    ) = ImageView(adView.context).apply {
        // The icon's image, size and gravity come straight from the close-button config.
        setImageResource(config.imageRes)

        // Size comes from config.width and config.height, which getHorizontalExpansion and
        // getVerticalExpansion also use to size the touch expansion.
        layoutParams = FrameLayout.LayoutParams(config.width, config.height).apply {
            gravity = config.gravity

            // 确定哪个方向需要间距
            when (config.gravity) {
                Gravity.LEFT -> {
                    applyVerticalGravity(this, config)
                    // Inside, the margin is spacing; outside, it is -(spacing + width). For
                    // example, spacing 4 and width 20 give -24, putting the icon fully left of the
                    // ad view with a 4 px gap.
                    leftMargin = if (config.inside) config.spacing else -getHorizontalExpansion(config)
                }

                Gravity.RIGHT -> {
                    applyVerticalGravity(this, config)
                    rightMargin = if (config.inside) config.spacing else -getHorizontalExpansion(config)
                }

                // 顶部/底部 - 水平方向居中或设置左边距
                Gravity.TOP -> {
                    // Top and bottom icons resolve their horizontal placement, while left and
                    // right icons resolve their vertical placement.
                    applyHorizontalGravity(this, config)
                    // 非内部时顶部外侧间距为负值
                    topMargin = if (config.inside) config.spacing else -getVerticalExpansion(config)
                }

                Gravity.BOTTOM -> {
                    applyHorizontalGravity(this, config)
                    bottomMargin = if (config.inside) config.spacing else -getVerticalExpansion(config)
                }
                // 左侧/右侧 - 垂直方向居中或设置上边距
                Gravity.START -> {
                    applyVerticalGravity(this, config)
                    leftMargin = if (config.inside) config.spacing else -getHorizontalExpansion(config)
                }

                Gravity.END -> {
                    applyVerticalGravity(this, config)
                    rightMargin = if (config.inside) config.spacing else -getHorizontalExpansion(config)
                }
            }
        }

        // The click is routed to the companion helper together with this controller and the ad
        // view, so the reset can reach the parent's delegate.
        setOnClickListener {
            onFeedbackIconClick(contentView, this, bean, this@TemplateAdController, adView)
        }
    }

    /**
     * 重置触摸区域
     */
    private fun resetTouchArea(adView: BaseAdView) {
        // Posted so the delegate is cleared and the views are removed after the current click
        // dispatch finishes.
        adView.post {
            resetTouchDelegate(adView)
        }
    }

    /**
     * Outside horizontal distance: for example, spacing 4 plus width 20 gives 24 px, used both for
     * the negative margin and for the hit-rect growth.
     */
    private fun getHorizontalExpansion(config: HBContainerAdView.CloseButtonConfig): Int {
        return config.spacing + config.width
    }

    /**
     * The vertical counterpart adds height instead of width.
     */
    private fun getVerticalExpansion(config: HBContainerAdView.CloseButtonConfig): Int {
        return config.spacing + config.height
    }

    // 应用水平gravity配置
    private fun applyHorizontalGravity(params: FrameLayout.LayoutParams, config: HBContainerAdView.CloseButtonConfig) {
        // centered ORs CENTER_HORIZONTAL into the edge gravity, for example TOP becomes TOP or
        // CENTER_HORIZONTAL; otherwise gravity stays as is and margin becomes leftMargin.
        if (config.centered) {
            // 水平居中
            params.gravity = config.gravity or Gravity.CENTER_HORIZONTAL
        } else {
            // 非居中时设置leftMargin
            params.leftMargin = config.margin
        }
    }

    // 应用垂直gravity配置
    private fun applyVerticalGravity(params: FrameLayout.LayoutParams, config: HBContainerAdView.CloseButtonConfig) {
        // For left and right edges, centered adds CENTER_VERTICAL; otherwise margin becomes
        // topMargin, which does not conflict with the leftMargin or rightMargin set afterwards.
        if (config.centered) {
            // 垂直居中
            params.gravity = config.gravity or Gravity.CENTER_VERTICAL
        } else {
            // 非居中时设置topMargin
            params.topMargin = config.margin
        }
    }

    /**
     * Only a BannerViewPager is acted on, via refreshAdapter; any Throwable is printed and
     * swallowed, so callers never see a failure.
     */
    fun stopAutoPlay(contentView: View) {
        try {
            AdDebugger()
            if (contentView is BannerViewPager) {
                contentView.refreshAdapter()
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * 绑定数据，基于adView的绑定
     */
    fun bindAdSource(view: View, bean: HBAdSourcesBean?) {
        // Each branch updates both the container's bean and its creator's bean before applying
        // style and data. Any view that is not one of the first three types is cast to
        // BannerViewPager and throws if it is something else.
        when (view) {
            is GridLayoutView -> {
                view.setAdSourceBean(bean)
                (view.holderCreator as? TemplateHolderCreator)?.withAdSourcesBean(bean)
                applyGridStyle(view, bean?.creative, bean?.ext)
            }

            is AdsRecyclerView -> {
                view.setAdSourceBean(bean)
                (view.holderCreator as? TemplateHolderCreator)?.withAdSourcesBean(bean)
                applyRecyclerStyle(view, bean?.creative, bean?.ext)
            }

            is HBAverageGridAdLayout -> {
                view.setAdSourceBean(bean)
                (view.getHolderCreator() as? TemplateHolderCreator)?.withAdSourcesBean(bean)
                applyAverageGridStyle(view, bean?.creative, bean?.ext)
            }

            else -> {
                (view as BannerViewPager).apply {
                    setAdSourceBean(bean)
                    (holderCreator as? TemplateHolderCreator)?.withAdSourcesBean(bean)
                    applyBannerStyle(this, bean?.creative, bean?.ext)
                }
            }
        }
    }

    private fun applyAverageGridStyle(
        contentView: HBAverageGridAdLayout,
        creates: List<HBAdCreativeBean>?,
        ext: HBAdSourcesBean.AdSourcesExtBean?
    ) {
        // Without ext, only the data is set and layout stays as createAdView left it.
        if (ext != null) {
            // 根据配置调整布局参数
            val horizontalMargin =
                MagicBoxLayout.rpxToPx("${ext.horizontalMargin}rpx").toInt()
            val verticalMargin =
                MagicBoxLayout.rpxToPx("${ext.verticalMargin}rpx").toInt()
            val horizontalMargin2 =
                MagicBoxLayout.rpxToPx("${ext.horizontalMargin}rpx").toInt()
            val verticalMargin2 =
                MagicBoxLayout.rpxToPx("${ext.verticalMargin}rpx").toInt()
            // Left and right padding both come from horizontalMargin, and top and bottom from
            // verticalMargin, each read as rpx; for example, 24 becomes "24rpx" before conversion.
            contentView.setPadding(
                horizontalMargin,
                verticalMargin,
                horizontalMargin2,
                verticalMargin2
            )
            // columnSpace, converted from rpx, becomes the grid's horizontal spacing and replaces
            // the 8 dp default.
            val verticalSpacingPx =
                MagicBoxLayout.rpxToPx("${ext.columnSpace}rpx").toInt()
            contentView.setGridHorizontalSpacing(verticalSpacingPx)

            // With fixedSize, height follows the width-to-height ratio; otherwise height is set to
            // -1, which is MATCH_PARENT. If the view has no layout params yet, nothing changes.
            if (fixedSize) {
                contentView.setAspectRatio(ext.width, ext.height)
            } else {
                contentView.layoutParams?.apply {
                    height = -1
                }
            }
        }
        // Data is set even when ext is null.
        contentView.setData(creates)
    }

    private fun applyRecyclerStyle(
        contentView: AdsRecyclerView,
        creates: List<HBAdCreativeBean>?,
        ext: HBAdSourcesBean.AdSourcesExtBean?
    ) {
        if (ext != null) {
            // Here horizontalMargin is passed as the raw item spacing, with no rpx or dp
            // conversion in this method.
            contentView
                .withAspectRatio(ext.width, ext.height)
                .withItemAspectRatio(ext.gridWidth, ext.gridHeight)
                .withItemSpacing(ext.horizontalMargin)
        }
        // Data is set even when ext is null.
        contentView.setData(creates)
    }

    private fun applyGridStyle(
        contentView: GridLayoutView,
        creates: List<HBAdCreativeBean>?,
        ext: HBAdSourcesBean.AdSourcesExtBean?
    ) {
        if (ext != null) {
            // 根据配置调整布局参数
            contentView.setSpanCount(ext.lineCount)
            // Half of horizontalMargin is treated as dp; verticalMargin is handled the same way
            // below.
            val horizontalSpacingPx: Int =
                DensityUtils.dpToPx(ext.horizontalMargin / 2)
            contentView.setHorizontalSpacing(horizontalSpacingPx)
            val verticalSpacingPx: Int =
                DensityUtils.dpToPx(ext.verticalMargin / 2)
            contentView.setVerticalSpacing(verticalSpacingPx)

            // Cells take the gridWidth:gridHeight ratio, while the grid's span count comes from
            // lineCount.
            contentView.setAspectRatio(ext.gridWidth, ext.gridHeight)
        }
        // Data is set even when ext is null.
        contentView.setItems(creates)
    }

    private fun applyBannerStyle(
        banner: BannerViewPager,
        creates: List<HBAdCreativeBean>?,
        ext: HBAdSourcesBean.AdSourcesExtBean?
    ) {
        if (ext != null) {
            banner.apply {
                // 设置轮播间隔
                withAutoTurningTime(ext.carouselTime)
                // Carousel timing and autoplay are taken straight from ext.
                withAutoPlay(ext.autoCarousel)

                // Same rule as the average grid: the ratio comes from ext width and height, or
                // else the height becomes MATCH_PARENT.
                if (fixedSize) {
                    // 设置宽高比
                    withAspectRatio(
                        ext.width,
                        ext.height
                    )
                } else {
                    layoutParams?.apply {
                        height = -1
                    }
                }
            }
        }
        // A null creative list skips setPages entirely, unlike the other containers, which are
        // always handed their list.
        creates?.let {
            banner.setPages(it)
        }
    }

    /**
     * A single switch for this controller, passed by reference to each creator through
     * setTemplateConfig.
     */
    private val clickBinder = AutoScrollSwitch()
    /**
     * Flips the enabled flag on the same instance that every creator built by this controller was
     * given.
     */
    fun setClickEnabled(able: Boolean) {
        clickBinder.enabled = able
    }

}
