/*
 * Holds shared constants, thread pools and file-path helpers for the web container. Background
 * work goes to an eight-thread worker pool, and main-thread work goes through a Handler on the
 * main Looper. Cache paths are built under the app's files directory, inside hbWebCache.
 */
package com.cytavel.hb.web

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.io.File
import java.util.concurrent.Executor
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * web 基础信息
 */
object WebRuntime {

    const val HTML_TYPE = "html"
    const val CSS_TYPE = "css"
    const val JS_TYPE = "js"
    const val OTHER_RES_TYPE = "otherRes"
    const val NO_HIT_TOTAL_KEY = "noHitTotal"

    const val SHORT_DELAY_MS = 200L
    const val LONG_DELAY_MS = 500L

    // region web 命名
    private const val DEFAULT_DIR_NAME = "hbWebCache"
    private const val HISTORY_DIR_NAME = "__history__"
    const val TEMP_CACHE_DIR = "hb_web_cache_temp" //Temp缓存目录名称
    const val ACTION_WEB_RELEASE = "oho_realm_action_web_release" //清理资源的action
    // endregion

    // region 线程池管理
    private val threadFactory: ThreadFactory = ThreadFactory { runnable ->
        val thread = Thread(runnable)
        // All worker-pool threads share this one name.
        thread.name = "oho_realm_thread"
        thread
    }
    /**
     * Up to 8 core threads run tasks in parallel; idle core threads exit after 60 s, and the
     * unbounded queue holds tasks beyond that.
     */
    private val workerExecutor: ThreadPoolExecutor by lazy {
        ThreadPoolExecutor(
            8,
            8,
            60L,
            TimeUnit.SECONDS,
            LinkedBlockingQueue(),
            threadFactory
        ).apply { allowCoreThreadTimeOut(true) }
    }
    val serialExecutor: ThreadPoolExecutor by lazy {

        // One thread with an unbounded queue runs tasks one at a time, in submission order. It
        // uses the default thread factory and exits after 10 s idle.
        val executor = ThreadPoolExecutor(
            1, 1,
            10, TimeUnit.SECONDS,
            LinkedBlockingQueue<Runnable>()
        )
        executor.allowCoreThreadTimeOut(true)
        executor
    }
    val mainHandler: Handler by lazy {
        Handler(Looper.getMainLooper())
    }
    fun getExecutor(): Executor = workerExecutor
    fun execute(task: Runnable) {
        try {
            // Tasks submitted after shutdown are dropped, and a rejection is printed instead of
            // thrown.
            if (!workerExecutor.isShutdown)
                workerExecutor.execute(task)
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }
    fun executeOnIdle(task: Runnable) {
        // Posting first moves the registration onto the main thread, so Looper.myQueue() is the
        // main queue. Returning false removes the idle handler after its single run.
        mainHandler.post {
            Looper.myQueue().addIdleHandler {
                try {
                    task.run()
                } catch (exception: Exception) {
                    exception.printStackTrace()
                }
                false
            }
        }
    }
    fun executeDelayed(delayMs: Long, task: Runnable) {
        // The delay is timed by the main Handler; the task itself then runs on the worker pool,
        // not on the main thread.
        mainHandler.postDelayed({ workerExecutor.execute(task) }, delayMs)
    }
    // endregion

    // region 文件目录
    fun getDirectory(context: Context, dirName: String = DEFAULT_DIR_NAME): String {
        val dir = File(context.filesDir, dirName)
        // The directory is created on demand, so every path helper below may touch the disk.
        if (!dir.exists()) dir.mkdirs()
        return dir.absolutePath
    }

    fun getBizVersionPath(context: Context, bizName: String, version: String): String {
        // Example: bizName "home" and version "12" give <filesDir>/hbWebCache/home/12.
        return File(getDirectory(context), "/$bizName/$version").absolutePath
    }

    /**
     * @param context  上下文
     * @param bizName  业务模块名称
     * @param version  版本号
     */
    fun getBackupDir(context: Context, bizName: String, version: String?): File? {
        // A null version yields null; otherwise the .backups folder sits inside that version's
        // directory.
        if (version == null) return null
        return File(getDirectory(context), "/$bizName/$version/.backups").absoluteFile
    }

    // endregion
}
