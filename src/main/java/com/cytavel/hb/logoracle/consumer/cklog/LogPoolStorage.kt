/*
 * Implements LogStore on a named HLogManager pool that every method looks up on each call. append
 * writes records to the pool. getChunk flushes the pool and wraps all current chunk files in a
 * LogBundleChunk, whose commit deletes those same files. A chunk that is read and later committed
 * therefore removes exactly the files present at read time.
 */
package com.cytavel.hb.logoracle.consumer.cklog

import android.content.Context
import com.cytavel.hiubt.impl.EmptyLogCache
import com.cytavel.hiubt.storage.LogChunk
import com.cytavel.hiubt.storage.LogStore
import com.cytavel.hlog.HLogChunk
import com.cytavel.hlog.HLogManager

/**
 * 自定义日志存储实现，实现 LogStore 接口，数据存放在 HLogManager 日志池中
 */
class LogPoolStorage : LogStore {
    
    companion object {
        /**
         * All instances share this one HLogManager pool, so data persists across consumers.
         */
        private const val LOG_POOL_ID = "hb_ck_log_pool"
    }
    
    /**
     * Each construction calls HLogManager.init again with the given context.
     */
    constructor(context: Context) {
        HLogManager.init(context)
    }
    
    override fun append(data: ByteArray?) {
        val logger = HLogManager.getInstance(LOG_POOL_ID)
        logger.write(data!!, 0, data.size)
    }
    
    override fun count(): Int {
        val logger = HLogManager.getInstance(LOG_POOL_ID)
        // Reports the number of chunk files, not the number of records.
        return logger.getChunks().size
    }
    
    override fun flush() {
        val logger = HLogManager.getInstance(LOG_POOL_ID)
        logger.flush()
    }
    
    override fun getChunk(count: Int): LogChunk? {
       val logger = HLogManager.getInstance(LOG_POOL_ID)
       // Records are readable only once sealed into a chunk file.
       logger.flush()
       val allBundles = logger.getChunks()
       return if (allBundles != null && allBundles.isNotEmpty()) {
           LogBundleChunk(allBundles)
       } else {
           // With no chunks, the shared EmptyLogCache instance is returned instead of null.
           EmptyLogCache.INSTANCE
       }
    }

    override fun removeChunk(ubtLogChunk: LogChunk): Boolean {
       // 调用 chunk 自身的 commit 方法删除 bundle 数据
       return ubtLogChunk.commit()
    }

    /**
     * 内部类：将 HLogChunk 列表转换为 LogChunk
     */
    private class LogBundleChunk(
        private val mLogBundles: List<HLogChunk>
    ) : LogChunk {
        
        /**
         * -1 marks the total as not yet computed; the first countEntries call caches it.
         */
        private var totalCount: Int = -1
        
        /**
         * Concatenates entries bundle by bundle in list order; a bundle with null entries
         * contributes nothing.
         */
        override fun getBytes(): List<ByteArray> {
            val result = mutableListOf<ByteArray>()
            mLogBundles.forEach { bundle ->
                bundle.getEntries()?.let { byteArrays ->
                    result.addAll(byteArrays)
                }
            }
            return result
        }
        
        override fun countEntries(): Int {
            if (totalCount == -1) {
                // For example, bundles holding 4, null and 6 entries give 10.
                totalCount = mLogBundles.sumOf { bundle ->
                    bundle.getEntries()?.size ?: 0
                }
            }
            return totalCount
        }
        
        /**
         * Reports true whatever the individual delete calls return.
         */
        override fun commit(): Boolean {
            // 删除所有 bundle
            mLogBundles.forEach { bundle ->
                bundle.delete()
            }
            return true
        }
    }
}
