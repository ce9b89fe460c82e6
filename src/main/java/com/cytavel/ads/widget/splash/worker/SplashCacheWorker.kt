/*
 * Keeps the splash ad media files in one directory in step with a given ad source list.
 * cacheSources moves the work to the IO dispatcher when called on the main thread, and locks a
 * mutex keyed by the directory path so that work on the same directory runs one call at a time.
 * cacheCreatives gathers the URLs, with valid trigger icons placed before creatives. It refreshes
 * the timestamps of files already on disk, downloads the missing ones and then calls trimCache.
 * trimCache deletes old files that are not in the current URL set, then deletes the oldest such
 * files while the directory is still over the count limit.
 */
package com.cytavel.ads.widget.splash.worker

import android.os.Looper
import android.util.LruCache
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.download.DownloadManager
import com.cytavel.ads.ext.AdDebugger
import com.cytavel.ads.ext.AdLog
import com.cytavel.ads.util.AdUrlCollector
import com.cytavel.ads.util.SplashConfigs
import com.cytavel.ads.trigger.SplashTriggerUtils
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext

/**
 * description:开屏广告媒体素材缓存管理
 *
 */
class SplashCacheWorker(private val directory: File) {

    companion object {
        /**
         * Holds mutexes for at most three paths; a path that is evicted gets a fresh Mutex on its
         * next call.
         */
        private val mutexCache by lazy { LruCache<String, Mutex>(3) }
    }

    /**
     * Read from the config on every access, so a config change applies at the next trim.
     */
    private val cacheValidDay get() = SplashConfigs.getConfigOrDefaults().cacheValidDay
    private val cacheMaxCount get() = SplashConfigs.getConfigOrDefaults().cacheMaxCount

    /**
     * The get and put must happen together so that two callers with the same key receive the same
     * Mutex; the put also marks the entry as recently used.
     */
    private fun getMutex(key: String): Mutex {
        synchronized(mutexCache) {
            val mutex = mutexCache[key] ?: Mutex()
            mutexCache.put(key, mutex)
            return mutex
        }
    }

    private fun logDownload(msg: String) {
        AdLog.log("downloader >> $msg", "HBAndroidMobileAds_Splash")
    }

    /**
     * Sorts in ascending order, so the oldest file comes first.
     */
    private class LastModifiedComparator : Comparator<File> {
        override fun compare(o1: File, o2: File): Int {
            return compareValues(o1.lastModified(), o2.lastModified())
        }
    }

    /**
     * 清理过期及无效的文件缓存
     */
    private fun trimCache(urls: Set<String>) {
        // These names match the file names that fetchFile writes, so files for current URLs can be
        // recognised.
        val remoteKeys = urls.map { AdUrlCollector.getUrlKey(it, true) }
        val localFiles = directory.listFiles()?.sortedWith(LastModifiedComparator())?.toMutableList() ?: return
        val now = System.currentTimeMillis()
        val iterator = localFiles.iterator()
        while (iterator.hasNext()) {
            val file = iterator.next()
            val duration = now - file.lastModified()
            val fileName = file.name
            // Since the list runs oldest first, the first file younger than the limit means every
            // later file is too. For example, with ages 10, 8 and 2 and a limit of 5, the loop
            // breaks at the third file. Expired files for current URLs are kept.
            if (duration > cacheValidDay) {
                if (!remoteKeys.contains(fileName)) {
                    file.delete()
                    iterator.remove()
                }
            }else{
                break
            }
        }
        // Files for current URLs are never removed here, so the count can stay above
        // cacheMaxCount.
        if (localFiles.size > cacheMaxCount) {
            val sizeIterator = localFiles.iterator()
            while (sizeIterator.hasNext()) {
                val file = sizeIterator.next()
                val fileName = file.name
                if (!remoteKeys.contains(fileName)){
                    sizeIterator.remove()
                    file.delete()
                }
                if (localFiles.size <= cacheMaxCount){
                    break
                }
            }
        }
    }

    suspend fun cacheSources(adSources: HBAdSourcesBean, isTest: Boolean) {
        // Off the main thread, the work runs in the caller's own context, and the return below
        // skips the second copy.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            withContext(Dispatchers.IO) {
                try {
                    val debugger = AdDebugger()
                    val mutex = getMutex(directory.path)
                    mutex.lock()
                    try {
                        cacheCreatives(adSources, isTest)
                    } finally {
                        mutex.unlock()
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
            return
        }
        try {
            val debugger = AdDebugger()
            val mutex = getMutex(directory.path)
            mutex.lock()
            try {
                cacheCreatives(adSources, isTest)
            } finally {
                mutex.unlock()
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    private suspend fun cacheCreatives(adSources: HBAdSourcesBean, isTest: Boolean) {

        val creativeUrls = AdUrlCollector.collectUrls(adSources.creative)
        val iconUrls = mutableSetOf<String>()
        adSources.creative?.forEach {
            val triggerInfo = SplashTriggerUtils.buildTriggerInfo(it, isTest)
            val iconUrl = triggerInfo?.triggerIcon
            // A trigger icon is kept only when the trigger info exists, the icon is not blank and
            // the trigger passes the validity check.
            if (triggerInfo != null && !iconUrl.isNullOrBlank()) {
                //针对时效性素材，校验有效性
                if (SplashTriggerUtils.isTriggerInfoValid(triggerInfo)) {
                    iconUrls.add(iconUrl)
                }
            }
        }
        val urls = LinkedHashSet<String>()//LinkedHashSet 保证顺序
        //优先预加载icon图片
        if (iconUrls.isNotEmpty())
            urls.addAll(iconUrls)
        if (!creativeUrls.isNullOrEmpty())
            urls.addAll(creativeUrls)
        // With no URLs the method returns early, and trimCache is not run.
        if (urls.isEmpty()) {
            return
        }
        val validList = HashSet<String>()
        val diskList = directory.list()
        // For an empty or unreadable directory listing, every URL is downloaded.
        if (diskList.isNullOrEmpty()){
            validList.addAll(urls)
        } else {
            urls.forEach {
                val url = it
                val fileName = AdUrlCollector.getUrlKey(url, true)
                if (diskList.contains(fileName)) {
                    // Refreshing the timestamp makes trimCache treat this file as recent.
                    File(directory, fileName).setLastModified(System.currentTimeMillis())
                } else {
                    validList.add(url)
                }
            }
        }

        // validList is a HashSet, so downloads run one after another in its iteration order.
        validList.forEach {
            fetchFile(it)
        }
        // Trimming runs after the downloads and receives the full URL set, so files for every
        // current URL are protected.
        trimCache(urls)
    }


    /**
     * Any exception becomes false; cacheCreatives ignores the result.
     */
    private suspend fun fetchFile(url: String) = runCatching {
        DownloadManager.downloadFile(url, AdUrlCollector.getUrlKey(url, true), directory.path)
    }.getOrElse { false }


}
