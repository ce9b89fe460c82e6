/*
 * Builds a marketing ad model from a list of ad sources, loads its images or Lottie animations off
 * the main thread, and reports the outcome to a callback, a listener and a tracking event.
 * setAdSources builds the model and calls downloadResources, which starts awaitResponse on the IO
 * dispatcher; that picks the multi-image or single-image path, and both end in showAd, which hands
 * the result over on the main thread. requestCount acts as a request id, so a load whose id no
 * longer matches is dropped. lastAdSourcesBean skips reloading unchanged sources, and
 * lastEventBean stops the same event from being sent twice.
 */
package com.cytavel.ads.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils

import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.dataservice.model.HBMarketingAdSourcesBean
import com.cytavel.ads.dataservice.model.HBMarketingEventBean
import com.cytavel.ads.dataservice.model.HBMarketingImageBean
import com.cytavel.ads.ext.AdLog
import com.cytavel.ads.util.AdsManager
import com.cytavel.bundlelibrary.c.JobScope
import com.cytavel.imageloader.ImageLoader
import com.cytavel.imageloader.ImageRequest
import com.cytavel.magiccube.util.LottieLoader

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * The context may be null; loadDrawableOrLottie then yields null for every path, so a load that
 * needs a head image falls back.
 */
internal class MarketingAdController(val context: Context?) {

    companion object {
        /**
         * buildEventBean uses this whenever the given top color is null or empty.
         */
        const val DEFAULT_TOP_COLOR = "#008BFF"

        // 1-代码问题；2-下载问题
        const val CODE_ERROR = 1
        /**
         * Sent as the "code" value by trackAbnormal.
         */
        const val CODE_DOWNLOAD_FAILED = 2
    }

    /**
     * The current model. setAdSources rebuilds it, and downloadResources may swap it for
     * lastAdSourcesBean when nothing changed.
     */
    private var adSourcesBean: HBMarketingAdSourcesBean? = null
    /**
     * The last model whose load was started. It is compared through isChanged to skip reloads, and
     * cleared by clearCache and showFallback so the next call loads again.
     */
    private var lastAdSourcesBean: HBMarketingAdSourcesBean? = null
    /**
     * eventBean is replaced without notice; lastEventBean is the last one sent, and notifyListener
     * sends only when the two differ by !=.
     */
    private var eventBean: HBMarketingEventBean? = null
    private var lastEventBean: HBMarketingEventBean? = null

    private var adView: HBMarketingAdView? = null
    private var eventListener: MarketingEventListener? = null
    /**
     * Raised for each null-data or changed request. Results carrying an older value are dropped by
     * showAd.
     */
    private var requestCount = 0
    /**
     * Created on first use; release cancels it, which stops pending loads.
     */
    private val lazyLoader: JobScope by lazy { JobScope() }
    /**
     * 设置资源
     */
    fun setAdSources(list: MutableList<HBAdSourcesBean>?
                     , multiMiddleAdId: String
                     , multiLeftAdId: String
                     , multiRightAdId: String
                     , singleAdId: String
                     , needHeadImage: Boolean
                     , listener: MarketingEventListener?
                     , callback: ((Drawable?, Boolean, HBMarketingAdSourcesBean?) -> Unit)? = null) {
        // The download starts at once. The callback gets the head drawable, the success flag and
        // the model.
        adSourcesBean = buildSourcesBean(list, multiMiddleAdId, multiLeftAdId, multiRightAdId, singleAdId, needHeadImage)
        downloadResources(listener, callback)
    }

    /**
     * After this, the next setAdSources loads again even with identical sources, and the next
     * event is sent even if it equals the previous one.
     */
    fun clearCache() {
        lastAdSourcesBean = null
        lastEventBean = null
    }

    fun setAdView(view: HBMarketingAdView?) {
        adView = view
        // Resets the event to its no-promotion default without notifying the listener.
        updateEventBean(false, null, 0)
    }

    fun showAdInView(bean: HBMarketingAdSourcesBean?) {
        // The view reports its color and height. The event is rebuilt with promotion and sent
        // through onEventChanged, unless it equals the last one sent.
        adView?.bindAdSources(bean) { color, height ->
            this.updateEventBean(true, color, height)
            this.notifyEventCleared()
        }
    }

