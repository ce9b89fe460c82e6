/*
 * Exposes log oracle actions to gateway callers under the service name logOracle. Each annotated
 * method takes a ServiceEntity and answers through its callback. The config queries read
 * HBLogOracle.getConfig(). The four tracking methods all go through track, which pulls typed
 * values from entity.params, builds one event per method name and passes it to
 * HBLogOracle.trackLegacy before replying "success".
 */
package com.cytavel.hb.logoracle.sparrow

import android.text.TextUtils
import com.cytavel.hb.logoracle.HBLogOracle
import com.cytavel.hb.logoracle.service.EventFactory
import com.cytavel.hb.logoracle.service.model.EventKeys
import com.cytavel.hb.logoracle.service.model.LogEvent
import com.cytavel.hb.logoracle.service.model.LogFlags
import com.cytavel.sparrow_annotation.SparrowMethod
import com.cytavel.sparrow_annotation.SparrowService
import com.cytavel.sparrow_gateway.bases.BaseSparrowService
import com.cytavel.sparrow_gateway.entity.ServiceEntity
import com.sankuai.waimai.router.Router

@SparrowService("logOracle")
class HbLogOracleSparrowService : BaseSparrowService() {

    @SparrowMethod("enableFlutterAPM")
    public fun enableFlutterAPM(entity: ServiceEntity) {
        // Replies false when no config is set, otherwise the config's isBit2Enabled value.
        entity.callback.onCallback(HBLogOracle.getConfig()?.isBit2Enabled ?: false)
    }

    @SparrowMethod("openUploadLogPage")
    public fun openUploadLogPage(entity: ServiceEntity) {
        // Without an activity the method returns at once and the callback is never invoked.
        val activity = entity.activity ?: return
        try {
            Router.startUri(activity, "/moped/log/oracle/upload")
            entity.callback.onCallback("success")
        } catch (e: Exception) {
            // If routing throws, the exception is only printed and the caller gets no reply.
            e.printStackTrace()
        }
    }

    @SparrowMethod("hasInitConfig")
    public fun hasInitConfig(entity: ServiceEntity) {
        val hasConfig = HBLogOracle.getConfig() != null
        entity.callback.onCallback(hasConfig)
    }

    @SparrowMethod("clickEventTrack")
    public fun clickEventTrack(entity: ServiceEntity) {
        track("clickEventTrack", entity)
    }

    @SparrowMethod("pageEventTrack")
    public fun pageEventTrack(entity: ServiceEntity) {
        track("pageEventTrack", entity)
    }

    @SparrowMethod("customEventTrack")
    public fun customEventTrack(entity: ServiceEntity) {
        track("customEventTrack", entity)
    }

    @SparrowMethod("exposeEventTrack")
    public fun exposeEventTrack(entity: ServiceEntity) {
        track("exposeEventTrack", entity)
    }

    /**
     * methodName must match a when branch exactly. Any other value falls to null and is answered
     * with notImplemented. customEventTrack always puts pageId, empty if absent, and adds pointId
     * only when it is non-empty.
     */
    private fun track(methodName: String, entity: ServiceEntity) {
        // Comparing with == true makes a missing key or a non-Boolean value count as false.
        val enableTrackKit = entity.params["enableTrackKit"] == true
        val isPageIn = entity.params["isPageIn"] == true
        // An absent key gives null, but a value of another type under a key makes the as cast
        // throw ClassCastException.
        val pageId = entity.params["pageId"] as String?
        val categoryId = entity.params["categoryId"] as String?
        val moduleId = entity.params["moduleId"] as String?
        val contentId = entity.params["contentId"] as String?
        val pointId = entity.params["pointId"] as String?
        val eventId = entity.params["eventId"] as String?
        val buttonName = entity.params["buttonName"] as String?
        val exposureTimes = (entity.params["exposureTimes"] as Int?) ?: 0
        // Only the Map type is checked at runtime here; the types of its entries are not.
        val businessProperties = entity.params["businessProperties"] as Map<String, String>?

        val event = when (methodName) {
            "pageEventTrack" -> if (isPageIn) {
                // Missing ids become empty strings rather than null, and flags are always
                // LogFlags.empty(), which is 0.
                EventFactory.pageView(
                    flags = LogFlags.empty(),
                    categoryId = categoryId ?: "",
                    pageId = pageId ?: "",
                    businessInfo = businessProperties
                )
            } else {
                EventFactory.pageViewOut(
                    flags = LogFlags.empty(),
                    categoryId = categoryId ?: "",
                    pageId = pageId ?: "",
                    businessInfo = businessProperties
                )
            }
            "clickEventTrack" -> EventFactory.clickButton(
                flags = LogFlags.empty(),
                categoryId = categoryId ?: "",
                pageId = pageId ?: "",
                buttonName = buttonName ?: "",
                businessInfo = businessProperties
            )
            "exposeEventTrack" -> EventFactory.moduleExpose(
                flags = LogFlags.empty(),
                categoryId = categoryId ?: "",
                pageId = pageId ?: "",
                moduleId = moduleId ?: "",
                contentId = contentId ?: "",
                exposureTimes = exposureTimes,
                businessInfo = businessProperties
            )
            "customEventTrack" -> LogEvent(
                categoryId = categoryId ?: "",
                eventId = eventId ?: "",
                eventProperty = hashMapOf<String, String>().apply { put(EventKeys.PAGE_ID, pageId ?: "") }
                    .apply { if (!TextUtils.isEmpty(pointId)) put("pointId", pointId ?: "") },
                businessInfo = businessProperties,
                sourceFrom = LogFlags.empty()
            )
            else -> null
        }

        if (event == null) {
            entity.callback.notImplemented()
            return
        }

        // enableTrackKit is passed through unchanged. "success" is sent only after trackLegacy
        // returns, so an exception there skips the callback.
        HBLogOracle.trackLegacy(event, enableTrackKit)
        entity.callback.onCallback("success")

    }
}
