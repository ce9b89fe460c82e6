/*
 * Records one ad load as a chain of timed report records that all carry the same random sessionId.
 * reportStartLoad seeds the ReportChain with a start record holding the impression id, the load
 * type and the params of any creatives. The other report methods either add records to the chain
 * or hand them over under a duration key. Load failure, render success and render failure each end
 * in reportTotalDuration, which flushes the chain and drops the session from its SessionManager,
 * so the session should get no further reports after one of them.
 */
package com.cytavel.ads.reporter

import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.platforms.buildThirdPartyParams
import java.util.UUID

class AdReportSession(private val manager: SessionManager,
                      private val impId: String,
                      private val loadType: Int) {
    /**
     * Random UUID, used as this session's key in SessionManager and stamped on each record built
     * here.
     */
    val sessionId: String = UUID.randomUUID().toString()
    private val queue = ReportChain()

    private var adCreatives: List<ParamsProvider>? = null

    /* 加载源开始加载 */
    fun reportStartLoad() {
        val baseRecord = ReportRecord(sessionId)
        val creatives = adCreatives
        // With no creatives, the start record carries only the fields set below.
        if (creatives != null && creatives.isNotEmpty()) {
            for (creative in creatives) {
                baseRecord.putAll(creative.getParams())
            }
        }
        val startRecord = baseRecord.recordTime("alert_ads_start_load_time")
            .put("ads_type", "3")
            .put("ads_impid", impId)
            .put("ads_code", "0")
            .put("ads_session", sessionId)
            .put("ads_load_type", loadType.toString())

        queue.start(startRecord)
    }

    /* 若加载源加载成功走这个方法 */
    fun reportLoadSuccess(alertType: String) {
        // Unlike the failure and render paths, success does not end the session; it stays cached
        // until a render outcome or reportTotalDuration.
        ReportRecord(sessionId)
            .recordTime()
            .put("alert_load_type", alertType)
            .also { queue.finishDuration(it, "alert_ads_load_success_duration") }
    }

    /* 若加载源加载失败走这个方法 */
    fun reportLoadFailure(code: Int, msg: String?) {
        ReportRecord(sessionId)
            .recordTime()
            .put("ads_code", code.toString())
            .put("ads_message", msg ?: "")
            .let {
                queue.addRecord(it)
                reportTotalDuration()
            }
    }

    /* 创意创建完成走这个方法 */
    fun reportCreate(creativeBean: HBAdCreativeBean, bean: HBAdSourcesBean? = null) {
        ReportRecord(sessionId)
            .recordTime()
            .put("create_id", creativeBean.id.toString())
            .put("traceid", bean?.traceId ?: "")
            .put("task_id", creativeBean.tracker?.task_id.toString())
            .put("child_task_id", creativeBean.tracker?.child_task_id.toString())
            .put("params", creativeBean.tracker?.params.toString())
            .putAll(buildThirdPartyParams(creativeBean))
            .let { queue.addRecord(it) }
    }

    /* 创意渲染完成走这个方法 */
    fun reportRenderSuccess(creativeBean: HBAdCreativeBean) {
        ReportRecord(sessionId)
            .recordTime()
            .putAll(buildThirdPartyParams(creativeBean))
            .also {
                queue.finishFromLast(it, "alert_third_render_success_duration")
                reportTotalDuration()
            }
    }

    /* 创意渲染失败走这个方法 */
    fun reportRenderFailure(code: Int, msg: String?, creativeBean: HBAdCreativeBean) {
        ReportRecord(sessionId)
            .recordTime()
            .put("ads_code", code.toString())
            .put("ads_message", msg ?: "")
            .putAll(buildThirdPartyParams(creativeBean))
            .let {
                queue.addRecord(it)
                reportTotalDuration()
            }
    }

    /* 加载源全部加载完成走这个方法 */
    fun reportTotalDuration() {
        ReportRecord(sessionId)
            .recordTime()
            .also { queue.finishDuration(it, "ads_total_during") }
        // Flush only after the total-duration record is in the chain, then unregister so
        // getSession no longer finds this session.
        queue.flush()
        manager.removeSession(sessionId)
    }
}