    /**
     * 资源下载
     */
    private fun downloadResources(listener: MarketingEventListener?, callback: ((Drawable?, Boolean, HBMarketingAdSourcesBean?) -> Unit)? = null) {
        AdLog.e("downloadResource--------", "mantianxing")
        this.eventListener = listener
        // Each request starts from the default event, so a later fallback or bind sends a fresh
        // one.
        updateEventBean(false, null, 0)
        // Missing data still counts as a new request, so any load in flight is dropped. The
        // fallback runs at once on the caller's thread.
        if (adSourcesBean == null) {
            lastAdSourcesBean = null
            requestCount++
            invokeListenerCallback(false, null, null, callback, null)
            trackAbnormal(CODE_ERROR, "data is null", null)
            return
        }

        // Only changed sources are loaded. For unchanged sources no callback fires, and the
        // earlier result stays in effect.
        if (adSourcesBean!!.isChanged(lastAdSourcesBean)) {
            AdLog.e("isChanged--------", "mantianxing")
            lastAdSourcesBean = adSourcesBean
            requestCount++
            adSourcesBean?.marketingId = requestCount
            // The load runs on the background dispatcher with the marketingId just written,
            // captured before the coroutine starts.
            val marketingId = requestCount
            lazyLoader.launch(Dispatchers.IO) {
                awaitResponse(marketingId, callback)
            }
        } else {
            // Keeps the earlier instance, with its marketingId and attached segment objects, so
            // later id checks still match.
            adSourcesBean = lastAdSourcesBean
        }
    }

    private suspend fun awaitResponse(marketingId: Int, callback: ((Drawable?, Boolean, HBMarketingAdSourcesBean?) -> Unit)? = null,) {
        AdLog.e("awaitForResponse", "mantianxing")
        try {
            // Reads the shared field at run time. If a newer request has replaced it, the ids
            // differ and this load ends silently.
            val bean = adSourcesBean
            if (bean == null) {
                handleLoadError(Exception("数据为空"), marketingId, callback, null)
                return
            }
            if (bean.marketingId != marketingId) {
                return
            }
            // A valid model goes to the multi or single path. return leaves awaitResponse, so no
            // error is reported afterwards.
            bean.takeIf { it.isValidation() }?.run {
                if (multiType) {
                    loadMultiLayout(this, callback)
                } else {
                    loadHeadImageAndShow(this, callback)
                }
                return
            }

            // An invalid multi model that also has a single image is turned into a single model
            // and validated again.
            if (bean.multiType && bean.singleImageBean != null) {
                reduceToSingleLevel(bean)
                if (bean.isValidation()) {
                    loadHeadImageAndShow(bean, callback)
                    return
                }
            }
            // The model is passed on so reportValidationError can name the missing image.
            handleLoadError(Exception("数据验证不通过"), marketingId, callback, bean)
        } catch (e: Exception) {
            // Any Exception from the loads is reported without a model, so the report carries no
            // module id.
            handleLoadError(e, marketingId, callback, null)
        }
    }

    private suspend fun loadMultiLayout(bean: HBMarketingAdSourcesBean, callback: ((Drawable?, Boolean, HBMarketingAdSourcesBean?) -> Unit)? = null) {
        // The four loads run one after another in this coroutine; the head image is never treated
        // as Lottie.
        val headDrawable = loadDrawableOrLottie(false, bean.headImage)
        val multiLeftDrawable = loadDrawableOrLottie(bean.multiLeftImageBean?.lottieType
                ?: false, bean.multiLeftImageBean?.path)
        val multiMiddleDrawable = loadDrawableOrLottie(bean.multiMainImageBean?.lottieType
                ?: false, bean.multiMainImageBean?.path)
        val multiRightDrawable = loadDrawableOrLottie(bean.multiRightImageBean?.lottieType
                ?: false, bean.multiRightImageBean?.path)

        // The head image is required only when needHeadImage is set, and all three segments must
        // load before the multi ad is shown.
        if (!bean.needHeadImage || headDrawable != null) {
            if (multiLeftDrawable != null && multiMiddleDrawable != null && multiRightDrawable != null) {
                attachSegmentObject(bean.multiLeftImageBean?.adm, multiLeftDrawable)
                attachSegmentObject(bean.multiMainImageBean?.adm, multiMiddleDrawable)
                attachSegmentObject(bean.multiRightImageBean?.adm, multiRightDrawable)
                showAd(true, headDrawable as? Drawable, bean.topColor, bean.marketingId, callback, bean)
            } else {
                // The first missing segment, in left, middle, right order, is reported. For
                // example, if left loads and middle is null, the middle source's impid and path
                // are used.
                val imageBean = when {
                    multiLeftDrawable == null -> bean.multiLeftImageBean
                    multiMiddleDrawable == null -> bean.multiMainImageBean
                    else -> bean.multiRightImageBean
                }
                loadSingleAd(bean, headDrawable as? Drawable, bean.topColor, callback, imageBean?.adm?.impid, imageBean?.path)
            }
        } else {
            // With the head image missing, the middle source's impid and the head image path are
            // reported.
            loadSingleAd(bean, null, null, callback, bean.multiMainImageBean?.adm?.impid, bean.headImage)
        }
    }

