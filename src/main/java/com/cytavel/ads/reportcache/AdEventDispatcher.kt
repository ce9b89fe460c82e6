/*
 * Turns ad creative events into two kinds of reports: analytics events tracked through
 * HiUbtManager, and creative callback records queued in ReportCache. The splash and load hooks
 * cast the untyped item to HBAdCreativeBean and check its isExposure or isClick flag to decide
 * whether to report. Those hooks feed sendCreativeCallback, which fills a CreativeCallBackInfos
 * and hands it to ReportCache with an upload-now flag. The shown, clicked, check and feedback
 * hooks build ClickButtonEvent or ExposeEvent objects, filled by the two private extension helpers
 * at the end. trackFeedbackContent can also post a feedback request to the ad API in a coroutine.
 */
package com.cytavel.ads.reportcache

import android.content.Context
import com.cytavel.ads.MobileAds
import com.cytavel.ads.base.http.request.info.CreativeCallBackInfos
import com.cytavel.ads.dataservice.datafetcher.api.AdApiClient
import com.cytavel.ads.dataservice.datafetcher.request.ReportFeedbackRequest
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.ext.AdLog
import com.cytavel.ads.feedback.FeedbackCallback
import com.cytavel.ads.reporter.CreativeReporter
import com.cytavel.ads.reporter.ReportPayload
import com.cytavel.ads.trigger.isAdMasterCreative
import com.cytavel.ads.util.JsonUtils
import com.cytavel.bundlelibrary.c.JobScope
import com.cytavel.hiubt.HiUbtManager
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.hiubt.event.ExposeEvent
import com.cytavel.networking.http.core.awaitResponse
import kotlinx.coroutines.launch

/**
 * Being an object, it holds no per-ad state; the once-only reporting flags live on each
 * HBAdCreativeBean instance.
 */
object AdEventDispatcher : FeedbackCallback, CreativeReporter {

    /**
     * Passed as the creativeDataType of CreativeCallBackInfos to tell exposure records from click
     * records.
     */
    const val SHOWED_TYPE = "SHOWED"
    const val CLICK_TYPE = "CLICK"

    override fun updateSplash(context: Context, isClick: Boolean, item: Any?) {
        if (item == null) return
        try {
            // The hard cast throws for any other type, and the catch below only logs it, so
            // nothing is reported.
            val jsonItem = item as HBAdCreativeBean
            // Exposure is reported once per bean, and the flag is set only after
            // sendCreativeCallback returns, so a call that throws leaves it false and a later call
            // tries again.
            if (!jsonItem.isExposure) {
                AdLog.log("callback \u66dd\u5149 requestId\uff1a${jsonItem._liveUUID}")
                // isClick becomes the immediate flag, so an exposure tied to a click uploads at
                // once, while a plain one may wait in ReportCache unless the bean's own flags
                // force it.
                sendCreativeCallback(SHOWED_TYPE, isClick, jsonItem, null)
                jsonItem.isExposure = true
            }
        } catch (e: Exception) {
            AdLog.log(e.message ?: "曝光上报失败")
        }
    }

    override fun prepareSplash(context: Context, deeplink: String?) {
        MobileAds.openLink(context, deeplink)
    }

    override fun showSplash(context: Context, deeplink: String?, item: Any?) {

        // The link opens before the null check, so navigation happens even when there is no bean
        // to report.
        MobileAds.openLink(context, deeplink)

        if (item == null) {
            return
        }
        // The finally block sets isClick even when reporting throws, so a failed click is never
        // retried; comparing with false also skips a null cast result.
        try {
            val jsonItem = item as? HBAdCreativeBean
            if (jsonItem?.isClick == false) {
                AdLog.log("callback \u70b9\u51fb requestId\uff1a${jsonItem._liveUUID}")
                // Clicks from the splash always upload immediately.
                sendCreativeCallback(CLICK_TYPE, true, jsonItem, null)
                jsonItem?.isClick = true
            }
        } catch (e: Exception) {
            AdLog.log(e.message ?: "点击上报失败")
        } finally {
            (item as? HBAdCreativeBean)?.isClick = true
        }
    }

    override fun checkCreative(creativeBean: HBAdCreativeBean, extend: ReportPayload) {
        val pageId = extend.source
        val sectionId = extend.url
        // Unlike reportCreativeClicked, source and url are passed as they are, with no fallback
        // values.
        val event = ClickButtonEvent(
            "market",
            pageId,
            sectionId,
        )
        // Payload extras are added before the creative's own fields.
        extend.extras?.forEach { (key, value) ->
            event.putBusinessInfo(key, value)
        }
        event.putClickBusinessInfo(creativeBean)
        HiUbtManager.getInstance().trackEvent(event)
    }

