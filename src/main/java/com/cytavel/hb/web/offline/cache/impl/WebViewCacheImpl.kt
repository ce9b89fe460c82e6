/*
 * Answers WebView resource requests for one business package. It tries the shared memory cache
 * first, then a file under workerPath, and returns null when neither source has the resource. File
 * hits are written back to the cache so that repeat requests are served from memory.
 */
package com.cytavel.hb.web.offline.cache.impl

import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import com.cytavel.hb.web.HbWebContainerStrategy
import com.cytavel.hb.web.HbWebFacade
import com.cytavel.hb.web.MimeTypeResolver
import com.cytavel.hb.web.ResourceInterceptor
import com.cytavel.hb.web.log.FileLogger
import com.cytavel.hb.web.offline.cache.OfflineCache
import com.cytavel.hb.web.util.HbUrlParser
import com.cytavel.hb.web.util.SystemUtils
import java.io.ByteArrayInputStream
import java.io.File

class WebViewCacheImpl(
    private val biz: String, private val env: String, private val workerPath: String,
    private val cache: OfflineCache?
) : ResourceInterceptor {

    val TAG = "WebViewCacheImpl"

    /**
     * The cache is preloaded only when the package is registered or strategy flag 64 is enabled.
     * When the cache is null, nothing is preloaded.
     */
    init {
        //是否在离线包列中
        if (HbWebFacade.isPackageRegistered(biz) || HbWebContainerStrategy.isStrategyEnabled(64)) {
            cache?.preload(biz, workerPath)
        }
    }

    override fun interceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        val url = request?.url?.toString() ?: return null
        // Both lookup and store use this resolved key. A URL that resolveUrl cannot map is not
        // intercepted at all.
        val murl = HbUrlParser.resolveUrl(biz, url) ?: return null
        val mimeType = MimeTypeResolver.getMimeType(url)
        cache?.get(murl)?.let {
            FileLogger.debug(TAG, "load: 从内存缓存读取成功 $url")
            // Every response is labelled UTF-8, whatever its MIME type.
            return WebResourceResponse(mimeType, com.cytavel.hb.web.offline.cache.impl.Charsets.CHARSET_NAME, ByteArrayInputStream(it))
        }
        HbUrlParser.parseFilePath(biz, url)?.let {
            // The parsed pair supplies an environment and a path relative to workerPath. When the
            // environment differs from env, the method returns null without touching the disk.
            if (env != it.first) return null
            val file = File(workerPath, it.second)
            if (file.exists()) {
                val data = SystemUtils.readFileBytes(file)
                FileLogger.debug(TAG, "load: 从本地文件读取成功 $url")
                cache?.put(murl, data)
                return WebResourceResponse(mimeType, com.cytavel.hb.web.offline.cache.impl.Charsets.CHARSET_NAME, ByteArrayInputStream(data))
            }
        }
        return null
    }
}
