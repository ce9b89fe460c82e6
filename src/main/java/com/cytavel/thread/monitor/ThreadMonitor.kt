/*
 * Samples thread counts at fixed offsets after `scheduleReports` is called and hands each sample
 * to the listener. Each offset gets its own `Runnable` posted to a `Handler`. When it runs, it
 * reads the process thread count and the shared pool's core, active and current sizes.
 */
package com.cytavel.thread.monitor

import android.content.Context
import android.os.Handler
import com.cytavel.thread.pool.HelloThreadPool

/**
 * Utility class for monitoring thread stats at specific time intervals.
 */
class ThreadMonitor(
    var listener: ThreadStatsListener? = null
) {
    /**
     * Delays in seconds. The largest, 540, becomes 540000 ms, nine minutes after scheduling.
     */
    private val reportDelays = arrayOf(0, 1, 3, 5, 10, 30, 60, 90, 120, 180, 360, 540)
    /**
     * A `Handler` built without a `Looper` binds to the constructing thread's looper, so that
     * thread must have one.
     */
    private val handler = Handler()

    /**
     * Schedule thread stats collection at predefined intervals.
     * @param context Android context for stats collection
     */
    fun scheduleReports(context: Context) {
        reportDelays.forEach { delaySeconds ->
            handler.postDelayed(
                ReportTask2(delaySeconds, this, context),
                delaySeconds * 1000L
            )
        }
    }

    private fun collectStats(context: Context, delaySeconds: Int) {
        var stats = ThreadStats()
        stats.threadCount = Thread.getAllStackTraces().size
        // If the pool is not a `ThreadPoolExecutor`, the cast throws. `run` swallows the
        // exception, so that sample is never reported.
        val pool = HelloThreadPool.getInstanceLazy() as java.util.concurrent.ThreadPoolExecutor
        stats.poolCore = pool.corePoolSize
        stats.poolActive = pool.activeCount
        stats.poolThread = pool.poolSize
        stats.delaySeconds = delaySeconds
        listener?.onStatsCollected(stats)
    }

    private class ReportTask2(
        private val delaySeconds: Int,
        private val threadMonitor: ThreadMonitor,
        private val context: Context
    ) : Runnable {
        override fun run() {
            try {
                threadMonitor.collectStats(context, delaySeconds)
            } catch (e: Exception) {

            }
        }
    }
}
