/*
 * Loads a promotion from up to two ad sources carried by the slot and shows it in one lazily
 * created container view. load picks a main and a second source, reorders or restyles their
 * creatives, then on the main dispatcher tries them in order: prepare, download through the
 * resource loader, and on success bind to the container. The item bound last is kept in filter, so
 * a later load with unchanged data reports it again without downloading. Each load attaches a
 * fresh AdReporter to the slot, and release destroys the container only if it was ever created.
 */
package com.cytavel.ads.widget.promotion

import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import com.cytavel.ads.event.AdEvent
import com.cytavel.ads.dataservice.AdRepository
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.dataservice.model.HBErrorCode
import com.cytavel.ads.ext.AdDebugger
import com.cytavel.ads.ext.AdLog
import com.cytavel.ads.widget.container.HBContainerAdView
import com.cytavel.ads.widget.promotion.asset.PromotionItemImpl
import com.cytavel.ads.widget.promotion.asset.PromotionView
import com.cytavel.ads.widget.promotion.callback.PromotionListener
import com.cytavel.ads.widget.promotion.loader.AdLoader
import com.cytavel.ads.widget.promotion.loader.PromotionResourceLoader
import com.cytavel.ads.widget.promotion.report.AdReporter
import com.cytavel.bundlelibrary.c.JobScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 使用容器视图展示的大促加载器
 */
class ContainerPromotionLoader(private val context: Context) : PromotionLoader {

    /**
     * 判断当前bean是否可用、是否已加载
     */
    private var filter: PromotionView? = null

    /**
     * 多资源加载
     */
    private val dataSource: AdLoader by lazy {
        PromotionResourceLoader()
    }

    /**
     * 独立协程作用域
     */
    private val bundle: JobScope by lazy {
        JobScope()
    }

