/*
 * Renders an ad creative as a dynamic card. bindingData turns the template bean's segment into a
 * style URL and a data map, adds the ad unit id and tracker map to that data, and loads it into a
 * MagicBoxLayout placed in a full-size FrameLayout. A single CubeConfig routes the card's
 * callbacks back into the template: exposure reports, method-based data events, URL and event
 * interception, and request results. Depending on the callback, this can report to the tracker,
 * forward an event to the host, or remove the current item. The layout is created once and reused
 * on later bindings, and a segment without a usable style removes the item and reports a failure
 * instead.
 */
package com.cytavel.ads.template

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.cytavel.ads.MobileAds
import com.cytavel.ads.event.ClickAdEvent
import com.cytavel.ads.event.MagicCubeAdResult
import com.cytavel.ads.event.MapAdEvent
import com.cytavel.ads.base.BaseAdView
import com.cytavel.ads.base.IReleasable
import com.cytavel.ads.dataservice.model.Model
import com.cytavel.ads.dataservice.model.TemplateBean
import com.cytavel.ads.reporter.AdTrackReporter
import com.cytavel.ads.reporter.parseJumpParams
import com.cytavel.ads.reporter.ReportPayload
import com.cytavel.ads.template.base.BaseTemplate
import com.cytavel.ads.template.type.TemplateType
import com.cytavel.ads.trigger.hasCreativeOfSlot
import com.cytavel.ads.trigger.isLinkageValid
import com.cytavel.ads.util.AdsManager
import com.cytavel.ads.util.JsonUtils
import com.cytavel.magiccube.v2.LoadCallback
import com.cytavel.magiccube.v2.binding.RequestResult
import com.cytavel.magiccube.v2.click.AdapterFilter
import com.cytavel.magiccube.v2.click.EventInterceptor
import com.cytavel.magiccube.v2.click.MultiListener
import com.cytavel.magiccube.v2.click.ParamsListener
import com.cytavel.magiccube.v2.click.UrlInterceptor
import com.cytavel.magiccube.v2.config.CubeConfig
import com.cytavel.magiccube.v2.report.ReportData
import com.cytavel.magiccube.widget.MagicBoxLayout
import java.io.Serializable

/**
 * @description: 基于 DSL 卡片渲染的活动模板
 */
internal class HBDSLActivityTemplate @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseTemplate(context, attrs, defStyleAttr), IReleasable {

    override var templateType: TemplateType
    /**
     * Stays null until the first binding that has a valid style, and is then kept and reused for
     * every later binding.
     */
    var magicLayout: MagicBoxLayout? = null
    /**
     * Full-size container; the card view is added to it only after a successful load.
     */
    var contentFl = FrameLayout(context)

    /**
     * Cleared at the start of each binding and set on each successful load; onFailure checks it,
     * so a failure after the card has shown neither removes the item nor reports a load failure.
     */
    var hasAlreadyShowSuccess = false

    init {
        contentFl.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        addView(contentFl)
        // Its templateId is used both as the CubeConfig sub-scene and as the template_id extra in
        // failure reports.
        templateType = TemplateType("temp_activity")
    }

    override val view: View
        get() = this

    override fun setInsertCLickListener(insertClickListener: ITemplate.InsertClickListener?) {

    }

    /**
     * 销毁资源
     */
    override fun release() {
        super.release()
        // runCatching keeps any exception thrown by refreshAll from escaping release after the
        // base release has run.
        kotlin.runCatching {
            magicLayout?.refreshAll()
        }
    }

    private fun handleCardClickProtocol(eventName: String, params: Map<*, *>?): Boolean {
        // Forwards only when a creative is bound; with no creative the event counts as not handled
        // and false is returned.
        creativeBean?.let {
            return onDSLCustomClickProtocol(it, eventName, params as? Map<String, Any>)
        }
        return false
    }