    override fun reportCreativeShown(creativeBean: HBAdCreativeBean, extend: ReportPayload) {
        // Shown and clicked share one path, so both produce the same ExposeEvent.
        reportCreativeClicked(creativeBean, extend)
    }

    override fun reportCreativeClicked(creativeBean: HBAdCreativeBean, extend: ReportPayload) {
        // Fallback chain: with a null source and a tracker pageId of "p1", pageId is "p1"; with
        // both null it becomes "component_default_page".
        val pageId = extend.source ?: creativeBean.tracker?.pageId ?: "component_default_page"
        val sectionId = extend.title ?: "market_homebanner_others"
        val category = extend.code ?: "market_homebanner_others"

        val event = ExposeEvent("market", pageId, sectionId, category, 1)
        extend.extras?.forEach { (key, value) ->
            event.putBusinessInfo(key, value)
        }
        event.putExposeBusinessInfo(creativeBean)
        HiUbtManager.getInstance().trackEvent(event)
    }

    override fun loadCreative(context: Context, item: Any?, extend: ReportPayload) {
        if (item == null) {
            return
        }
        try {
            val jsonItem = item as? HBAdCreativeBean ?: return
            // Unlike showSplash there is no isClick guard, so every call reports; the upload is
            // immediate when extend.visible is true.
            sendCreativeCallback(CLICK_TYPE, extend.visible, jsonItem, extend)
        } catch (e: Exception) {
            AdLog.log(e.message ?: "点击上报失败")
        } finally {
            (item as? HBAdCreativeBean)?.isClick = true
        }
    }

    private fun sendCreativeCallback(
        creativeDataType: String,
        isImmediately: Boolean,
        bean: HBAdCreativeBean,
        extend: ReportPayload?
    ) {
        // AdMaster creatives return before anything is built, so no callback record is queued for
        // them.
        if (bean.isAdMasterCreative()) return
        // Declared var because a non-null adUnitId replaces it below.
        var adGroupId = bean.tracker?.impId
        val info = CreativeCallBackInfos(creativeDataType)
        info.creativeId = bean.id
        info.traceId = bean.tracker?.adSourcesTraceId
        info.serverTimeStamp = bean.tracker?.adSourcesTimestamp
        info.eventTime = bean.tracker?.adSourcesEventTime
        info.pageId = bean.tracker?.pageId
        info.elemId = bean.templateGuid
        info.taskName = bean.tracker?.task_name
        info.taskId = bean.tracker?.task_id
        info.childTaskName = bean.tracker?.child_task_name
        info.childTaskId = bean.tracker?.child_task_id
        info.ai_sentence = bean.tracker?.ai_sentence
        info.material_id = bean.tracker?.material_id
        info.params = bean.tracker?.params
        info.requestId = bean._liveUUID
        // hasDownload is set only for cached beans; otherwise it keeps the default from
        // CreativeCallBackInfos.
        if (bean._fromCache) info.hasDownload = "1"

        val ext = HashMap<String, Any>()
        // ext is assigned only when it has an entry, so otherwise info.ext keeps its default.
        if (bean._localSplashCreativeFromPageID.isNotEmpty()) {
            ext["from_page_id"] = bean._localSplashCreativeFromPageID
        }
        if (ext.isNotEmpty()) {
            info.ext = ext
        }

        // Extras whose keys match a field of CreativeCallBackInfos overwrite that field
        extend?.run {
            extras?.forEach { (key, value) ->
                try {
                    // getDeclaredField sees only fields declared on CreativeCallBackInfos itself;
                    // an unknown key or a value of the wrong type throws and that extra is skipped
                    // silently.
                    val field = CreativeCallBackInfos::class.java.getDeclaredField(key)
                    field.isAccessible = true
                    field.set(info, value)
                } catch (ignore: Throwable) {
                }
            }
        }


        // These overrides run after the extras, so a non-null bean timestamp or traceId beats an
        // extra of the same name. Example: tracker impId "g1" with adUnitId "u9" queues under
        // "u9".
        if (bean.adUnitId != null) {
            adGroupId = bean.adUnitId
        }
        if (bean.timestamp != null) {
            info.serverTimeStamp = bean.timestamp
        }
        if (bean.traceId != null) {
            info.traceId = bean.traceId
        }
        // Any one of the three flags forces an immediate upload; false, false and true gives true.
        ReportCache.addReport(
            adGroupId,
            info,
            isImmediately || bean.isUploadImmediately || bean.uploadNow
        )
    }

    override fun trackNegativeFeedback(creativeBean: HBAdCreativeBean) {
        val event = ClickButtonEvent(
            "market",
            creativeBean.tracker?.pageId ?: "component_default_page",
            "Negative_Feedback"
        )
        event.putClickBusinessInfo(creativeBean)
        HiUbtManager.getInstance().trackEvent(event)
    }

