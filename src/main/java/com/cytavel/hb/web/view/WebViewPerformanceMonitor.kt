/*
 * Reads page timing from a WebView one second after startMonitor and reports it under a trace id.
 * The pending Runnable is kept in the view's ohoWebViewMonitorTag so that removeMonitor can cancel
 * it. reportTiming unwraps the script's string result, turns performance.timing plus offlineMode
 * and the package name into a map for the UBT recorder, and, when offline mode is enabled,
 * logTimings derives network durations.
 */
package com.cytavel.hb.web.view

import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.webkit.WebView
import com.cytavel.hb.web.R
import com.cytavel.hb.web.HbWebFacade
import com.cytavel.hb.web.PkgNameResolver
import com.cytavel.hb.web.ubt.UbtScene
import com.cytavel.hb.web.util.HttpDownloader
import java.io.File
import java.util.HashMap
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject

/**
 * WebView性能监控注入
 */
internal object WebViewPerformanceMonitor {

    private const val cacheName = ""
    const val TAG = "WebViewPerformance"
    /**
     * Never reset, so at most one download is ever started.
     */
    private val downloadRequested = AtomicBoolean(false)
    private val scriptUrl = ""

    fun removeMonitor(webView: WebView) {
        try {
            val ro = webView.getTag(R.id.ohoWebViewMonitorTag)
            webView.removeCallbacks(ro as? Runnable)
            webView.setTag(R.id.ohoWebViewMonitorTag, null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A second call replaces the tag, so removeMonitor can then cancel only the latest Runnable.
     */
    fun startMonitor(webView: WebView, traceId: String) {
        try {
            val ro = Runnable { injectTimingScript(webView, traceId) }
            webView.setTag(R.id.ohoWebViewMonitorTag, ro)
            webView.postDelayed(ro, 1000)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun readCachedScript(context: Context): String? {
        val cachedScript = File(context.cacheDir, cacheName)
        return if (cachedScript.exists()) {
            cachedScript.inputStream().bufferedReader().use { it.readText() }
        } else {
            // 尝试异步下载，下载一回，不管成功失败都不再重试
            if (downloadRequested.compareAndSet(false, true)) {
                HttpDownloader.downloadFileAsync(scriptUrl, cachedScript.absolutePath, {}, {})
            }

            null
        }
    }

    private fun injectTimingScript(webView: WebView, traceId: String) {
        // JSON.stringify drops offlineMode when it is undefined, which is why reportTiming falls
        // back to the string null.
        val script = "(function(){" +
                "return JSON.stringify({" +
                "performance:window.performance," +
                "offlineMode:window.offlineMode" +
                "});" +
                "})();"
        webView.evaluateJavascript(script) {
            if (it != null) {
                reportTiming(traceId, webView.url ?: "", it)
            }
        }
        // The tag is cleared right after the script is issued, before its callback runs.
        webView.setTag(R.id.ohoWebViewMonitorTag, null)
    }

    private fun reportTiming(traceId: String, url: String, result: String) {
        try {
            // The returned string arrives JSON-encoded, for example "{\"a\":1}" with outer quotes.
            // Dropping the first and last characters and every backslash gives {"a":1}. A null
            // result fails to parse and is caught below.
            val s = result.substring(1, result.length - 1).replace("\\", "")
            val jsonObject = JSONObject(s)
            val perFormance = jsonObject.getJSONObject("performance")
            val offlineMode = jsonObject.optString("offlineMode", "null")
            val timing = perFormance.getJSONObject("timing")
            val firstScreenTime = HashMap<String, String>()
            for (key in timing.keys()) {
                firstScreenTime[key] = timing.get(key).toString()
            }
            firstScreenTime["offlineMode"] = offlineMode

            val pkgName = PkgNameResolver.resolve(url)
            if (!TextUtils.isEmpty(pkgName)) {
                // isEmpty is true for null, so the !! is reached only with a value.
                firstScreenTime["pkgName"] = pkgName!!
            }

            HbWebFacade.getUbtRecorder()?.reportWithTraceId(
                traceId,
                UbtScene.RealmContainerPerformanceTiming,
                firstScreenTime,
                url
            )
            if (HbWebFacade.isOfflineEnabled()) {
                logTimings(firstScreenTime)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun logTimings(firstScreenTime: Map<String, String>) {
        // Missing keys count as 0. A non-numeric value throws and is caught by reportTiming.
        val connectEnd = firstScreenTime["connectEnd"]?.toLong() ?: 0L
        val connectStart = firstScreenTime["connectStart"]?.toLong() ?: 0L
        val secureConnectionStart = firstScreenTime["secureConnectionStart"]?.toLong() ?: 0L
        val domainLookupEnd = firstScreenTime["domainLookupEnd"]?.toLong() ?: 0L
        val domainLookupStart = firstScreenTime["domainLookupStart"]?.toLong() ?: 0L

        // For example, domainLookupStart 100, domainLookupEnd 120, connectStart 120,
        // secureConnectionStart 130 and connectEnd 150 give DNS 20, connect 30, TLS 20 and total
        // 50. A secureConnectionStart of 0 gives a TLS time of 0.
        val calConnectEnd = connectEnd - domainLookupStart
        val calSecureConnectionStart = if (0L != secureConnectionStart) {
            connectEnd - secureConnectionStart
        } else {
            0L
        }
        val calConnectStart = connectEnd - connectStart
        val calDomainLookupStart = domainLookupEnd - domainLookupStart

        Log.d(TAG, "" + calDomainLookupStart)
        Log.d(TAG, "" + calConnectStart)
        Log.d(TAG, "" + calSecureConnectionStart)
        Log.d(TAG, "" + calConnectEnd)
    }
}
