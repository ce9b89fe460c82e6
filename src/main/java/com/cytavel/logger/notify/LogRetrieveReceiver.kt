/*
 * Handles a broadcast that carries a log-retrieval push, after passing two 3-second throttles:
 * this receiver's own timestamp and the process-wide RateLimiter. It first reports a receipt
 * event, then parses the JSON content into LogRetrieveContent and fills in a blank user id. It
 * then zips the requested log window and uploads the zip. The work runs on Dispatchers.IO in a
 * lazily created JobScope, so onReceive returns at once. A missing or empty zip is reported
 * instead of uploaded, and parse or upload errors are only logged.
 */
package com.cytavel.logger.notify

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.talrelia.cknetworking.util.JsonUtils
import com.cytavel.bundlelibrary.c.JobScope
import com.cytavel.dbbundle.repository.RepositoryHolder
import com.cytavel.logger.config.LogRetrieveContent
import com.cytavel.logger.storage.files.DebugLog
import com.cytavel.logger.storage.files.LogZipper
import com.cytavel.logger.throttle.RateLimiter
import com.cytavel.logger.ubt.LogRetrieveEventSender
import com.cytavel.logger.ubt.LogRetrievePointEvent
import com.cytavel.logger.ubt.LogRetrieveUbtReporter
import com.cytavel.logger.upload.LogUploader

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Description: 日志捞取功能 Push检测
 */
class LogRetrieveReceiver : BroadcastReceiver() {

    /**
     * Only broadcasts with this action are processed, and the JSON payload is read from this extra
     * key.
     */
    companion object {
        const val ACTION_MESSAGE_RECEIVED = "cytavel.message.received"
        const val EXTRA_MESSAGE_CONTENT = "content_message_content"
    }
    /**
     * Milliseconds of the last broadcast accepted by this receiver instance; starting at 0 lets
     * the first call through.
     */
    private var lastRunTime = 0L
    /**
     * Created on the first accepted broadcast; every job in onReceive is launched from it.
     */
    private val cache: JobScope by lazy {  JobScope() }
    override fun onReceive(context: Context?, intent: Intent?) {
        // 带检测的防抖
        val currentTime = System.currentTimeMillis()
        // Example: calls at 10000 and 12500 ms differ by 2500, which is under 3000, so the second
        // returns early and lastRunTime stays 10000.
        if (currentTime - lastRunTime < 3000) {
            DebugLog.d("HelloLogExtension", "跳过执行，因为距离上次执行不到3秒")
            return
        }
        lastRunTime = currentTime
        // 执行操作

        cache.launch(Dispatchers.IO) {
            // A second gate, shared by the whole process; RateLimiter updates its mark even when
            // it refuses.
            if (RateLimiter.isIntervalElapsed(3000)) {
                // 至少间隔3秒才执行操作
                launch {
                    DebugLog.d("HelloLogExtension", "onReceive intent.action = ${intent?.action}")
                    // Any other action only produces the debug line above.
                    if (intent?.action == ACTION_MESSAGE_RECEIVED) {
                        val content = intent.getStringExtra(EXTRA_MESSAGE_CONTENT)
                        // The receipt event is sent before parsing, so malformed content is still
                        // reported; a null extra is sent as the text "null".
                        val pushPointEvent = LogRetrievePointEvent("user_receive_push_msg")
                        LogRetrieveEventSender.sendEvent(
                            pushPointEvent,
                            hashMapOf(
                                "content" to content.toString()
                            )
                        )


                        DebugLog.d("HelloLogExtension", "content = ${content}")
                        try {
                            val pushInfo =
                                JsonUtils.fromJson(content, LogRetrieveContent::class.java)
                            DebugLog.d("HelloLogExtension", "pushInfo = ${pushInfo}")
                            // Only an empty id is replaced with the stored one; a null id fails
                            // the == true test and stays null.
                            if (pushInfo.userNewId?.isEmpty() == true) {
                                pushInfo.userNewId =
                                    RepositoryHolder.getInstance().userRepository.userNewId ?: ""
                            }
                            // The parsed info is handed to LogUploader before zipping, so it is
                            // recorded even if zipping later fails.
                            LogUploader.updateRetrieveInfo(pushInfo ?: return@launch)
                            try {
                                val file =
                                    context?.let {
                                        // Each field is passed through toString, so a null field
                                        // arrives as "null".
                                        LogZipper.zipData(
                                            it,
                                            pushInfo.dayDesc.toString(),
                                            pushInfo.beginHour.toString(),
                                            pushInfo.endHour.toString(),
                                            pushInfo.subTaskId.toString()
                                        )
                                    }
                                // The file is also null when context is null, which ends the job
                                // through the same report.
                                if (file == null || file.length() <= 0){
                                    DebugLog.d("HelloLogExtension", "push zipFile is Empty")
                                    LogRetrieveUbtReporter.reportNoLogFile()
                                    return@launch
                                }
                                LogUploader.updateFileNameMode(1)
                                // The callback ignores the outcome, and reportUserHitConfig runs
                                // as soon as this call returns.
                                LogUploader.uploadLogs(
                                    file.absolutePath,
                                    file.length(),
                                    { t, b, m ->
                                        // 无需处理回调结果
                                    })
                                LogRetrieveUbtReporter.reportUserHitConfig(pushInfo)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        } catch (e: Exception) {
                            // Catches JSON parse errors and failures thrown by updateRetrieveInfo;
                            // only the message is logged.
                            DebugLog.d("HelloLogExtension", "log onReceive e = ${e.message}")
                        }

                    }
                }.join()
            } else {
                // Reached when RateLimiter's shared mark is under 3 seconds old.
                DebugLog.d("HelloLogExtension", "跳过执行，因为距离上次执行不到3秒")
            }
        }
    }
}
