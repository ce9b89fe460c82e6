/*
 * Loads Lottie animations ahead of use, from a local JSON file when one exists and from the
 * network otherwise, and keeps the results in a small in-memory cache keyed by the animation URL.
 * load only starts the work. LottieCompositionFactory delivers the result later through its
 * listeners, which store it via putComposition, so getComposition returns null until that callback
 * has run.
 */
package com.cytavel.ads.widget.splash.handler

import android.content.Context
import androidx.collection.LruCache
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import com.cytavel.magiccube.util.LottieLoader
import java.io.File
import java.io.FileInputStream

object LottieCompositionCache {
    /**
     * Holds at most two compositions, and adding a third evicts the least recently used one. For
     * example, if A and then B are loaded, getComposition(A) is called, and C is loaded, B is the
     * one dropped.
     */
    private val compositionCache = LruCache<String, LottieComposition>(2)

    /**
     * 从本地文件或网络加载 Lottie 资源
     */
    fun load(context: Context?, lottieUrl: String, localPath: String?) {
        // Any Throwable raised while starting a load is caught here, so load never throws to its
        // caller; failures after the task has started go to the failure listeners instead.
        try {
            if (context == null) return
            // 无本地路径或文件不存在时，从网络加载
            if (localPath.isNullOrBlank()) {
                loadFromNetwork(context, lottieUrl)
            } else {
                // A path naming a file that does not exist falls back to the network, just like a
                // blank path.
                val file = File(localPath)
                if (file.exists()) {
                    loadFromFile(context, file, lottieUrl)
                } else {
                    loadFromNetwork(context, lottieUrl)
                }
            }
        } catch (tr: Throwable) {
        }
    }

    /**
     * 从本地文件加载 Lottie 资源
     */
    private fun loadFromFile(context: Context, file: File, lottieUrl: String) {
        // The URL-derived key is passed even though the data comes from a file, so a file-loaded
        // composition is stored under the same key that getComposition looks up by URL.
        LottieCompositionFactory.fromJsonInputStream(FileInputStream(file), LottieLoader.buildCacheKey(lottieUrl)) // 流加载时也用自定义缓存key
            .addListener { composition ->
                cacheFileComposition(lottieUrl, composition)
            }
            .addFailureListener { error ->
                onFileError(error)
            }
    }

    private fun cacheFileComposition(lottieUrl: String, composition: LottieComposition) {
        putComposition(lottieUrl, composition)
    }

    /**
     * 从网络加载 Lottie 资源
     */
    private fun loadFromNetwork(context: Context, lottieUrl: String) {
        LottieCompositionFactory.fromUrl(context, lottieUrl, cacheKey(lottieUrl))
            .addListener { composition ->
                cacheNetworkComposition(lottieUrl, composition)
            }
            .addFailureListener { error ->
                // 网络加载失败处理
                onNetworkError(error)
            }
    }

    /**
     * 缓存网络加载的 Lottie 资源
     */
    private fun cacheNetworkComposition(lottieUrl: String, composition: LottieComposition) {
        putComposition(lottieUrl, composition)
    }

    private fun putComposition(lottieUrl: String, composition: LottieComposition) {
        val cacheKey = cacheKey(lottieUrl)
        compositionCache.put(cacheKey, composition)
    }

    /**
     * 从缓存获取 Lottie 资源
     */
    fun getComposition(lottieUrl: String): LottieComposition? {
        val cacheKey = cacheKey(lottieUrl)
        return compositionCache.get(cacheKey)
    }
    /**
     * URL 转缓存 Key
     */
    private fun cacheKey(lottieUrl: String): String {

        return LottieLoader.buildCacheKey(lottieUrl)
    }

    /**
     * 清空缓存
     */
    fun clearCache() {
        compositionCache.evictAll()
    }

    private fun onNetworkError(error: Throwable) {
    }


    private fun onFileError(error: Throwable) {
    }
}