    /**
     * Set inside the containerView initializer, so release can tell whether the view exists
     * without reading containerView and thereby creating it.
     */
    private val containerReady = AtomicBoolean(false)
    /**
     * 大促展示的容器
     */
    private val containerView: HBContainerAdView by lazy {
        containerReady.set(true)
        HBContainerAdView(context).apply {
            // Full width and content height, centered horizontally when the parent is a
            // FrameLayout.
            layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.CENTER_HORIZONTAL
            }
            // 关闭默认背景
            setEnableAdsDefaultBg(false)
        }
    }

    override fun release() {
        if (containerReady.get())
            containerView.destroy()
    }

    /**
     *  素材数量为奇数时，调整顺序为第一个放在中间
     */
    private fun balanceCreatives(bean: HBAdSourcesBean) {
        val creatives = bean.creative ?: return
        // Lists of size 1 or of even size are left as they are.
        if (creatives.size % 2 == 1 && creatives.size > 1) {
            val newCreatives = mutableListOf<HBAdCreativeBean>()
            val first = creatives[0]
            newCreatives.addAll(creatives.subList(1, creatives.size))
            // For A,B,C,D,E the list without A is B,C,D,E; A goes in at index 4/2 = 2, giving
            // B,C,A,D,E.
            newCreatives.add(newCreatives.size / 2, first)
            bean.creative = newCreatives
        }
    }

    /**
     * 用第一个素材的尺寸和样式填充资源位扩展信息
     */
    private fun applyCreativeStyle(bean: HBAdSourcesBean) : Boolean {
        // Returns false and changes nothing if ext, the creative list, its first item or that
        // item's ext is missing; load ignores the result.
        val ext = bean.ext ?: return false
        val creative = bean.creative ?: return false
        val spec = creative.getOrNull(0) ?: return false
        val specExt = spec.ext ?: return false
        ext.width = spec.w.toInt()
        ext.height = spec.h.toInt()
        ext.headBackgroundImage = specExt.headBackgroundImage
        ext.topSlideColor = specExt.topSlideColor
        return true
    }

    /**
     * 更换广告
     */
    private fun checkFilter(bean: HBAdSourcesBean) : Boolean {
        // With no kept item this returns true, so the source is treated as changed and downloaded.
        return filter?.isChanged(bean) ?: true
    }

    override fun load(adSlot: PromotionAdSlot, listener: PromotionListener) {
        val mainImpid = adSlot.adUnitId
        val secondImpid = adSlot.placementId
        val adm = adSlot.adSource
        // Every call replaces the reporter, so all reports of this load go to a new one.
        adSlot.attachment = AdReporter()
        adSlot.attachment?.reportStartLoad()
        // One non-empty id is enough to go on.
        if (mainImpid.isNullOrEmpty() && secondImpid.isNullOrEmpty()) {
            listener.onError(HBErrorCode.Market_ErrorParamsException, "资源位ID为空")
            adSlot.attachment?.reportError(HBErrorCode.Market_ErrorParamsException, "资源位ID为空")
            return
        }
        // A source qualifies only if its impid matches and it holds at least one creative; the
        // first such source wins.
        val mainSource = adm?.adm?.firstOrNull {
            it.impid == mainImpid && !it.creative.isNullOrEmpty()
        }

        val secondSource = adm?.adm?.firstOrNull {
            it.impid == secondImpid && !it.creative.isNullOrEmpty()
        }

        if (mainSource == null && secondSource == null) {
            listener.onError(HBErrorCode.Market_ErrorParamsException, "数据为空")
            adSlot.attachment?.reportError(HBErrorCode.Market_ErrorParamsException, "数据为空")
            return
        }
        mainSource?.apply {
            balanceCreatives(this)
        }

        secondSource?.apply {
            applyCreativeStyle(this)
        }
        // Snapshot of the kept item taken before launching; it is what gets reported when data is
        // unchanged.
        val filter = filter
        // Main is tried first; the second source is reached only if main is missing or its
        // download fails.
        val sources = arrayListOf(mainSource, secondSource)
        bundle.launch(Dispatchers.Main) {
            var loaded = false
            for (ad in sources) {
                if (ad == null)
                    continue
                if (ad.impid == mainImpid)
                    adSlot.attachment?.reportMainImpid(ad.impid ?: "")
                else
                    adSlot.attachment?.reportSecondImpid(ad.impid ?: "")
                // Preparation failures are only printed; the source still goes on to the change
                // check and the download.
                try {
                    AdDebugger()
                    AdRepository.prepareCreatives(ad)
                } catch (e : Throwable) {
                    e.printStackTrace()
                }
                // 数据未变化时直接回调已加载的结果
                if (filter != null && !checkFilter(ad)) {
                    listener.onLoaded(filter)
                    loaded = true
                    break
                }
                val now = System.currentTimeMillis()
                val result = loadCreative(ad)
                AdLog.log("大促资源下载时长 ${System.currentTimeMillis() - now}")
                // A failed download is reported for its source and the loop moves to the next one.
                if (!result.isSuccess) {
                    if (ad.impid == mainImpid)
                        adSlot.attachment?.reportMainError(ad.impid ?: "", result.code, result.msg)
                    else
                        adSlot.attachment?.reportSecondError(ad.impid ?: "", result.code, result.msg)
                }
                if (result.isSuccess) {
                    // Binding only starts the container's own load; the final result reaches the
                    // listener through the container callbacks, and loaded here just means a bind
                    // was started.
                    bindContainer(result, ad, adSlot, listener)
                    loaded = true
                    break
                }
            }
            // Reached only when every present source failed to download.
            if (!loaded) {
                listener.onError(HBErrorCode.Market_ErrorFileDownloadsFailed, "资源加载失败")
                adSlot.attachment?.reportError(HBErrorCode.Market_ErrorFileDownloadsFailed, "资源加载失败")
            }
        }
    }

    /**
     * 加载出结果绑定
     */
    private fun bindContainer(result: PromotionResult, bean: HBAdSourcesBean, adSlot: PromotionAdSlot, listener: PromotionListener) {
        if (bean.impid == adSlot.adUnitId)
            containerView.layoutParams.width = adSlot.adWidth
        else
            containerView.layoutParams.width = adSlot.adHeight

        containerView.withAdUnitId(bean.impid)
        // Each bind replaces the previous listener, and it must be set before loadPlaceholder so
        // this load's callbacks reach it.
        containerView.setAdListener(object : HBContainerAdView.ContainerAdListener() {
            override fun onAdLoadSuccess() {
                super.onAdLoadSuccess()
                adSlot.attachment?.reportImpid(bean)
                // Sets the fourthAd icon as background of the container's first child, if there is
                // one.
                containerView.getChildAt(0)?.setBackground(result.fourthAd?.icon)
                val promotionItem = PromotionItemImpl(adSlot, bean, containerView, result)
                // Kept so the next load can compare its data against this item.
                filter = promotionItem
                listener.onLoaded(promotionItem)
            }

            override fun onAdEvent(event: AdEvent) {
                super.onAdEvent(event)
            }

            override fun onAdLoadFailed(code: Int, msg: String?) {
                super.onAdLoadFailed(code, msg)
                // The caller gets the container's own code, while the report uses a fixed code
                // with the container's code and message in its text.
                listener.onError(code, msg ?: "加载失败")
                adSlot.attachment?.reportError(HBErrorCode.Market_AdsComponentLoadFailed, "$code $msg")
            }
        })
        containerView.loadPlaceholder(bean)
    }

    private suspend fun loadCreative(bean: HBAdSourcesBean) : PromotionResult {
        val creative = bean.creative
        // Keeps an empty creative list away from the resource loader; load reports this failure
        // like a download error.
        if (creative.isNullOrEmpty()) {
            return PromotionResult.failure(HBErrorCode.Market_ErrorParamsException, "数据为空")
        }
        return dataSource.load(bean, creative)
    }
}
