/*
 * Queues download tasks keyed by URL, file name and directory in a set, so identical triples
 * collapse into one. enqueue locks the set and returns the preloader, which allows chaining. Each
 * download method drains a snapshot and clears the set, so every entry is handled by a single
 * drain, and later enqueues wait for the next call. Both methods wrap their work in runCatching,
 * which turns exceptions into a failed Result.
 */
package com.cytavel.ads.widget.splash.worker

import com.cytavel.ads.download.DownloadManager
import com.cytavel.ads.util.AdUrlCollector
import com.cytavel.bundlelibrary.c.JobScope
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal class MaterialPreloader {
    private val pendingEntries by lazy { hashSetOf<CacheItem>() }
    private val downloadClient by lazy { JobScope() }

    /**
     * A file counts as cached when a file with fileName exists inside path.
     */
    class CacheItem(private val url: String, private val fileName: String, private val path: String) {
        fun isCached(): Boolean {
            return File(path, fileName).exists()
        }

        suspend fun ensureDownloaded(): Boolean {
            // When the file already exists, no download happens. Otherwise the method returns
            // DownloadManager's result.
            if (isCached()) return true
            return DownloadManager.downloadFile(url, fileName, path)
        }

        /**
         * This combines the three fields with the factor 31, matching equals, so enqueuing the
         * same URL and path twice keeps one entry.
         */
        override fun hashCode(): Int {
            var result = url.hashCode()
            result = 31 * result + fileName.hashCode()
            result = 31 * result + path.hashCode()
            return result
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            // Requires the exact same class, so subclasses never compare equal.
            if (javaClass != other?.javaClass) return false
            val item = other as? CacheItem ?: return false
            if (item.url != url) return false
            if (item.fileName != fileName) return false
            if (item.path != path) return false
            return true
        }
    }

    fun enqueue(url: String?, path: String?): MaterialPreloader {
        // A null or blank URL or path is ignored, and the preloader is still returned for
        // chaining.
        if (url.isNullOrBlank() || path.isNullOrBlank()) return this
        val fileName = AdUrlCollector.getUrlKey(url, true)
        if (fileName.isBlank()) return this
        synchronized(pendingEntries) {
            pendingEntries.add(CacheItem(url, fileName, path))
        }
        return this
    }

    /**
     * The set is copied and cleared under the same lock as enqueue, so no entry is lost between
     * the two steps.
     */
    private fun drainEntries(): Array<CacheItem> = synchronized(pendingEntries) {
        val snapshot = pendingEntries.toTypedArray()
        pendingEntries.clear()
        snapshot
    }

    suspend fun downloadSequentially() = runCatching {
        // Runs in order and ignores each boolean result. The Result reflects only thrown
        // exceptions.
        drainEntries().forEach { it.ensureDownloaded() }
    }

    suspend fun downloadMissing() = runCatching {
        // Returns early without draining when nothing is queued.
        if (pendingEntries.isEmpty()) return@runCatching
        // Files already on disk are dropped before any job is launched.
        val items = drainEntries().filter { !it.isCached() }
        // One async job per item runs on Dispatchers.IO in downloadClient. awaitAll suspends until
        // all finish and rethrows the first failure, which runCatching then captures.
        items.map { item ->
            downloadClient.async(Dispatchers.IO) {
                item.ensureDownloaded()
            }
        }.awaitAll()
    }

}
