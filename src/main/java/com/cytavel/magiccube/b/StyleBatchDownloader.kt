/*
 * Checks each URL against a style cache and downloads only the missing ones through the fetcher,
 * counting every cached or finished URL in one shared counter. When that counter reaches urls.size
 * the listener gets one call: onAllSuccess if no download failed, otherwise onFinished with both
 * lists. cancelAll asks the fetcher to cancel every non-null URL.
 */
package com.cytavel.magiccube.b

import com.cytavel.magiccube.AppContextHolder
import java.util.Collections
import java.util.concurrent.atomic.AtomicInteger

/**
 * Description : 分组请求本地缺失的样式文件
 */
class StyleBatchDownloader constructor(val urls: Array<String?>, val fetcher: StyleFetcher?) {
    /**
     * Synchronized lists, since download callbacks append to them and the final callback copies
     * them; cached URLs are counted but never added here.
     */
    private val successUrls = Collections.synchronizedList(ArrayList<String?>())
    private val failUrls = Collections.synchronizedList(ArrayList<String?>())

    interface BatchListener {
        fun onFinished(successUrls: Array<String?>, failUrls: Array<String?>)

        // 没有失败的请求时回调
        fun onAllSuccess(successUrls: Array<String?>)
    }

    fun fetchAll(listener: BatchListener) {
        val count = AtomicInteger(0)
        for (url in urls) {
            val style = AppContextHolder.getCachedStyle(url)
            if (style != null) {
                // Example: with three URLs of which one is cached, this adds 1, and the last of
                // the two download callbacks raises the count to 3 and calls the listener.
                if (count.addAndGet(1) == urls.size) {
                    if (failUrls.size > 0) {
                        listener.onFinished(successUrls.toTypedArray<String?>(), failUrls.toTypedArray<String?>())
                    } else {
                        listener.onAllSuccess(successUrls.toTypedArray<String?>())
                    }
                }
                continue
            }

            if (fetcher == null) {
                continue
            }

            fetcher.downloadAsync(url ?: continue, object : StyleFetcher.DownloadListener {
                override fun onSuccess(url: String, styleStr: String) {
                    successUrls.add(url)
                    if (count.addAndGet(1) == urls.size) {
                        if (failUrls.size > 0) {
                            listener.onFinished(successUrls.toTypedArray<String?>(), failUrls.toTypedArray<String?>())
                        } else {
                            listener.onAllSuccess(successUrls.toTypedArray<String?>())
                        }
                    }
                }

                override fun onFailure(url: String, code: Int) {
                    failUrls.add(url)
                    // Reaching the total from a failure always reports through onFinished, since
                    // failUrls is non-empty at this point.
                    if (count.addAndGet(1) == urls.size) {
                        listener.onFinished(successUrls.toTypedArray<String?>(), failUrls.toTypedArray<String?>())
                    }
                }
            })
        }
    }

    fun cancelAll() {
        for (url in urls) {
            if (fetcher == null) {
                continue
            }
            fetcher.cancel(url ?: continue)
        }
    }
}
