/*
 * Shows an insert ad built from a copy of a container ad source, and writes the insert ad's prize
 * result back into the container creative. show() runs its checks first. Then, on an IO coroutine,
 * findMatchingSource copies the source, keeps only the matching creative and reshapes it through
 * prepareActivityTemplate. showInsertAd then runs on Main and loads an HBInsertAdView. When that
 * view reports a successful creative result, fillPrize updates the original creative's segment
 * data and calls the AdCallback, while the requesting flag lets only one request run at a time.
 */
package com.cytavel.ads.widget.host

import android.app.Dialog
import android.content.Context
import com.cytavel.ads.event.AdCreativeResult
import com.cytavel.ads.event.AdEvent
import com.cytavel.ads.event.AdResult
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.dataservice.model.HBMediaModel
import com.cytavel.ads.ext.logv
import com.cytavel.ads.ext.safeInvoke
import com.cytavel.ads.library_ads_base.ui.ViewUtils
import com.cytavel.ads.util.JsonUtils
import com.cytavel.ads.trigger.hasCreativeOfSlot
import com.cytavel.ads.trigger.isLinkageValid
import com.cytavel.ads.trigger.normalizeModuleIds
import com.cytavel.ads.widget.insert.HBInsertAdView
import com.cytavel.ads.widget.insert.InsertAdListener
import com.cytavel.bundlelibrary.c.JobScope
import com.cytavel.magiccube.util.ActivityUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicBoolean

class InsertAdPresenter {
    private var controller: JobScope? = null
    private val requesting = AtomicBoolean(false)

    /**
     * Cancels only the children, so the scope stays usable for later show() calls; a cancelled
     * request still runs its finally block and clears the flag.
     */
    fun release() {
        safeInvoke {
            controller?.cancelChildren()
        }
    }

    // The scope is created on first use and reused afterwards
    private fun obtainController(): JobScope {
        val scope = controller ?: JobScope()
        controller = scope
        return scope
    }

    fun show(context: Context, adSource: HBAdSourcesBean, creative: HBAdCreativeBean, callback: AdCallback?) {
        // Both checks come before the flag is taken, so a rejected call never leaves requesting
        // set.
        if (!adSource.hasCreativeOfSlot()) return
        if (!creative.isLinkageValid()) return
        // A second call made while a request is running is dropped, not queued.
        if (!requesting.compareAndSet(false, true)) return

        // JSON copying and reshaping run off the main thread; only the view work switches to Main.
        obtainController().launch(Dispatchers.IO) {
            try {
                val adInsertSourceFromConfig = findMatchingSource(adSource, creative)
                val adCreative = adInsertSourceFromConfig?.creative?.getOrNull(0)

                if (adInsertSourceFromConfig != null && adCreative != null) {
                    withContext(Dispatchers.Main) {
                        showInsertAd(context, adInsertSourceFromConfig, adCreative, adSource, creative, callback)
                    }
                }
            } catch (t: Throwable) {
                t.logv()
            } finally {
                // Cleared once showInsertAd has returned on Main, and also after a failure or
                // cancellation, not when the ad is dismissed.
                requesting.set(false)
            }
        }
    }

    /**
     * Null stays null and an empty map gives a fresh empty map. A non-empty HashMap comes back as
     * the same instance, so writes reach the original; any other map is copied.
     */
    private fun Map<String, Any?>?.toHashMap(): HashMap<String, Any?>? {
        if (this == null) return null
        if (this.isEmpty()) return hashMapOf()
        val hashMap = this as? HashMap<String, Any?>
        if (!hashMap.isNullOrEmpty()) return hashMap
        return HashMap(this)
    }

