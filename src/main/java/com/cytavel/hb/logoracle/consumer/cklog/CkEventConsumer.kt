/*
 * Batches qualifying LogEvents in a shared HLogManager-backed pool and uploads them to the
 * configured server. send filters on the config, the CK flag bit, a non-empty server URL and
 * LogFlags.logSecond, then hands the rest to a single-thread executor. That thread lazily creates
 * LogPoolStorage and PostManager, appends the serialized JYUbtPb model and counts records. Once
 * the count reaches ten, it reads every stored chunk, encodes it and posts it, but only if no
 * upload is running. On success the chunk files are deleted through commit; otherwise they stay in
 * the pool for a later batch.
 */
package com.cytavel.hb.logoracle.consumer.cklog

import android.content.Context
import android.text.TextUtils
import com.cytavel.hb.logoracle.HBLogOracle
import com.cytavel.hb.logoracle.service.HBLogOracleStrategy
import com.cytavel.hb.logoracle.service.InfoProvider
import com.cytavel.hb.logoracle.service.LogEventSink
import com.cytavel.hb.logoracle.service.model.LogEvent
import com.cytavel.hb.logoracle.service.model.LogFlags
import com.cytavel.hiubt.proto.JYUbtPb
import com.cytavel.hiubt.storage.LogStore
import com.cytavel.hiubt.upload.UploadDataEncoder
import com.cytavel.publicbundle.logger.AppLogger
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class CkEventConsumer : LogEventSink {
    companion object {
        /**
         * 根据事件实体解析出对应的日志等级。
         *
         * @param event 埋点事件
         * @return 日志等级（1:日志网络, 2:日志页面, 3:APM, 4:点击按钮）
         */
        fun resolveLevel(event: LogEvent): Int {
            // 优先读取自定义属性 log_level，解析失败返回 -1
            val property = event.getProperty("log_level")
            // Any non-empty log_level decides the level alone: "3" gives 3, while "abc" gives -1
            // without the ids being checked.
            if (!property.isNullOrEmpty()) {
                try {
                    return property.toInt()
                } catch (igonre: Exception) {
                }
                return -1
            }
            // 根据事件 ID 或分类 ID 判定日志等级
            return when {
                // Checks run in order, so an app_network event is level 1 even when its id is
                // pageview.
                event.categoryId == "app_network" -> 1
                event.eventId == "pageview" || event.eventId == "pageviewOut" -> 2
                event.categoryId == "app_apm" -> 3
                event.eventId == "clickButton" -> 4
                else -> -1
            }
        }
    }
    
    @JvmField
    val tag: String = "HBCKEventConsumer"
    /**
     * Both are created together on the executor thread the first time uploader is null, and the
     * URL from that call is kept for every later upload.
     */
    private var logStorage: LogStore? = null
    private var uploader: PostManager? = null
    
    // 线程池和计数器
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * Counts appends since the last threshold check; it is reset to 0 at the threshold and by a
     * 429 error callback.
     */
    private var recordCount = 0
    private val threshold = 10
    private val debugEnabled = true 
    
    /**
     * 判断是否应该上传该事件
     */
    private fun shouldUpload(event: LogEvent): Boolean {
        // A negative sourceFrom is rejected before the flag test.
        if (event.sourceFrom < 0) {
            return false
        }
        return LogFlags.logSecond(event.sourceFrom)
    }
    
    override fun send(infoProvider: InfoProvider?, context: Context?, event: LogEvent?) {
        if (context == null || event == null || infoProvider == null) return
        
        val config = HBLogOracle.getConfig() ?: return
        // CK 日志开关位
        if (!HBLogOracleStrategy.hasFlag(config.flags, 16)) return
        
        // 从 InfoProvider 获取上传 URL
        val uploadUrl = HBLogOracle.getConfig()?.infoProvider?.getServerUrl() ?: return
        // The URL comes from the config's infoProvider rather than the infoProvider argument.
        if (TextUtils.isEmpty(uploadUrl)) return
        
        // 判断是否应该上传该事件
        if (!shouldUpload(event)) return
        
        // 在线程池中处理日志存储和上传
        executor.execute {
            try {
                // 延迟初始化存储和上传器
                if (uploader == null) {
                    // The pool is shared by name, so records left by earlier instances are part of
                    // the next batch.
                    logStorage = LogPoolStorage(context)
                    uploader = PostManager(uploadUrl)
                }
                
                val storage = logStorage ?: return@execute
                val poster = uploader ?: return@execute
                
                // 构建 LoggerModel
                val model: JYUbtPb.LoggerModel? =
                    LogModelBuilder.buildLogModel(context, infoProvider, event)
                model ?: return@execute
                
                // 写入存储池
                storage.append(model.toByteArray())
                
                // 增加记录计数
                recordCount++
                AppLogger.log(tag, "recordCount: $recordCount")
                AppLogger.log(tag, "ubtLogStorage: " + storage.count())
                
                // 达到阈值时启动上传
                if (recordCount >= threshold) {
                    recordCount = 0
                    
                    // getChunk flushes the pool first and wraps every chunk file that exists at
                    // this moment.
                    val allChunk = storage.getChunk(-1)
                    // A null chunk gives -1, which the check below rejects along with an empty
                    // chunk.
                    val logCount = allChunk?.countEntries() ?: -1
                    // 只有当前没有上传任务时才启动新的上传任务
                    if (allChunk != null && !poster.isUploading() && logCount > 0) {
                        // If an upload is already running, the counter has still been reset, so
                        // another ten records are needed before the next attempt.
                        AppLogger.log(tag, "启动上传 ====> $logCount")
                        val start = System.currentTimeMillis()
                        val encodedData = UploadDataEncoder.encode(allChunk)
                        poster.upload(encodedData, object : PostManager.UploadCallback {
                            override fun onSuccess() {
                                if (debugEnabled) {
                                    AppLogger.log(tag, "上传成功，删除chunk")
                                    val end = System.currentTimeMillis()
                                    AppLogger.log(tag, "上传日志api调用耗时" + (end - start))
                                }
                                // Deletes exactly the chunk files captured when this batch was
                                // read.
                                allChunk.commit()
                            }
                            
                            // Nothing is committed on error, so these records are sent again with
                            // a later batch.
                            override fun onError(code: Int) {
                                // Most of the time the counter is already 0 here; if records
                                // arrived meanwhile, this makes the retry wait for ten new ones.
                                if (code == 429) {
                                    recordCount = 0
                                }
                                if (debugEnabled) {
                                    AppLogger.log(tag, "上传失败")
                                }
                            }
                        })
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