    private suspend fun loadHeadImageAndShow(bean: HBMarketingAdSourcesBean, callback: ((Drawable?, Boolean, HBMarketingAdSourcesBean?) -> Unit)? = null) {
        val imageBean = bean.singleImageBean
        val headDrawable = loadDrawableOrLottie(false, bean.headImage)
        val imageDrawable = loadDrawableOrLottie(imageBean?.lottieType ?: false, imageBean?.path)
        // Same head rule as the multi path. A missing segment image still calls the fallback with
        // the head drawable and color, and records a download failure.
        if (!bean.needHeadImage || headDrawable != null) {
            if (imageDrawable == null) {
                showAd(false, headDrawable as? Drawable, bean.topColor, bean.marketingId, callback, bean)
                trackAbnormal(CODE_DOWNLOAD_FAILED, "资源下载失败: ${imageBean?.path ?: ""}", imageBean?.adm?.impid)
            } else {
                attachSegmentObject(bean.singleImageBean?.adm, imageDrawable)
                showAd(true, headDrawable as? Drawable, bean.topColor, bean.marketingId, callback, bean)
            }
        } else {
            // Head image missing: fallback with no drawable or color.
            showAd(false, null, null, bean.marketingId, callback, bean)
            trackAbnormal(CODE_DOWNLOAD_FAILED, "头图下载失败: ${bean.headImage}", imageBean?.adm?.impid)
        }
    }

    private suspend fun loadSingleAd(bean: HBMarketingAdSourcesBean, headDrawable: Drawable?, topColor: String?, callback: ((Drawable?, Boolean, HBMarketingAdSourcesBean?) -> Unit)? = null,
                                     impId: String?, path: String?) {
        // Downgrades and reruns awaitResponse with the same id. multiType is now false, so the
        // rerun takes the single path or reports a validation error and cannot loop back here.
        if (bean.singleImageBean != null) {
            reduceToSingleLevel(bean)
            awaitResponse(bean.marketingId, callback)
        } else {
            showAd(false, headDrawable, topColor, bean.marketingId, callback, bean)
            trackAbnormal(CODE_DOWNLOAD_FAILED, "资源下载失败: ${path ?: ""}", impId)
        }
    }

    /**
     * Returns a LottieComposition when lottie is true, otherwise a Drawable, or null for a null
     * context or an empty path; for example, path "" gives null without loading.
     */
    private suspend fun loadDrawableOrLottie(lottie: Boolean, path: String?): Any? {
        return if (context == null || TextUtils.isEmpty(path)) null else {
            if (lottie) {
                awaitLottie(context, path!!)
            } else {
                loadDrawable(path)
            }
        }
    }

    /**
     * Suspends until the task's first success or failure. isContinued lets only that first outcome
     * resume the continuation. A cancelled continuation is left alone, though the task itself is
     * not cancelled.
     */
    private suspend inline fun awaitLottie(context: Context?, path: String) = suspendCancellableCoroutine<Any?> { continuation ->
        var isContinued = false
        // The cache key comes from LottieLoader.buildCacheKey(path).
        val task = LottieCompositionFactory.fromUrl(context, path, LottieLoader.buildCacheKey(path))
        task.addListener { composition ->
            if (isContinued || !continuation.isActive)
                return@addListener
            continuation.resume(composition)
            isContinued = true
        }

        task.addFailureListener { error ->
            if (isContinued || !continuation.isActive)
                return@addFailureListener
            continuation.resumeWithException(error)
            isContinued = true
        }
    }

    /**
     * Called only from the IO coroutine.
     */
    private fun loadDrawable(path: String?): Drawable? {
        return if (context == null) null else ImageLoader.loadDrawableSync(ImageRequest.create(path), context)
    }

    private suspend fun showAd(success: Boolean, drawable: Drawable?, topColor: String?, requestId: Int, callback: ((Drawable?, Boolean, HBMarketingAdSourcesBean?) -> Unit)?, bean: HBMarketingAdSourcesBean?) {
        // Callbacks and the stale check run on the Dispatchers.Main dispatcher.
        withContext(Dispatchers.Main) {
            // For example, load 3 finishes after a new setAdSources raised requestCount to 4;
            // since 3 != 4, neither the callback nor the fallback runs.
            if (requestId == requestCount) {
                invokeListenerCallback(success, drawable, topColor, callback, bean)
            }
        }
    }