    /**
     * Acts only on a successful result and only when the creative's segment data is a non-empty
     * map. The map is put back into the segment before the response is read. For example, response
     * data {prizes:[{status:1,targetUrl:"u"}]} sets prizes, status 1 and targetUrl "u". onFinished
     * is reached whenever the response data is non-empty, even if it has no prizes.
     */
    private fun fillPrize(callback: AdCallback?, adapter: AdCreativeResult, adSource: HBAdSourcesBean, creative: HBAdCreativeBean) {
        safeInvoke {
            val targetDataMap = (creative.segment?.get("data") as? Map<String, Any?>)
            val targetMap = targetDataMap?.toHashMap()
            if (targetMap.isNullOrEmpty()) return

            if (adapter.isSuccess) {
                creative.segment?.set("data", targetMap)
                val responseData = adapter.responseAdapter.getResponse()?.data
                if (responseData.isNullOrEmpty()) return
                val prizes = responseData["prizes"] as? List<Any?>
                if (!prizes.isNullOrEmpty()) {
                    targetMap["prizes"] = prizes
                }

                // Only the first prize supplies status and targetUrl; a null value leaves the
                // existing key as it is.
                val prizeInfo = prizes?.getOrNull(0) as? Map<String, Any?>
                val status = prizeInfo?.get("status")
                val targetUrl = prizeInfo?.get("targetUrl")
                if (status != null) targetMap["status"] = status
                if (targetUrl != null) targetMap["targetUrl"] = targetUrl

                callback?.onFinished()
            }
        }
    }

    /**
     * Runs on Main and stops silently when the context has no live activity.
     */
    private fun showInsertAd(
        context: Context,
        adInsertSourceFromConfig: HBAdSourcesBean,
        adCreative: HBAdCreativeBean,
        adSource: HBAdSourcesBean,
        creative: HBAdCreativeBean,
        callback: AdCallback?,
    ) {
        safeInvoke {
            val activity = ActivityUtils.findActivity(context) ?: return
            if (!ViewUtils.isActivityAlive(activity)) return

            val id = adInsertSourceFromConfig.impid
            val insertMagicView = HBInsertAdView(activity)
            insertMagicView.withAdUnitId(id)

            insertMagicView.setInsertListener(object : InsertAdListener() {
                override fun onAdClicked(event: AdEvent) {
                    super.onAdClicked(event)
                }

                // Results are written into the caller's original creative, not the copy being
                // shown.
                override fun onInteractiveEvent(adapter: AdResult) {
                    super.onInteractiveEvent(adapter)
                    if (adapter is AdCreativeResult) {
                        fillPrize(callback, adapter, adSource, creative)
                    }
                }

                override fun onAdShown() {
                    super.onAdShown()
                }

                override fun onAdDismiss() {
                    super.onAdDismiss()
                }

                override fun onAdError(code: Int, msg: String) {
                    super.onAdError(code, msg)
                }

                override fun handleDialog(dialog: Dialog) {
                    super.handleDialog(dialog)
                    // The activity is checked again because it can finish between loading and this
                    // callback.
                    if (!ViewUtils.isActivityAlive(activity)) {
                        return
                    }

                    safeInvoke {
                        dialog.show()
                    }
                }
            })

            insertMagicView.loadPlaceholder(adInsertSourceFromConfig)
        }
    }

    /**
     * For the "temp_activity" template, copies prizes, status and targetUrl from the segment data
     * into the attached data, but only when both maps and both prize lists are non-empty. In every
     * case the attached segment then becomes the segment and modeSegment is cleared, so this must
     * run before findMatchingSource nulls attachedSegment.
     */
    private fun prepareActivityTemplate(adCreative: HBAdCreativeBean) {
        if (adCreative.ext?.attachedTemplateId == "temp_activity") {
            val prizeMap = adCreative.segment?.get("data") as? Map<String, Any?>
            val attachedMap = (adCreative.attachedSegment?.get("data") as? Map<String, Any?>)
                ?.toHashMap()

            if (!prizeMap.isNullOrEmpty() && !attachedMap.isNullOrEmpty()) {
                val prizes = (prizeMap["prizes"] as? List<Any?>)
                val attachedPrizes = (attachedMap["prizes"] as? List<Any?>)
                if (!prizes.isNullOrEmpty() && !attachedPrizes.isNullOrEmpty()) {
                    attachedMap["prizes"] = prizes
                    attachedMap["status"] = prizeMap["status"]
                    attachedMap["targetUrl"] = prizeMap["targetUrl"]
                    adCreative.attachedSegment?.set("data", attachedMap)
                }
            }
        }
        adCreative.segment = adCreative.attachedSegment
        adCreative.modeSegment = null
    }