    override fun trackFeedbackContent(
        type: Int,
        creativeBean: HBAdCreativeBean,
        extend: ReportPayload?
    ) {
        // The API request is sent only when there is no payload or it is marked exposed; the
        // analytics event below is tracked in every case.
        if (extend == null || extend.exposed) {
            // Each call starts a new JobScope; launch returns at once, so the event below does not
            // wait, and the awaited response is not inspected.
            JobScope().launch {
                val request = AdApiClient.getService()
                val requestParams = ReportFeedbackRequest()
                requestParams.feedbackType = type
                requestParams.moduleId = creativeBean.tracker?.moduleId
                requestParams.elemId = creativeBean.tracker?.elem_id
                requestParams.createId = creativeBean.tracker?.create_id
                requestParams.taskName = creativeBean.tracker?.task_name
                requestParams.taskId = creativeBean.tracker?.task_id
                requestParams.childTaskId = creativeBean.tracker?.child_task_id
                requestParams.rollNum = creativeBean.tracker?.roll_num ?: 0
                requestParams.childTaskName = creativeBean.tracker?.child_task_name
                requestParams.materialId = creativeBean.tracker?.material_id
                requestParams.aiSentence = creativeBean.tracker?.ai_sentence
                // businessId and moduleBusinessId become empty strings when parseMap gives null or
                // the key is missing.
                val params = JsonUtils.parseMap(creativeBean.tracker?.params)
                requestParams.businessId = params?.get("plan_business_id")?.toString() ?: ""
                requestParams.moduleBusinessId =
                    params?.get("module_business_id")?.toString() ?: ""
                val rawCall = request.reportFeedback(requestParams)
                rawCall.awaitResponse()
            }
        }

        val event = ClickButtonEvent(
            "market",
            creativeBean.tracker?.pageId ?: "component_default_page",
            "Negative_Feedback_content"
        )
        // This check proves extras non-null, which the !! below relies on; feedback_content and
        // the creative fields are added after the extras.
        if (extend?.extras?.isNotEmpty() == true) {
            event.putAllBusinessInfo(extend.extras!!)
        }
        event.putBusinessInfo("feedback_content", type)
        event.putClickBusinessInfo(creativeBean)
        HiUbtManager.getInstance().trackEvent(event)

    }

    /**
     * Shared by checkCreative, trackNegativeFeedback and trackFeedbackContent; roll_num defaults
     * to 0 and business_id to an empty string.
     */
    private fun ClickButtonEvent.putClickBusinessInfo(c: HBAdCreativeBean) {
        this.run {
            putBusinessInfo("roll_num", c.tracker?.roll_num ?: 0)
            putBusinessInfo("module_id", c.tracker?.moduleId)
            putBusinessInfo("elem_id", c.tracker?.elem_id)
            putBusinessInfo("create_id", c.tracker?.create_id)
            putBusinessInfo("task_name", c.tracker?.task_name)
            putBusinessInfo("task_id", c.tracker?.task_id)
            putBusinessInfo("child_task_name", c.tracker?.child_task_name)
            putBusinessInfo("child_task_id", c.tracker?.child_task_id)
            putBusinessInfo("ai_sentence", c.tracker?.ai_sentence)
            putBusinessInfo("material_id", c.tracker?.material_id)
            // params is parsed only to read plan_business_id, while the raw string is also sent as
            // params, or an empty string when absent.
            val params = JsonUtils.parseMap(c.tracker?.params)
            putBusinessInfo("business_id", params?.get("plan_business_id")?.toString() ?: "")
            putBusinessInfo("params", c.tracker?.params ?: "")
        }
    }

    /**
     * Same keys as the click helper plus thirdPartner; used only by reportCreativeClicked.
     */
    private fun ExposeEvent.putExposeBusinessInfo(c: HBAdCreativeBean) {
        this.run {
            putBusinessInfo("roll_num", c.tracker?.roll_num ?: 0)
            putBusinessInfo("module_id", c.tracker?.moduleId)
            putBusinessInfo("elem_id", c.tracker?.elem_id)
            putBusinessInfo("create_id", c.tracker?.create_id)
            putBusinessInfo("task_name", c.tracker?.task_name)
            putBusinessInfo("task_id", c.tracker?.task_id)
            putBusinessInfo("child_task_name", c.tracker?.child_task_name)
            putBusinessInfo("child_task_id", c.tracker?.child_task_id)
            putBusinessInfo("ai_sentence", c.tracker?.ai_sentence)
            putBusinessInfo("material_id", c.tracker?.material_id)
            val params = JsonUtils.parseMap(c.tracker?.params)
            putBusinessInfo("business_id", params?.get("plan_business_id")?.toString() ?: "")
            putBusinessInfo("params", c.tracker?.params ?: "")
            putBusinessInfo("thirdPartner", c.thirdPartner)
        }
    }
}
