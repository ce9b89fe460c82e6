/*
 * Fetches an APM script once per process, checks it against an expected MD5, caches its text in
 * memory and injects it into WebViews. bindWebView registers the bridge the script reports to, and
 * injectApm starts loading and evaluates whatever script is already cached. The download finishes
 * asynchronously, so injections made before it completes run no script. A download that throws
 * re-arms the loader for a later attempt.
 */
package com.cytavel.hb.web.apm

import android.content.Context
import android.webkit.WebView
import com.cytavel.hb.web.HbWebFacade
import com.cytavel.hb.web.WebRuntime
import com.cytavel.hb.web.log.FileLogger
import com.cytavel.hb.web.util.HttpDownloader
import com.cytavel.hb.web.util.SystemUtils
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

internal object ApmLoader {

    /**
     * Flipped to false by the first loadApm; only an exception during download sets it back to
     * true.
     */
    private val firstLoad = AtomicBoolean(true)

    /**
     * Volatile because it is written by the download task and read by whichever thread calls
     * injectApm.
     */
    @Volatile
    private var apmScript: String? = null

    private const val downloadTag = "downLoadApmJs"

    private const val apmFileName = "realm_apm.js"

    private const val bridgeName = "realmApmBridge"

    fun loadApm(context: Context) {
        if (firstLoad.compareAndSet(true, false)) {
            // The config pair holds the download URL first and the expected MD5 second; either
            // being null stops loading.
            val resource = HbWebFacade.getWebConfig()?.getRealmApmControl() ?: return
            val downloadUrl = resource.first ?: return
            val existingMd5 = resource.second ?: return
            WebRuntime.execute { downloadApm(context, existingMd5, downloadUrl) }
        }
    }

    private fun downloadApm(context: Context, existingMd5: String, downloadUrl: String) {
        val workDir = File(WebRuntime.getDirectory(context), "apm")
        try {
            if (workDir.exists()) {
                if (workDir.isFile) {
                    workDir.deleteOnExit()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            if (!workDir.exists()) {
                workDir.mkdirs()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val apmFile = File(workDir, apmFileName)
        // A file already on disk with the right MD5 is loaded straight into apmScript, skipping
        // the download.
        if (!verifyApmFile(apmFile, existingMd5)) {
            try {
                FileLogger.debug("realmApm", "下载新的apmJs")
                HttpDownloader.downloadToFile(downloadTag, downloadUrl, apmFile.absolutePath)
                if (verifyApmFile(apmFile, existingMd5)) {
                    FileLogger.debug("realmApm", "apmJS下载成功")
                }
            } catch (e: Exception) {
                try {
                    apmFile.deleteOnExit()
                } catch (e1: Exception) {
                    e1.printStackTrace()
                }
                // Re-arms firstLoad so the next injectApm tries the download again; an MD5
                // mismatch without an exception does not.
                firstLoad.set(true)
            }
        }
    }

    /**
     * Returns true only when the file exists and its MD5 equals the expected value, and as a side
     * effect caches its full text in apmScript.
     */
    private fun verifyApmFile(apmFile: File, existingMd5: String): Boolean {
        if (!apmFile.exists()) {
            return false
        }
        if (existingMd5 != SystemUtils.computeMd5(apmFile)) {
            FileLogger.debug("realmApm", "md5验证不匹配")
            apmFile.deleteOnExit()
            return false
        }
        apmScript = apmFile.bufferedReader().use { it.readText() }
        return true
    }

    fun bindWebView(webView: WebView) {
        FileLogger.debug("realmApm", "bindWebView")
        // Pages see the bridge as window.realmApmBridge; a fresh, stateless ApmJsBridge is made
        // per WebView.
        webView.addJavascriptInterface(ApmJsBridge(), bridgeName)
    }

    /**
     * evaluateJavascript must be called on the UI thread; apmScript stays null until a verified
     * file has been read.
     */
    fun injectApm(webView: WebView) {
        val context = webView.context.applicationContext
        loadApm(context)
        apmScript?.let {
            webView.evaluateJavascript(it, null)
        }
    }

}