    /**
     * Copies [adSource] and turns the creative matching [creative] into the only
     * creative of a standalone insert ad source.
     */
    private fun findMatchingSource(
        adSource: HBAdSourcesBean, creative: HBAdCreativeBean,
    ): HBAdSourcesBean? {
        // The JSON round trip makes a copy, so the edits below leave the caller's adSource
        // untouched; a failed round trip gives null.
        val adInsertSourceFromConfig =
            JsonUtils.fromJsonSafe(JsonUtils.toJsonSafe(adSource), HBAdSourcesBean::class.java)
        if (adInsertSourceFromConfig == null) {
            return null
        }

        val adCreativeList = adInsertSourceFromConfig.creative
        if (adCreativeList.isNullOrEmpty()) {
            return null
        }

        // The first match wins, and no match returns null.
        val creativeInsertSource = adInsertSourceFromConfig.creative?.find {
            // id, template id, advertiser and template guid must all match
            it.id == creative.id &&
                    it.templateId == creative.templateId &&
                    it.advertiser == creative.advertiser &&
                    it.templateGuid == creative.templateGuid
        }

        if (creativeInsertSource == null) {
            return null
        }

        adInsertSourceFromConfig.ext?.slotType = 3
        // Read from ext.attachedTemplateId before that field is cleared further down;
        // prepareActivityTemplate also still reads it.
        creativeInsertSource.templateId = creativeInsertSource.ext?.attachedTemplateId

        prepareActivityTemplate(creativeInsertSource)

        // The copied creative does not carry over the container's click and exposure state.
        creativeInsertSource.isClick = false
        creativeInsertSource.isExposure = false

        val backgroundUrl = creativeInsertSource._attachedModelSegment?.ext?.backgroundUrl
        val backgroundMimeType = creativeInsertSource._attachedModelSegment?.ext?.backgroundMimeType
        val backgroundWidth = creativeInsertSource._attachedModelSegment?.ext?.backgroundWidth
        val backgroundHeight = creativeInsertSource._attachedModelSegment?.ext?.backgroundHeight
        val backgroundType = creativeInsertSource._attachedModelSegment?.ext?.backgroundType

        // A background model is built only for a non-blank URL; a missing mime type, size or type
        // becomes 0.
        if (!backgroundUrl.isNullOrBlank()) {
            creativeInsertSource.ext?.creativeBackground =
                HBMediaModel(
                    backgroundMimeType ?: 0,
                    backgroundUrl,
                    backgroundWidth ?: 0,
                    backgroundHeight ?: 0,
                    backgroundType ?: 0
                )
        }

        creativeInsertSource.w = creativeInsertSource._attachedModelSegment?.ext?.w ?: 0F
        creativeInsertSource.h = creativeInsertSource._attachedModelSegment?.ext?.h ?: 0F

        creativeInsertSource.ext?.collarCouponConfig = null
        adInsertSourceFromConfig.normalizeModuleIds()

        creativeInsertSource.fillTrackerByAdSource(adInsertSourceFromConfig, 0)
        // The attached fields are read above and in prepareActivityTemplate, so they are cleared
        // only here.
        creativeInsertSource.trackerInfo = null
        creativeInsertSource.ext?.attachedTemplateId = null
        creativeInsertSource.attachedSegment = null
        creativeInsertSource._attachedModelSegment = null
        creativeInsertSource.ext?.openFeedback = false
        creativeInsertSource.ext?.recommendText = null

        // The copy keeps just this creative, which show() then takes as index 0.
        adInsertSourceFromConfig.creative = mutableListOf(creativeInsertSource)
        return adInsertSourceFromConfig
    }

}
