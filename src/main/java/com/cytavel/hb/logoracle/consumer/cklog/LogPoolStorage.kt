package com.cytavel.hb.logoracle.consumer.cklog

import android.content.Context
import com.cytavel.hiubt.impl.EmptyLogCache
import com.cytavel.hiubt.storage.LogChunk
import com.cytavel.hiubt.storage.LogStore
import com.cytavel.hlog.HLogger
import com.cytavel.hlog.LogBundle

/**
 * 自定义日志存储实现，实现 LogStore 接口，数据存放在 HLogger 日志池中
 */
class LogPoolStorage : LogStore {
    
    companion object {
        /**
         * All instances share this one HLogger pool, so data persists across consumers.
         */
        private const val LOG_POOL_ID = "hb_ck_log_pool"
    }
    
    constructor(context: Context) {
    }
    
    override fun write(data: ByteArray?) {
        val logger = HLogger.getLogger(LOG_POOL_ID)
        // A null array throws here; the caller in CkEventConsumer catches it.
        logger.write(data!!, 0, data.size)
    }
    
    override fun count(): Int {
        val logger = HLogger.getLogger(LOG_POOL_ID)
        return logger.readBundles().size
    }
    
    override fun clear() {
        val logger = HLogger.getLogger(LOG_POOL_ID)
        logger.clear()
    }
    
    /**
     * The count argument is ignored; the chunk always covers every bundle present at call time.
     */
    override fun chunk(count: Int): LogChunk? {
       val logger = HLogger.getLogger(LOG_POOL_ID)
       val allBundles = logger.readBundles()
       return if (allBundles != null && allBundles.isNotEmpty()) {
           LogBundleChunk(allBundles)
       } else {
           // An empty pool returns EmptyLogCache instead of null.
           EmptyLogCache
       }
    }

    override fun deleteChunk(ubtLogChunk: LogChunk): Boolean {
       // 调用 chunk 自身的 delete 方法删除 bundle 数据
       return ubtLogChunk.delete()
    }

    /**
     * 内部类：将 LogBundle 列表转换为 LogChunk
     */
    private class LogBundleChunk(
        private val mLogBundles: List<LogBundle>
    ) : LogChunk {
        
        /**
         * -1 marks "not yet computed"; the sum is cached after the first count() call.
         */
        private var totalCount: Int = -1
        
        override fun readBytes(): List<ByteArray> {
            val result = mutableListOf<ByteArray>()
            mLogBundles.forEach { bundle ->
                bundle.readData()?.let { byteArrays ->
                    result.addAll(byteArrays)
                }
            }
            return result
        }
        
        override fun count(): Int {
            if (totalCount == -1) {
                totalCount = mLogBundles.sumOf { bundle ->
                    bundle.readData()?.size ?: 0
                }
            }
            return totalCount
        }
        
        /**
         * Reports true regardless of what each bundle delete does.
         */
        override fun delete(): Boolean {
            // 删除所有 bundle
            mLogBundles.forEach { bundle ->
                bundle.delete()
            }
            return true
        }
    }
}