    private fun invokeListenerCallback(success: Boolean, drawable: Drawable?, topColor: String?, callback: ((Drawable?, Boolean, HBMarketingAdSourcesBean?) -> Unit)?, bean: HBMarketingAdSourcesBean?) {
        // On failure the view is reverted and the listener notified before the callback runs.
        if (!success) {
            this.showFallback(drawable, topColor)
        }
        callback?.invoke(drawable, success, bean)
    }

    private fun showFallback(drawable: Drawable?, topColor: String?) {
        // Clearing this makes the same sources load again next time, rather than being taken as
        // unchanged.
        lastAdSourcesBean = null
        adView?.revert()
        // The event drops promotion but keeps the given color, which falls back to the default
        // when empty.
        updateEventBean(false, topColor, 0)
        notifyListener(false, drawable, topColor)
    }

    private suspend fun handleLoadError(e: Exception, marketingId: Int, callback: ((Drawable?, Boolean, HBMarketingAdSourcesBean?) -> Unit)?, bean: HBMarketingAdSourcesBean?) {
        // The id check in showAd also applies to errors, so errors from an outdated load produce
        // no fallback or callback but are still tracked.
        showAd(false, null, null, marketingId, callback, bean)
        reportValidationError(e, bean)
    }

    private fun reportValidationError(e: Exception, bean: HBMarketingAdSourcesBean?) {
        // The lambda gets a flag and an ad id and picks one of two messages by the flag. When the
        // model is null or isValidation returns null, a generic report with just the exception
        // message is sent.
        val validateId = bean?.isValidation { needTopImage, adId ->
            if (needTopImage) {
                trackAbnormal(CODE_ERROR, "${e.message}，背景图未配置", adId)
            } else {
                trackAbnormal(CODE_ERROR, "${e.message}，资源位图片未配置", adId)
            }
        }
        if (validateId == null) {
            trackAbnormal(CODE_ERROR, e.message, null)
        }
    }

    private fun updateEventBean(withPromotion: Boolean, topColor: String?, viewHeight: Int) {
        // Only stored here; notifyListener decides whether the listener sees it.
        eventBean = buildEventBean(withPromotion, topColor, viewHeight)
    }

    private fun buildEventBean(withPromotion: Boolean, topColor: String?, viewHeight: Int): HBMarketingEventBean? {
        val eventBean = HBMarketingEventBean()
        eventBean.eventName = "homepage_marketing_event"
        eventBean.withPromotion = withPromotion
        // A null or empty color becomes DEFAULT_TOP_COLOR.
        eventBean.topColor = if (TextUtils.isEmpty(topColor)) DEFAULT_TOP_COLOR else topColor
        eventBean.viewHeight = viewHeight
        return eventBean
    }

    private fun notifyEventCleared() {
        notifyListener(true, null, null)
    }

    private fun notifyListener(eventClear: Boolean, displayDrawable: Drawable?, upgradeTopColor: String?) {
        // Repeated calls with an equal event send nothing, and lastEventBean is updated only when
        // something is sent.
        if (eventBean != lastEventBean) {
            if (eventClear) {
                eventListener?.onEventChanged(eventBean)
            } else {
                eventListener?.onEventChangedWithImage(eventBean, displayDrawable, upgradeTopColor)
            }
            lastEventBean = eventBean
        }
    }

    /**
     * Matches each source's impid against the ids. The first matching branch wins, so an id equal
     * to singleAdId never fills a multi slot, and a later source with the same impid overwrites an
     * earlier one. Only a middle match sets multiType. For example, with impids "a" and "b",
     * singleAdId "a" and multiMiddleAdId "b", the model is multi and takes its head image and
     * color from "b".
     */
    private fun buildSourcesBean(list: MutableList<HBAdSourcesBean>?
                                 , multiMiddleAdId: String?
                                 , multiLeftAdId: String?
                                 , multiRightAdId: String?
                                 , singleAdId: String?
                                 , needHeadImage: Boolean): HBMarketingAdSourcesBean? {
        return try {
            // A null or empty list returns null without touching the field.
            if (list.isNullOrEmpty()) {
                return null
            }
            val bean = HBMarketingAdSourcesBean()
            list.forEach {
                when {
                    singleAdId == it.impid -> {
                        bean.singleImageBean = buildImageBean(it, true)
                    }
                    multiMiddleAdId == it.impid -> {
                        bean.multiMainImageBean = buildImageBean(it, true)
                        bean.multiType = true
                    }
                    multiLeftAdId == it.impid -> {
                        bean.multiLeftImageBean = buildImageBean(it, false)
                    }
                    multiRightAdId == it.impid -> {
                        bean.multiRightImageBean = buildImageBean(it, false)
                    }
                }
            }
            // Also stores the model in the field as a side effect. setAdSources assigns the same
            // value again right after.
            adSourcesBean = bean
            bean?.run {
                if (multiType) {
                    headImage = multiMainImageBean?.headImage
                    topColor = multiMainImageBean?.topColor
                } else {
                    headImage = singleImageBean?.headImage
                    topColor = singleImageBean?.topColor
                }
                this.needHeadImage = needHeadImage
            }
            this.adSourcesBean
        } catch (e: Exception) {
            // Any exception, including a failed cast in buildImageBean, turns the whole model into
            // null.
            null
        }
    }

