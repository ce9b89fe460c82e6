/*
 * Keeps one process-wide application context and resolves card templates by URL. fetchStyle adapts
 * a CacheListener to a Callback and hands it to the single shared ResourceManager. The manager
 * asks the callback for its CubeResource and serves a cached StyleModel when StyleCache holds a
 * valid one; otherwise it downloads, parses and caches the template. A callback may therefore be
 * answered synchronously on a cache hit, or later from the download listener. StyleCache is the
 * shared state behind getCachedStyle, putStyle and cacheStyle.
 */
package com.cytavel.magiccube

import android.content.Context
import com.cytavel.magiccube.b.StyleFetcher
import com.cytavel.magiccube.model.StyleModel
import com.cytavel.magiccube.v2.StyleCache

/**
 * The application context of the card runtime, and the template store: templates are looked up in
 * StyleCache by URL and otherwise downloaded by StyleFetcher, parsed and cached.
 */
object AppContextHolder {
    /**
     * Null until setContext runs, and setContext(null) clears it again.
     */
    private var appContext: Context? = null

    fun getContext(): Context? = appContext

    fun setContext(context: Context?) {
        appContext = context
    }

    /**
     * A null url skips StyleCache and gives null.
     */
    fun getCachedStyle(url: String?): StyleModel? = url?.let { StyleCache.getModel(it) }

    fun putStyle(url: String, style: StyleModel) = StyleCache.cacheModel(url, style)

    /**
     * Same store as putStyle; the tag is used as the cache key.
     */
    fun cacheStyle(tag: String, style: StyleModel) = putStyle(tag, style)

    interface CacheListener {
        fun getCache(): CubeResource
        fun onCacheSuccess(url: String, style: StyleModel)
        fun onCacheError(url: String, errorCode: Int, errorMessage: String)
    }

    interface Callback {
        fun getResource(): CubeResource
        fun onSuccess(url: String, style: StyleModel)
        fun onError(url: String, errorCode: Int, message: String)
    }

    val resourceManager = ResourceManager(StyleFetcher())

    fun fetchStyle(listener: CacheListener) {
        resourceManager.fetch(object : Callback {
            override fun getResource(): CubeResource = listener.getCache()
            override fun onSuccess(url: String, style: StyleModel) = listener.onCacheSuccess(url, style)
            override fun onError(url: String, errorCode: Int, message: String) =
                listener.onCacheError(url, errorCode, message)
        })
    }

    class ResourceManager(private val fetcher: StyleFetcher) {
        fun fetch(callback: Callback) {
            val resource = callback.getResource()
            val url = resource.url
            // A cached model counts only when its layout tree parsed. A cache hit returns before
            // any download and leaves the resource's payload and size untouched.
            getCachedStyle(url)?.takeIf { it.isValidViewModel }?.let {
                callback.onSuccess(url, it)
                return
            }
            fetcher.downloadAsync(url, object : StyleFetcher.DownloadListener {
                override fun onSuccess(url: String, content: String) {
                    resource.payload = content
                    // The size is the content's character count, not its byte count.
                    resource.size = content.length.toLong()
                    val style = StyleModel().apply {
                        styleString = content
                        styleUrl = url
                    }
                    // Any parse exception leaves layoutModel null, which makes the model invalid
                    // and takes the error branch below with ErrorCodes.invalidData(), 2002.
                    style.layoutModel = try {
                        style.parseViewModel()
                    } catch (e: Exception) {
                        null
                    }
                    if (style.isValidViewModel) {
                        putStyle(url, style)
                        callback.onSuccess(url, style)
                    } else {
                        callback.onError(url, com.cytavel.magiccube.parser.core.ErrorCodes.invalidData(), "invalid template")
                    }
                }

                override fun onFailure(url: String, code: Int) {
                    callback.onError(url, code, "download failed")
                }
            })
        }
    }
}