    override fun bindingData(bean: TemplateBean?) {
        hasAlreadyShowSuccess = false
        // Once a layout exists its view stays in contentFl across rebinds, so the container is
        // cleared only before the first layout is created.
        if (magicLayout == null) {
            contentFl.removeAllViews()
        }
        val creativeAdBean = creativeBean

        // The segment is round-tripped through JSON into a DSLBean. Any exception during parsing
        // or the puts yields null, which leads to the invalid-style branch. _ads_impId becomes ""
        // when no creative is bound.
        val dslBean: DSLBean? = kotlin.runCatching {
            val parsedBean = JsonUtils.fromJson(JsonUtils.toJson(bean?.segment), DSLBean::class.java)
            parsedBean?.data?.put("_ads_impId", creativeBean?.adUnitId ?: "")
            parsedBean?.data?.put("_ads_tracker", creativeAdBean?.tracker?.transformMap())
            parsedBean
        }.getOrNull()

        // Requires both a non-null _styleId and a non-blank styleUrl; for example, a styleUrl of "
        // " fails this check and goes to the run block below.
        dslBean?.takeIf { it._styleId != null && !it.styleUrl.isNullOrBlank() }?.let {
            if (magicLayout == null) {
                magicLayout = MagicBoxLayout(context).apply {
                    layoutParams = FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
                    )
                }
            }
            magicLayout?.setOnClickListener {

            }
            // Built fresh on every binding, so each listener captures this binding's bean.
            val magicInfo = CubeConfig.Builder()
                .withScene("ads")
                .withSubScene(templateType.templateId) //配置子场景
                //绑定报告类
                .withExposureListener(object : AdapterFilter.AdapterFilterAdapter() {
                    // Every exposure is reported through reportCreativeClick, with the card's
                    // report extras attached. It returns true in both branches, including when no
                    // creative is bound.
                    override fun filter(adapter: ReportData): Boolean {
                        val creativeAdBean = creativeBean
                        if (creativeAdBean == null) return true
                        val baseReportPayload = ReportPayload()
                        baseReportPayload.extras = adapter.extras
                        BaseAdView.reportCreativeClick(context, creativeAdBean, baseReportPayload)
                        return true
                    }
                })
                //绑定数据参数类(协议分发)
                .withDataListener(object : ParamsListener.ParamsListenerAdapter() {
                    override fun onParams(params: Map<String, Any?>) {
                        super.onParams(params)
                        val creativeAdBean = creativeBean
                        val now = params["method"]
                        // Compared as a string, so closing happens only when the value's toString
                        // is exactly "1".
                        val closeAds = params["closeAds"]?.toString()
                        // Branches that need a creative fall through when none is bound. For
                        // example, "_adsInnerReportClickEvent" with a null creative reaches the
                        // else branch and goes to onDSLCallNative.
                        when {
                            //上报点击事件
                            now == "_adsInnerReportClickEvent" && creativeAdBean != null -> {
                                val baseReportPayload = ReportPayload()
                                // The nested "params" map becomes string-valued extras for the
                                // click report.
                                baseReportPayload.extras =
                                    AdsManager.toStringHashMap(params["params"] as? Map<*, *>)
                                BaseAdView.reportCreativeClick(context, creativeAdBean, baseReportPayload)
                                if (closeAds == "1") {
                                    removeCurrentItem(bean)
                                }
                            }

                            //DSL 触发原生回调任务
                            now == "_adsInnerDSLCallNativeEvent" && creativeAdBean != null -> {
                                // A missing or non-map "params" becomes an empty map, so the
                                // MapAdEvent always carries a map.
                                val params = params["params"] as? Map<String, Any> ?: HashMap()
                                val dslCallBackClickEvent = MapAdEvent(params, creativeAdBean)
                                onTemplateInnerClick(dslCallBackClickEvent)
                                if (closeAds == "1") {
                                    removeCurrentItem(bean)
                                }
                            }

                            // 停止banner轮训
                            now == "_adsInnerStopBannerLooper" -> {
                                stopBannerLooper()
                            }

                            // 恢复banner轮训
                            now == "_adsInnerResumeBannerLooper" -> {
                                resumeBannerLooper()
                            }

                            //内部点击事件
                            now == "_adsInnerAdClickEvent" && creativeAdBean != null -> {
                                val paramsParams = params["params"] as? Map<*, *>
                                // Routed under the fixed name callADS_innerClickEvent; the handled
                                // flag it returns is ignored here.
                                handleCardClickProtocol("callADS_innerClickEvent", paramsParams)
                            }

                            //内部跳转
                            now == "_adsInnerDeeplinkEvent" && creativeAdBean != null -> {
                                val uParams = params["params"] as? Map<*, *>
                                val linksParser = parseJumpParams(uParams)
                                doAdsInnerDeeplink(creativeAdBean, linksParser) {
                                    // The item is removed only when the deep link result reports
                                    // success and closeAds is "1".
                                    if (it.isSuccess && closeAds == "1") {
                                        removeCurrentItem(bean)
                                    }
                                }
                            }

                            else -> {
                                // Any other method, including unknown ones, is passed whole to
                                // onDSLCallNative.
                                @Suppress("UNCHECKED_CAST")
                                onDSLCallNative(params as Map<String, Any>)
                            }

                        }

                    }
                })
                //绑定链接拦截
                .withEventListener(object : UrlInterceptor.UrlInterceptorAdapter() {
                    override fun shouldOverrideUrl(url: String): Boolean {
                        // Every path returns true, so the card never handles a URL itself. A blank
                        // URL is swallowed without any action.
                        if (url.isBlank()) return true
                        //判断是否是关闭Url
                        if (AdsManager.isCloseUrl(url)) {
                            // A close URL removes the item without opening anything or raising a
                            // click event.
                            removeCurrentItem(bean)
                            return true
                        }

                        // The link that is opened has its macros replaced, while the ClickAdEvent
                        // below carries the raw url.
                        val replace = AdTrackReporter.replaceMacros(context, url, null, creativeBean)
                        MobileAds.openLink(context, replace)
                        //广告内部点击事件
                        val clickAdEvent = ClickAdEvent(0, url, creativeBean)
                        onTemplateInnerClick(clickAdEvent)

                        return true
                    }
                })
                .withProtocol(object : EventInterceptor {
                    override fun shouldIntercept(eventName: String, mapParams: MutableMap<*, *>): Boolean {
                        // Exceptions from the handler are swallowed and reported as not
                        // intercepted.
                        return try {
                            handleCardClickProtocol(eventName, mapParams)
                        } catch (e: Exception) {
                            false
                        }
                    }
                })
                //绑定状态监听
                .withLoadListener(object : MultiListener.MultiListenerAdapter() {

                    //链接激活
                    override fun accept(url: String): Boolean {
                        // 条件满足时不进行客户端跳转
                        if (adSourceBean.hasCreativeOfSlot() &&
                            creativeBean.isLinkageValid()
                        ) {
                            // When the ad source has a creative for its slot and the creative's
                            // linkage is valid, this returns true without opening the link or
                            // closing the template.
                            return true
                        }
                        // 跳转并关闭模板
                        MobileAds.openLink(context, url)
                        onTemplateDoCloseAll()
                        return true
                    }

                    override fun onAdapterChanged(adapter: RequestResult) {
                        super.onAdapterChanged(adapter)
                        // On a ready result the item is removed if collarSuccessAction is 1.
                        // Otherwise it is removed if collarFailedAction is 1, unless the response
                        // code is -10001. A null response does not equal -10001, so it can still
                        // lead to removal.
                        if (adapter.isReady()) {
                            // 领券成功的时候，根据配置的动作来决定是否关闭模板。
                            val isCollarSuccessClose =
                                creativeBean?.ext?.collarCouponConfig?.collarSuccessAction == 1
                            if (isCollarSuccessClose) {
                                removeCurrentItem(bean)
                            }
                        } else {
                            // 错误码不是 -10001 时，根据配置的动作来决定是否关闭卡片。
                            if (adapter.getResponse()?.code != -10001) {
                                val isCollarFailedClose =
                                    creativeBean?.ext?.collarCouponConfig?.collarFailedAction == 1
                                if (isCollarFailedClose) {
                                    removeCurrentItem(bean)
                                }
                            }
                        }
                        // Forwarded to the host for every result, after any removal above.
                        val adEvent = MagicCubeAdResult(adapter, creativeBean)
                        onTemplateInteractiveResult(adEvent)
                    }

                    override fun onAdapterUpdated(adapter: RequestResult) {
                        super.onAdapterUpdated(adapter)
                        // Each update is forwarded as callADS_attachActivityDialog with no params,
                        // and is dropped when no creative is bound.
                        handleCardClickProtocol("callADS_attachActivityDialog", null)
                    }

                    override fun onDataChanged(data: HashMap<String, Any?>) {
                        // Replaces the segment's "data" entry with the card's new data before
                        // notifying the host; nothing happens when bean is null.
                        if (bean != null) {
                            bean.segment?.put("data", data)
                            onTemplateDataUpdated(bean, creativeAdBean)
                        }
                    }

                })
                .build()

            // Non-null here, because this branch created the layout above if it was missing.
            magicLayout!!.loadWithListener(it.styleUrl, it.data, magicInfo, object : LoadCallback {
                override fun onSuccess() {
                    hasAlreadyShowSuccess = true
                    magicLayout?.apply {
                        // Only a layout not yet in contentFl is detached from any other parent,
                        // added, and reported through onTemplateLoadSuccess. Later successes on an
                        // attached layout only set the flag.
                        if (contentFl.indexOfChild(this) < 0) {
                            (parent as? ViewGroup)?.takeIf {
                                parent != contentFl
                            }?.let {
                                it.removeView(this)
                            }
                            contentFl.addView(this)
                            onTemplateLoadSuccess()
                        }
                    }
                }

                override fun onFailure(code: Int, msg: String?) {
                    //如果还没有一次成功的情况才回调
                    if (!hasAlreadyShowSuccess) {
                        // Posted to the view's queue, then removes the item and reports failure
                        // code 12 with template_id and style_url extras.
                        post {
                            removeCurrentItem(bean)
                            val map = HashMap<String, String>()
                            map["template_id"] = templateType.templateId
                            map["style_url"] = it.styleUrl ?: ""
                            onTemplateLoadFailed("$code: $msg", 12, map)
                        }
                    }
                }

            }, null)
            // Leaves bindingData, so the run block runs only when dslBean is null or fails the
            // style check.
            return
        } ?: run {
            // Removal and the failure report are posted; style_url is "" when parsing produced no
            // bean.
            post {
                removeCurrentItem(bean)
                onTemplateLoadFailed("invalid dsl style url!", extra = HashMap<String, String>().apply {
                    put("template_id", templateType.templateId)
                    put("style_url", dslBean?.styleUrl ?: "")
                })
            }
        }
    }

    /**
     * The shape the segment is parsed into; only _styleId, data and styleUrl are read in this
     * class.
     */
    private data class DSLBean(
        var _styleId: String? = null,
        var data: HashMap<String, Any?>? = null,
        var defaultImg: String? = null,
        var defaultUrl: String? = null,
        var ext: Model? = null,

        //动态化模版的样式链接
        var styleUrl: String? = null
    ) : Serializable
}