    /**
     * Only the first creative is used. The template "temp_gif_json" reads a Lottie path from
     * "img_file"; any other template reads an image path from "img". A source with no creatives
     * gives null.
     */
    private fun buildImageBean(bean: HBAdSourcesBean?, ext: Boolean): HBMarketingImageBean? {
        bean?.run {
            if (creative.isNullOrEmpty()) {
                return null
            }
            val creativeBean: HBAdCreativeBean = this.creative!![0]
            val imageBean = HBMarketingImageBean()
            if (creativeBean.templateId == "temp_gif_json") {
                imageBean.path = creativeBean.segment?.get("img_file")?.toString()
                imageBean.lottieType = true
            } else {
                imageBean.path = creativeBean.segment?.get("img")?.toString()
                imageBean.lottieType = false
            }
            imageBean.apply {
                adm = this@run
                headImage = creativeBean.ext?.headBackgroundImage
                topColor = creativeBean.ext?.topSlideColor
                // ext is true for the single and middle slots only. The segment's "ext" map must
                // hold Double "w" and "h". For example, 750.0 and 300.0 set the source's ext to
                // 750 by 300, while a zero or negative side leaves it unchanged.
                if (ext) {
                    // 素材宽高
                    val size = creativeBean.segment?.get("ext")
                    size?.let {
                        val data = it as Map<String, Any>
                        val width = (data["w"] as Double).toInt()
                        val height = (data["h"] as Double).toInt()
                        if (width > 0 && height > 0) {
                            this@run.ext?.width = width
                            this@run.ext?.height = height
                        }
                    }

                }
            }
            return imageBean
        }
        return null
    }

    /**
     * Stores a loaded object in the first creative's segment map for the view to read. A Drawable
     * is kept only for non-Lottie templates and a LottieComposition only for "temp_gif_json"; a
     * mismatch is ignored.
     */
    private fun attachSegmentObject(bean: HBAdSourcesBean?, obj: Any?) {
        bean?.run {
            if (creative.isNullOrEmpty()) {
                return
            }
            val creativeBean: HBAdCreativeBean = this.creative!![0]
            if (obj == null) return
            if (creativeBean.templateId != "temp_gif_json") {
                if (obj is Drawable) {
                    creativeBean.segment?.put("specialDrawable", obj)
                }
            } else {
                if (obj is LottieComposition) {
                    creativeBean.segment?.put("specialLottie", obj)
                }
            }
        }
    }

    /**
     * 类型降低为单层
     */
    private fun reduceToSingleLevel(adSourcesBean: HBMarketingAdSourcesBean?) {
        // The multi image beans stay set; multiType false is what makes validation and branching
        // treat the model as single.
        AdLog.e("reduceLevelTemplate", "mantianxing")
        adSourcesBean?.run {
            headImage = singleImageBean?.headImage
            topColor = singleImageBean?.topColor
            multiType = false
        }
    }

    fun release() {
        // The view and any callback already passed in are not touched.
        lazyLoader.cancel()
        eventListener = null
    }

    private fun trackAbnormal(code: Int, desc: String?, moduleId: String?) {
        val params = HashMap<String, String>()
        params["desc"] = desc ?: ""
        params["code"] = code.toString()
        // 上报的id为：adMaster + "_" + adId
        params["module_id"] = "adMaster_${moduleId ?: ""}"
        // Nothing is sent when no tracking listener is registered.
        AdsManager.instance.adTrackingListener?.addAdViewModelExposeEvent("app_home_new", "market_sale_abnormal", params)
    }

    /**
     * onEventChanged follows a successful bind in showAdInView; onEventChangedWithImage follows a
     * fallback and carries its drawable and color.
     */
    interface MarketingEventListener {
        fun onEventChanged(event: HBMarketingEventBean?)
        fun onEventChangedWithImage(event: HBMarketingEventBean?, displayDrawable: Drawable?, upgradeTopColor: String?)
    }
}
