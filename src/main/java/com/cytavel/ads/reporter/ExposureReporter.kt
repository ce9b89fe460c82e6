/*
 * Sends exposure, tracking and open events for creatives of a third-party ad source. Each public
 * method picks a creative by index and fills its tracker through fillCreativeTrackers with source
 * ids and the current time. It then assigns a fresh _liveUUID and hands the creative to
 * AdTrackReporter or to the tracking listener on AdsManager. Throwables inside each method's try
 * block are printed, not rethrown.
 */
package com.cytavel.ads.reporter

import android.content.Context
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.ext.AdDebugger
import com.cytavel.ads.ext.AdLog
import com.cytavel.ads.util.AdsManager
import com.cytavel.ads.util.AppHelper

/**
 * 三方广告平台的曝光、点击、跳转
 */
object ExposureReporter {

    /**
     * Returns null when the source is null or has no creative at index, whether negative or too
     * large. Otherwise it stamps the filled tracker with the source's impid, traceId and
     * timestamp, plus the current time in milliseconds as a string.
     */
    private fun fillCreativeTrackers(
        adSourcesBean: HBAdSourcesBean?,
        index: Int,
    ): HBAdCreativeBean? {
        val hbCreativeBean = adSourcesBean?.creative?.getOrNull(index) ?: return null
        val filledBean = hbCreativeBean.fillTracker(adSourcesBean.ext, index)
        filledBean.tracker?.apply {
            impId = adSourcesBean.impid
            adSourcesTraceId = adSourcesBean.traceId
            adSourcesTimestamp = adSourcesBean.timestamp
            adSourcesEventTime = System.currentTimeMillis().toString()
        }
        return filledBean
    }

    /**
     * Sends the event straight to the listener without AdTrackReporter, and entries in extra
     * overwrite same-named keys from transformMaoWithCreative. Nothing is sent when the filled
     * creative has no tracker or no listener is set.
     */
    fun reportTracking(
        adSourcesBean: HBAdSourcesBean?,
        index: Int,
        extra: Map<String, String>? = null,
    ) {
        try {
            AdDebugger()
            fillCreativeTrackers(adSourcesBean, index)?.let {
                it._liveUUID = AppHelper.generateUniqueId()
                val tracker = it.tracker ?: return
                val trackParams = tracker.transformMaoWithCreative(it)
                if (!extra.isNullOrEmpty()) {
                    trackParams.putAll(extra)
                }
                AdsManager.getInstance().adTrackingListener?.addAdViewModelExposeEvent(
                    tracker.pageId ?: "",
                    tracker.moduleId ?: "",
                    trackParams
                )
            }
        } catch (th: Throwable) {
            th.printStackTrace()
        }
    }

    fun reportExposure(
        context: Context,
        adSourcesBean: HBAdSourcesBean?,
        hbCreativeBean: HBAdCreativeBean,
        extra: Map<String, String>? = null,
    ) {
        val creativeList = adSourcesBean?.creative
        if (creativeList.isNullOrEmpty()) return
        try {
            AdDebugger()
            // A creative that is not in the list gives -1, which fillCreativeTrackers turns into
            // null, so nothing is reported.
            val index = creativeList.indexOf(hbCreativeBean)
            fillCreativeTrackers(adSourcesBean, index)?.apply {
                // Reports only while isExposure is false. Unlike reportTracking, it also calls
                // AdTrackReporter.reportExposure and keys the listener event by validModuleId.
                if (!isExposure) {
                    _liveUUID = AppHelper.generateUniqueId()
                    AdTrackReporter.reportExposure(context, true, this)
                    val tracker = this.tracker ?: return
                    val trackParams = tracker.transformMaoWithCreative(this)
                    if (!extra.isNullOrEmpty()) {
                        trackParams.putAll(extra)
                    }
                    AdLog.log("精准曝光 >> ${tracker.validModuleId}")
                    AdsManager.getInstance().adTrackingListener?.addAdViewModelExposeEvent(
                        tracker.pageId ?: "",
                        tracker.validModuleId ?: "",
                        trackParams
                    )
                }
            }
        } catch (th: Throwable) {
            th.printStackTrace()
        }
    }

    /**
     * Reports through AdTrackReporter.reportWithExtend with forceReport false; extra is passed on
     * as a HashMap or null.
     */
    fun openAdView(
        context: Context,
        adSourcesBean: HBAdSourcesBean?,
        index: Int,
        visible: Boolean = true,
        extra: Map<String, String>? = null,
    ) {
        try {
            AdDebugger()
            fillCreativeTrackers(adSourcesBean, index)?.let {
                it._liveUUID = AppHelper.generateUniqueId()
                AdTrackReporter.reportWithExtend(
                    context,
                    it,
                    ReportPayload().apply {
                        this.visible = visible
                        this.extras = extra.toHashMap()
                        this.forceReport = false
                    }
                )
            }
        } catch (th: Throwable) {
            th.printStackTrace()
        }
    }

    /**
     * A null or empty map becomes null. An existing HashMap is returned as the same instance, and
     * any other map is copied.
     */
    private fun Map<String, String>?.toHashMap(): HashMap<String, String>? {
        if (isNullOrEmpty()) return null
        return if (this is HashMap<String, String>) this else HashMap(this)
    }
}
