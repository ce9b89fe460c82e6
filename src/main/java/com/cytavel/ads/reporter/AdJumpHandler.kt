/*
 * Opens an ad creative or a link for a live activity and answers through a JumpCallback.
 * openCreative runs the jump, and only when it succeeds does it merge the jump-config business
 * info with the tracker map and report them before calling onSuccess. A dead activity or a failed
 * jump ends in onFailure with code 1.
 */
package com.cytavel.ads.reporter

import android.app.Activity
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.dataservice.model.Model
import org.json.JSONException
import java.util.HashMap

class AdJumpHandler {

    interface JumpCallback {
        @Throws(JSONException::class)
        fun onSuccess(url: String? = null)
        fun onFailure(code: Int, msg: String)
    }

    @Throws(JSONException::class)
    fun openCreative(
        activity: Activity?,
        creativeBean: HBAdCreativeBean,
        uuid: String?,
        callBack: JumpCallback
    ) {
        // A null, finishing or destroyed activity fails at once, before the bean is changed or a
        // jump is tried.
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            callBack.onFailure(1, "失败")
            return
        }
        // A null or blank uuid leaves any existing _liveUUID on the bean as it is.
        if (!uuid.isNullOrBlank()) {
            creativeBean._liveUUID = uuid
        }
        val status = JumpHandler().handleJump(activity, creativeBean)
        if (status.isSuccess) {
            val map = HashMap<String, String>()
            val track = creativeBean.tracker?.transformMaoWithCreative(creativeBean)
            val busInfo = ReportConfig.Builder()
                .apply { setConfig(creativeBean.ext?.jumpConfig) }
                .create().busInfo
            if (!busInfo.isNullOrEmpty()) {
                map.putAll(busInfo)
            }
            // Tracker entries go in last, so they replace business info entries that have the same
            // key.
            if (!track.isNullOrEmpty()) {
                map.putAll(track)
            }
            val reportPayload = ReportPayload().apply {
                extras = map
            }
            AdTrackReporter.reportWithExtend(activity, creativeBean, reportPayload)
            callBack.onSuccess(null)
        } else {
            callBack.onFailure(1, "失败")
        }
    }

    @Throws(JSONException::class)
    fun openLink(activity: Activity?, model: Model?, callBack: JumpCallback) {
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            callBack.onFailure(1, "失败")
            return
        }
        // No jump or report happens here; the callback gets the URL resolved from the model's link
        // entry.
        callBack.onSuccess(AdTrackReporter.resolveUrl(activity, model?.get("link") as String?))
    }
}
