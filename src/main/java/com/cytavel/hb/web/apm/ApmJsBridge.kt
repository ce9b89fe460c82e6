/*
 * Receives page performance reports that JavaScript in a WebView sends through the bridge, and
 * parses each JSON payload. It flattens the performance values, the fp and fcp paint timings and
 * the realm status into one string map, then hands that map to the UBT recorder as a
 * RealmPerformance scene tagged with the page URL. Reports for URLs whose MIME type resolves empty
 * are dropped, and any parse error drops the whole report.
 */
package com.cytavel.hb.web.apm

import android.text.TextUtils
import android.webkit.JavascriptInterface
import com.cytavel.hb.web.HbWebFacade
import com.cytavel.hb.web.MimeTypeResolver
import com.cytavel.hb.web.log.FileLogger
import com.cytavel.hb.web.ubt.UbtScene
import org.json.JSONObject
import java.util.HashMap

internal class ApmJsBridge {

    /**
     * Runs on the WebView's JavaScript bridge thread, not the UI thread; the raw payload is logged
     * before the null check, so a null report logs as "null".
     */
    @JavascriptInterface
    fun reportPerformance(perfDescStr: String?) {
        FileLogger.debug("realmApmNative", perfDescStr.toString())
        perfDescStr ?: return
        try {
            val perfDesc = JSONObject(perfDescStr)
            // pageInfo.url and pageInfo.timestamp are required: getJSONObject and getString throw
            // when either is missing, so nothing is reported, while the other three sections are
            // optional.
            val pageInfo = perfDesc.getJSONObject("pageInfo")
            val pageUrl = pageInfo.getString("url")
            val pageTimestamp = pageInfo.getString("timestamp")
            if (TextUtils.isEmpty(MimeTypeResolver.getMimeType(pageUrl))) {
                return
            }
            val performance = perfDesc.optJSONObject("performance")
            val realmStatus = perfDesc.optJSONObject("realmStatus")
            val paintEntries = perfDesc.optJSONArray("paintEntries")
            // Keys are written in a fixed order (timestamp, performance, paint, realmStatus), so a
            // later section overwrites an earlier one with the same key, e.g. a realmStatus
            // "pageTimestamp" replaces the page timestamp.
            val props = HashMap<String, String>()
            props["pageTimestamp"] = pageTimestamp
            if (performance != null) {
                val perfKeys = performance.keys()
                while (perfKeys.hasNext()) {
                    val key = perfKeys.next()
                    props[key] = performance.optString(key, "")
                }
            }
            if (paintEntries != null) {
                val paintLength = paintEntries.length()
                // The length check is needed because a do-while body runs once even for an empty
                // array.
                if (paintLength > 0) {
                    var i = 0
                    do {
                        val entry = paintEntries.getJSONObject(i)
                        val name = entry.optString("name")
                        val startTime = entry.optString("startTime", "")
                        val duration = entry.optString("duration", "")
                        // If several entries share the name "fp" or "fcp", the last one in the
                        // array wins.
                        if ("fp" == name) {
                            props["fpStartTime"] = startTime
                            props["fpDuration"] = duration
                        }
                        if ("fcp" == name) {
                            props["fcpStartTime"] = startTime
                            props["fcpDuration"] = duration
                        }
                        i++
                    } while (i < paintLength)
                }
            }
            if (realmStatus != null) {
                val realmStatusKeys = realmStatus.keys()
                while (realmStatusKeys.hasNext()) {
                    val key = realmStatusKeys.next()
                    props[key] = realmStatus.optString(key, "")
                }
            }
            // With no recorder available, the report is silently discarded.
            HbWebFacade.getUbtRecorder()?.reportScene(UbtScene.RealmPerformance, props, pageUrl)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
