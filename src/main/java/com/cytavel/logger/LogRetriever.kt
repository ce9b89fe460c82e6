/*
 * Holds a retrieval task, caller-set IDs and callbacks in mutable fields of one shared object, and
 * runs retrieval and cleanup from them. The setters return the object so they can be chained, and
 * they must run before clearLogs, which reads whatever they stored. clearLogs checks two switches,
 * initialises the log core and a file logger, then queues a delayed background pass. That pass
 * zips matching task entries and hands each to the export callback. Finally clearLogs schedules
 * cleanup of old files and reports size overflow through the result callback.
 */
package com.cytavel.logger

import android.content.Context
import com.cytavel.android.component.logger.core.LoggerManager
import com.cytavel.logger.scope.LogScope
import com.cytavel.logger.config.LogRetrieveContent
import com.cytavel.logger.config.LogRetrieveTask
import com.cytavel.logger.protocol.LogRetrieveController
import com.cytavel.logger.storage.core.HelloLogCore
import com.cytavel.logger.storage.files.DebugLog
import com.cytavel.logger.storage.files.LogCleaner
import com.cytavel.logger.storage.files.LogZipper
import com.cytavel.logger.storage.log.FileLogPrinter
import java.io.File
import java.io.FileNotFoundException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * description: 日志保存控制，具体实现类，初始化，及检索
 */
object LogRetriever : LogRetrieveController {

    //版本号
    const val VERSION = 1

    //失败code
    private const val FAILURE_CODE = 2
    /**
     * The LogScope is created lazily, on the first getStorage() call, which happens only when
     * retrieveLogs receives a non-null list.
     */
    private val storageDelegate = lazy { LogScope() }

    //日志任务的协程作用域
    private val storageHolder: LogScope by storageDelegate

    private var exportCallback: ExportCallback? = null
    private var resultCallback: ResultCallback? = null

    private fun getStorage() = storageHolder
    private var appKey: String? = null
    private var userNewId: String? = null
    private var clientId: String? = null

    private var task: LogRetrieveTask? = null
    private var enabled: Boolean = true

    /**
     * 回调
     */
    interface ExportCallback {
        suspend fun onFileReady(code: Int?, file: File?, content: LogRetrieveContent?)
    }

    /**
     * 回调
     */
    interface ResultCallback {
        fun onResult(maxTotalSize: String?, size: String?)
    }

    /**
     * The task supplies both the config read by the getters below and the entry list; a null task
     * makes isEnabled return false and getRetrieveContents return null.
     */
    fun setTask(task: LogRetrieveTask?): LogRetriever {
        this.task = task
        return this
    }

    /***
     * 开关
     */
    override fun isEnabled(): Boolean {
        // The chain ends in a plain equals call on a nullable value, so a missing task, config or
        // field gives false rather than throwing. Only the exact string "1" enables retrieval.
        return task?.config?.log_retrieve_open.equals("1")
    }

    /***
     * 文件过期时间
     */
    override fun getDeviceId(): String? {
        return task?.config?.file_expiration_time
    }

    /***
     * 时间段
     */
    override fun getProductKey(): String? {
        return task?.config?.log_retrieve_time_span
    }

    /***
     * 总文件大小
     */
    override fun getUserId(): String? {
        return task?.config?.max_total_size
    }

    override fun getRetrieveContents(): List<LogRetrieveContent>? {
        return task?.taskList
    }

    override fun setEnabled(enabled: Boolean): LogRetriever {
        this.enabled = enabled
        return this
    }

    /**
     * Returns the value stored by setTag.
     */
    override fun getFilePath(): String? {
        return appKey
    }

    fun setResultCallback(callback: ResultCallback): LogRetriever {
        this.resultCallback = callback
        return this
    }

    override fun setConfig(callback: ExportCallback): LogRetriever {
        exportCallback = callback
        return this
    }

    override fun setTag(appKey: String): LogRetriever {
        this.appKey = appKey
        return this
    }


    /**
     * 检索日志，然后清理过期日志
     */
    override suspend fun clearLogs(
        context: Context
    ) {

        // Both gates must pass: the config switch from the task, and the local flag from
        // setEnabled, which defaults to true.
        if (!isEnabled()|| !enabled)return

        HelloLogCore.instance.init(context)


        //初始化文件日志
        initLogStorage()

        //获取日志并回调
        retrieveLogs(context, getRetrieveContents(), userNewId, clientId, 5000L) { code, file, it ->
            exportCallback?.onFileReady(code, file, it)
        }
        //删除日志;
        DebugLog.d("HelloLogExtension", "LogRetrieve.expirationTime()     " + getDeviceId())
        // Cleanup is scheduled only when the file_expiration_time value is non-null and non-empty.
        if (getDeviceId() != null && getDeviceId()?.isNotEmpty() == true) {
            deleteOldFiles(context, getDeviceId() ?: "7", getUserId(), 15000L) {
                // Reports the configured max_total_size, or "200" when it is null, together with
                // the overflow size that LogCleaner passes back, converted to a string.
                resultCallback?.onResult(
                    getUserId() ?: "200", it.toString()
                )
            }
        }
    }

