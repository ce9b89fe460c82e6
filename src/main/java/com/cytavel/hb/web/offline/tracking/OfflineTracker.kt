/*
 * Reports offline package events (list requests, downloads, forced deletes, refused patches) and
 * resource match counts to the UBT recorder from HbWebFacade; a report is silently skipped when no
 * recorder is available. Start calls store a fresh trace id and start time, keyed by app name for
 * list requests and by "appName_pkgName" for packages. Later calls for the same key reuse that
 * trace id and measure elapsed milliseconds from the stored time. Both timer maps are plain
 * HashMaps that every caller of this singleton shares.
 */
package com.cytavel.hb.web.offline.tracking

import android.net.Uri
import android.text.TextUtils
import android.webkit.WebView
import com.cytavel.hb.web.HbWebFacade
import com.cytavel.hb.web.MimeTypeResolver
import com.cytavel.hb.web.offline.entity.RemotePkgItem
import com.cytavel.hb.web.ubt.UbtScene
import com.cytavel.hb.web.util.SystemUtils
import com.cytavel.hb.web.view.OhoWebView

object OfflineTracker {
    /**
     * Entries are put by onPkgDownloadStart, removed by download failure or success, and only read
     * by onPkgRefusePatch.
     */
    private val pkgTimers by lazy { HashMap<String, Pair<String, Long>>() }
    /**
     * Entries are put by onListRequestStart, removed by onListRequestFailed and onPkgForceDelete,
     * and only read by onListRequestSuccess.
     */
    private val appTimers by lazy { HashMap<String, Pair<String, Long>>() }

    /**
     * Each call gets its own new default map; a non-null appName is added under "appName" before
     * the report is sent.
     */
    private fun trackEvent(
        eventForTraceId: String,
        realmName: UbtScene,
        appName: String?,
        paramMap: HashMap<String, String> = HashMap<String, String>()
    ) {
        val reporter = HbWebFacade.getUbtRecorder()
        reporter?.apply {
            appName?.let { paramMap["appName"]=appName }
            reportWithTraceId(eventForTraceId, realmName, paramMap)
        }
    }

    fun onListRequestStart(appName: String, serviceUrl: String) {
        // A new id replaces any earlier entry for the same app, so overlapping list requests are
        // timed from the latest start.
        val event = SystemUtils.randomUuid()
        appTimers.put(appName, event to System.currentTimeMillis())
        trackEvent(event, UbtScene.RealmOfflineListRequestStart, appName)
    }

    fun onListRequestFailed(appName: String, serviceUrl: String) {
        // Removing ends the timing; when no entry exists, the trace id is the text "null" and the
        // cost is -1.
        val entry = appTimers.remove(appName)
        val start = entry?.second
        val event = entry?.first ?: "null"
        val cost = start?.let { System.currentTimeMillis() - start } ?: -1
        trackEvent(
            event,
            UbtScene.RealmOfflineListRequestFailed,
            appName,
            hashMapOf<String, String>()
                .apply { this.put("timeConsum", "$cost") })
    }

    fun onListRequestSuccess(appName: String, serviceUrl: String) {
        // This call reads the entry without removing it, so a later onPkgForceDelete or
        // onListRequestFailed still finds it.
        val entry = appTimers.get(appName)
        val start = entry?.second
        val event = entry?.first ?: "null"
        // Example: a start at 1000 ms and now at 1450 ms reports "450".
        val cost = start?.let { System.currentTimeMillis() - start } ?: -1
        trackEvent(
            event,
            UbtScene.RealmOfflineListRequestSuccess,
            appName,
            hashMapOf<String, String>().apply { this.put("timeConsum", "$cost") })
    }

    fun onPkgForceDelete(appName: String, pkgName: String, pkgVersion: String) {
        // The app's list-request timing is removed here, and the deletion is reported under its
        // trace id.
        val event = appTimers.remove(appName)?.first ?: "null"
        trackEvent(
            event, UbtScene.RealmOfflinePkgForceDelete, appName,
            hashMapOf<String, String>()
                .apply {
                    this.put("pkgName", pkgName)
                    this.put("pkgVersion", pkgVersion)
                }
        )
    }

    fun onPkgDownloadStart(appName: String, pkgName: String, pkgVersion: String, deployVersion: String) {
        val event = SystemUtils.randomUuid()
        // The key joins app and package with "_", so each app and package pair has one running
        // timer.
        pkgTimers.put("${appName}_$pkgName", event to System.currentTimeMillis())
        trackEvent(
            event,
            UbtScene.RealmOfflinePkgDownloadStart, appName,
            hashMapOf<String, String>()
                .apply {
                    this.put("pkgName", pkgName)
                    this.put("pkgVersion", pkgVersion)
                    this.put("deployVersion", deployVersion)
                }
        )
    }

    fun onPkgDownloadFailed(
        appName: String,
        pkgName: String,
        pkgVersion: String,
        deployVersion: String,
        isPath: Boolean,
        errorType: Int,
        errorMsg: String?
    ) {
        val event = pkgTimers.remove("${appName}_$pkgName")?.first ?: "null"
        trackEvent(
            event,
            UbtScene.RealmOfflinePkgDownloadFailed,
            appName,
            hashMapOf<String, String>()
                .apply {
                    this.put("pkgName", pkgName)
                    this.put("pkgVersion", pkgVersion)
                    this.put("deployVersion", deployVersion)
                    // A true isPath is reported as "patch"; otherwise the value is "all".
                    this.put("pkgType", if (isPath) "patch" else "all")
                    this.put("errorType", "$errorType")
                    this.put("errorMsg", errorMsg ?: "")
                }
        )
    }

