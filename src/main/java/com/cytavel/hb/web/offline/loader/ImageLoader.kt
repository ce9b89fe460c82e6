/*
 * Serves GET image requests from HttpDownloader's file cache instead of letting the WebView fetch
 * them, returning the bytes as a stream with a MIME type guessed from the URL.
 */
package com.cytavel.hb.web.offline.loader

import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import com.cytavel.hb.web.MimeTypeResolver
import com.cytavel.hb.web.offline.OfflineConfig
import com.cytavel.hb.web.util.HttpDownloader
import java.io.ByteArrayInputStream

/**
 * 图片加载器
 *
 */
internal object ImageLoader {
    private const val IMAGE_PATTERN = ".*?(gif|jpeg|png|jpg|bmp|svga|pag|webp|svg|ico)"
    private val imageRegex = Regex(IMAGE_PATTERN)

    /**
     * 加载图片
     */
    fun loadImage(config: OfflineConfig?, view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        config ?: return null
        val requestUrl = request?.url?.toString() ?: return null
        try {
            if (!request.method.equals("GET", ignoreCase = true)) return null
            if (!imageRegex.matches(requestUrl)) return null
            // Continues only when a filter exists and allows all, and the next line still requires
            // the request host to match it.
            if (config.urlFilter?.allowAll() != true) return null
            config.urlFilter?.takeIf { !it.matchesUrl(request.url.host) }?.let { return null }

            // 缓存有效期 3 天（秒）
            val fileEntity = HttpDownloader.fetchFileEntity(requestUrl, 259200L) ?: return null
            val mimeType = MimeTypeResolver.getMimeType(requestUrl)
            return WebResourceResponse(mimeType, "UTF-8", ByteArrayInputStream(fileEntity.data))
        } catch (e: Exception) {
            // 吞异常，交由浏览器默认加载
        }
        return null
    }
}
