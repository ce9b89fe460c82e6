/*
 * Tracks page-load timings under random UUID ids. startRecord stamps the start and returns the id,
 * recordLoadSuccess stamps the end for that id, and removeRecord drops it. Concurrent maps let
 * these calls come from different threads.
 */
package com.cytavel.hb.web.performance

import android.util.Log
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class PerformanceTracker {

    @JvmField
    val tag = "OhoWebPerformance"

    // id 到 url 映射
    private val urls = ConcurrentHashMap<String, String>()
    // id 到 每次请求时间映射
    private val records = ConcurrentHashMap<String, PerformanceModel>()

    /**
     * 获取当前记录的指标
     */
    fun snapshot(): HashMap<String, PerformanceModel> {
        // The copy is shallow: the same PerformanceModel objects are shared, so a later
        // recordLoadSuccess changes entries already in a snapshot.
        return HashMap(records)
    }

    fun clear() {
        urls.clear()
        records.clear()
    }

    /**
     * 开始记录
     */
    fun startRecord(url: String): String {
        val id = UUID.randomUUID().toString()
        urls[id] = url
        records[id] = PerformanceModel(url = url, startTime = System.currentTimeMillis())
        return id
    }

    /**
     * 记录加载完成并打印耗时
     */
    fun recordLoadSuccess(id: String?, message: String?) {
        if (id == null) return
        val performanceModel = records[id]
        // An unknown id leaves nothing to update and logs a null duration.
        performanceModel?.endTime = System.currentTimeMillis()
        performanceModel?.message = message
        Log.d(tag, "recordLoadSuccess: $id ===> ${performanceModel?.getDuration()}")
    }

    /**
     * 移除某个记录
     */
    fun removeRecord(id: String?) {
        if (id == null) return
        records.remove(id)
    }

}