    fun onPkgDownloadSuccess(appName: String, pkgInfo: RemotePkgItem, isPath: Boolean) {
        // A null package name becomes "", so the lookup key is "appName_".
        val pkgName = pkgInfo.pkgInfoName ?: ""
        val entry = pkgTimers.remove("${appName}_$pkgName")
        val start = entry?.second
        val event = entry?.first ?: "null"
        val cost = start?.let { System.currentTimeMillis() - start } ?: -1
        // For a patch, rate is the diff size divided by the full size, for example 300 / 1000 =
        // 0.3. A null or non-positive pkgSize gives 0. A full download gives 1.
        var rate = if (isPath) {
            if ((pkgInfo.pkgSize ?: 0) > 0)
                try {
                    (pkgInfo.diffPkgSize?.toFloat()
                        ?: 0.0f) / (pkgInfo.pkgSize?.toFloat() ?: 0.0f)
                } catch (ignore: Exception) {
                    0.0f
                }
            else
                0.0f
        } else {
            1.0f
        }
        // 0.3 becomes "0.30" through String.format with the default locale, while 0 and 1 are
        // written as "0.0" and "1.0".
        val rateStr = if (rate != 0f && rate != 1f) String.format("%.2f", rate) else "$rate"
        trackEvent(
            event, UbtScene.RealmOfflinePkgDownloadSuccess, appName,
            hashMapOf<String, String>()
                .apply {
                    this.put("pkgName", pkgName)
                    this.put("pkgVersion", pkgInfo.pkgVersion ?: "")
                    this.put("timeConsum", "$cost")
                    this.put("pkgType", if (isPath) "patch" else "all")
                    this.put("deployVersion", pkgInfo.h5PkgVersion ?: "")
                    // This is "true" only when forcedUpdate equals 1; null or any other value
                    // gives "false".
                    this.put("isConstrain", "${pkgInfo.forcedUpdate == 1}")
                    this.put("realDownloadSizeRate", rateStr)
                }
        )
    }

    /**
     * Only an OhoWebView is counted. The mime type must be non-null and non-empty, and must not be
     * "application/octet-stream".
     */
    private fun trackResource(
        webView: WebView?,
        url: String,
        isForMimeType: Boolean,
        mimeType: String?
    ) {
        val webViewCopy = webView as? OhoWebView
        if(webViewCopy==null)
            return

        val containerId = webViewCopy.getContainerId()
        if (mimeType != null && !TextUtils.isEmpty(mimeType) && "application/octet-stream" != mimeType) {
            if ("text/html" == mimeType) {
                // Only HTML is reported, with the container id used as the trace id. It counts as
                // a match when the mime type came from the caller and as a failed match when it
                // was guessed from the URL.
                val scene = if (isForMimeType) UbtScene.RealmOfflinePkgMatchSuccess else UbtScene.RealmOfflinePkgMatchFailed
                HbWebFacade.getUbtRecorder()
                    ?.reportWithTraceId(containerId, scene, url = url)
            }

            var type = when (mimeType) {
                "text/html" -> "html"
                "text/css" -> "css"
                "application/javascript" -> "js"
                else -> "otherRes"
            }

            // Example: a guessed "text/css" adds 1 to both "noHitTotal" and "noHitcss", while a
            // supplied "text/css" adds 1 to "css".
            webViewCopy.withMatchInfo { map ->
                if(!isForMimeType) {
                    type = "noHit$type"
                    val value = map["noHitTotal"]
                    map["noHitTotal"] = if(value == null) 1 else value + 1
                }

                val value = map[type]
                map[type] = if (value == null) 1 else value + 1
            }
        }
    }

    /**
     * The mime type is guessed from the URL, and the load is counted as not matched.
     */
    fun onResourceLoad(webView: WebView?, uri: Uri) {
        val url = uri.toString()
        val mimeType = MimeTypeResolver.getMimeType(url)
        trackResource(webView, url, false, mimeType)
    }

    /**
     * The caller supplies the mime type, and the load is counted as matched.
     */
    fun onResourceLoadWithMime(webView: WebView?, uri: Uri, mimeType: String) {
        val url = uri.toString()
        trackResource(webView, url, true, mimeType)
    }

    fun onPkgRefusePatch(
        appName: String,
        pkgName: String,
        pkgVersion: String,
        h5PkgVersion: String,
        errorType: Int
    ) {
        // The entry is read but not removed, so the download stays timed. The report goes straight
        // to the recorder instead of through trackEvent, so appName is not added.
        val entry = pkgTimers.get("${appName}_$pkgName")
        val event = entry?.first ?: "null"
        HbWebFacade.getUbtRecorder()?.reportWithTraceId(
            event, UbtScene.RealmOfflineRefusePatch,
            hashMapOf<String, String>()
                .apply {
                    this.put("errorType", "$errorType")
                    this.put("pkgName", pkgName)
                    this.put("pkgVersion", pkgVersion)
                    this.put("h5PkgVersion", h5PkgVersion)
                }
        )
    }
}