    /**
     * Adds no logic of its own; scheduling and the timeout are handled by
     * LogCleaner.scheduleCleanup.
     */
    override fun deleteOldFiles(
        context: Context?,
        expirationTime: String,
        size: String?, timeoutMillis: Long,
        onExceedSizeCallback: (size: Long) -> Unit
    ) {
        LogCleaner.scheduleCleanup(
            context,
            expirationTime,
            size,
            timeoutMillis,
            onExceedSizeCallback
        )
    }


    /**
     * 获取日志
     *
     * @param onFileReady 压缩后的日志文件回调
     */
    override suspend fun retrieveLogs(
        context: Context,
        list: List<LogRetrieveContent>?,
        userNewId: String?,
        clientId: String?, timeoutMills: Long,
        onFileReady: suspend (code: Int?, file: File?, it: LogRetrieveContent?) -> Unit
    ) {
        try {
            DebugLog.d("HelloLogExtension", "taskList = $list")
            if (list != null) {
                DebugLog.d("HelloLogExtension", "userNewId = $userNewId")
                // The work runs in LogScope on the IO dispatcher, and retrieveLogs returns right
                // after launching it. The outer try therefore only sees errors thrown while
                // launching, not errors from zipping or callbacks.
                getStorage().launch(Dispatchers.IO) {
                    // Waits timeoutMills first; clearLogs passes 5000, so entries are processed
                    // about five seconds after the call.
                    delay(timeoutMills)
                    list.forEach {
                        // An entry matches when its non-null userNewId equals the stored one, or
                        // its non-null clientId equals the stored one. For example, with stored
                        // userNewId "a" and clientId null, an entry with userNewId "a" is zipped,
                        // but one with userNewId "b" is skipped.
                        if ((it.userNewId != null && it.userNewId == userNewId) || (it.clientId != null && it.clientId == clientId)) {
                            try {
                                DebugLog.d("HelloLogExtension", "it.dayDesc = ${it.dayDesc}")
                                if (context != null) {

                                    // Each argument goes through a string template, so a null
                                    // field is passed as the text "null".
                                    val file = LogZipper.zipData(
                                        context,
                                        "${it.dayDesc}",
                                        "${it.beginHour}",
                                        "${it.endHour}",
                                        "${it.subTaskId}"
                                    )
                                    if (file != null) {
                                        if (file.length() > 0) {
                                            // Code 1 signals success and is the only case that
                                            // carries the file and the entry.
                                            onFileReady.invoke(1, file, it)
                                        } else {
                                            // An empty archive is reported as code 2 with no file
                                            // and no entry.
                                            onFileReady.invoke(2, null, null)
                                            DebugLog.d("HelloLogExtension", "zip file is empty")
                                        }
                                    } else {
                                        // A null result from zipData is turned into an exception,
                                        // so the catch below reports it as code 2.
                                        throw FileNotFoundException("zip failed")
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                                // Failures are handled one entry at a time, so one bad entry does
                                // not stop the remaining entries from being processed.
                                onFileReady.invoke(2, null, null)
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // FAILURE_CODE equals the literal 2 used in the inner failure paths.
            onFileReady.invoke(FAILURE_CODE, null, null)
        }
    }

    /**
     * 初始化日志
     */
    private fun initLogStorage() {
        //存储日志
        val fileLog = FileLogPrinter()
        // Registers a new FileLogPrinter with LoggerManager on every clearLogs call that passes
        // both gates.
        LoggerManager.addLogger(fileLog)
        //默认打开日志打印开关
        fileLog.setEnabled(true)
    }

    /**
     * The stored ID is compared against each entry's userNewId during retrieval.
     */
    fun setUserNewId(userNewId: String): LogRetriever {
        this.userNewId = userNewId
        return this
    }

    /**
     * The stored ID is compared against each entry's clientId; null matches no entry.
     */
    fun setClientId(clientId: String?): LogRetriever {
        this.clientId = clientId
        return this
    }

}
