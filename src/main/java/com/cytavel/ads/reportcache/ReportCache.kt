/*
 * Batches creative callback reports and sends them through the report call of FetcherProvider.
 * addReport merges tasks saved on disk, appends the new task, and sends a copy once five are
 * pending or flush is set. After sending, it clears the list. Sending runs in a coroutine on a
 * JobScope; after a failed response or an exception, each task with fewer than three retries gets
 * its count raised and is put back into pendingTasks. flushPending writes pendingTasks to
 * CacheStorage, which has an effect only after addReport has opened the storage.
 */
package com.cytavel.ads.reportcache

import com.cytavel.ads.base.http.request.info.CreativeCallBackInfos
import com.cytavel.ads.base.http.request.info.ImpCallBackInfos
import com.cytavel.ads.base.http.request.info.ReportTask
import com.cytavel.ads.base.viewmodel.handleResponse
import com.cytavel.ads.dataservice.datafetcher.api.FetcherProvider
import com.cytavel.ads.dataservice.datafetcher.request.ReportRequest
import com.cytavel.ads.ext.AdLog
import com.cytavel.ads.util.AdsManager
import com.cytavel.ads.util.CacheStorage
import com.cytavel.ads.util.JsonUtils
import com.cytavel.bundlelibrary.c.JobScope
import kotlinx.coroutines.launch

object ReportCache {
    private const val cacheKey = "hello_ad_cache"
    private const val cacheFileName = "easyBikeAdCache"
    private var cacheStorage: CacheStorage? = null
    private val pendingTasks: ArrayList<ReportTask> = arrayListOf()
    private val lazyStore by lazy { JobScope() }

    fun addReport(impId: String?, creativeInfos: CreativeCallBackInfos, flush: Boolean) {
        val cache = readCache()
        // On the first call this loads the saved tasks; later calls get null from readCache, so
        // saved tasks are merged only once.
        if (cache?.isNotEmpty() == true) pendingTasks.addAll(cache)

        pendingTasks.add(ReportTask(impId, 0, creativeInfos))

        // 强制上报或积累满5条时批量上报
        if (flush || pendingTasks.size >= 5) {
            // The copy is needed because the list is cleared next while the coroutine still reads
            // the tasks; for example, flush with two pending sends both.
            val copy = arrayListOf<ReportTask>().also { it.addAll(pendingTasks) }
            pendingTasks.clear()
            sendReports(copy)
        }
    }

    fun flushPending() {
        writeCache(pendingTasks)
    }

    private fun sendReports(tasks: List<ReportTask>) {
        val reportImpInfos = arrayListOf<ImpCallBackInfos>()
        tasks.forEach {
            reportImpInfos.add(ImpCallBackInfos().apply {
                impId = it.impId
                // Each request entry carries one impId with at most one CreativeCallBackInfos,
                // none when callBackInfos is null.
                creativeCallBackInfos = arrayListOf<CreativeCallBackInfos>().apply { it.callBackInfos?.let(::add) }
            })
        }
        lazyStore.launch {
            try {
                val response = FetcherProvider.provider.report(ReportRequest(reportImpInfos))
                handleResponse(response, {
                    AdLog.d("上报成功")
                }, { code, msg ->
                    AdLog.d("code---:$code,message----:$msg")
                    // 失败的任务最多重试3次
                    tasks.forEach { task ->
                        if (task.retryCount < 3) {
                            task.retryCount += 1
                            pendingTasks.add(task)
                        }
                    }
                })
            } catch (e: Throwable) {
                e.printStackTrace()
                AdLog.d(e.message ?: "点击上报失败")
                tasks.forEach { task ->
                    if (task.retryCount < 3) {
                        task.retryCount += 1
                        pendingTasks.add(task)
                    }
                }
            }
        }
    }

    // 仅在首次打开缓存时读取之前保存的任务
    private fun readCache(): List<ReportTask>? {
        return if (cacheStorage == null) {
            cacheStorage = CacheStorage.open(AdsManager.getApplication(), cacheFileName)
            JsonUtils.parseList<ReportTask>(cacheStorage?.get(cacheKey), ReportTask::class.java)
        } else {
            null
        }
    }

    private fun writeCache(tasks: List<ReportTask>) {
        cacheStorage?.apply {
            put(cacheKey, JsonUtils.toJson(tasks))
        }
    }
}
