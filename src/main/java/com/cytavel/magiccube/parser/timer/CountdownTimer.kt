/*
 * start fixes an end time on the elapsed-realtime clock and runs a tick that reposts itself on the
 * main handler until the remaining time reaches the stop time; each start cancels the previous
 * countdown first.
 */
package com.cytavel.magiccube.parser.timer

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

/**
 * Counts a time span down on the main looper: tells the listener the remaining time every interval and
 * finishes once the remaining time reaches the stop time.
 */
class CountdownTimer {
    private val handler = Handler(Looper.getMainLooper())
    private var listener: TimerListener? = null
    private var endAt = 0L
    private var stopAt = 0L
    private var interval = 1000L

    interface TimerListener {
        fun onFinish()
        fun onRemainingTime(remaining: Long)
    }

    private val tick = object : Runnable {
        override fun run() {
            val remaining = endAt - SystemClock.elapsedRealtime()
            if (remaining <= stopAt) {
                // cancel clears the listener before onFinish runs, so a finish is reported only
                // once.
                listener?.let { cancel(); it.onFinish() }
                return
            }
            listener?.onRemainingTime(remaining)
            // The last wait is cut short to land on the stop time: with 2500 ms left, interval
            // 1000 and stop 0, it reports 2500, 1500 and 500, then finishes 500 ms later.
            handler.postDelayed(this, minOf(interval, remaining - stopAt))
        }
    }

    /** Starts counting [total] ms down, ticking every [interval] ms, until [stop] ms are left. */
    fun start(total: Long, interval: Long, stop: Long, listener: TimerListener) {
        cancel()
        this.listener = listener
        this.interval = interval
        this.stopAt = stop
        endAt = SystemClock.elapsedRealtime() + total
        // The first tick runs inside start; a total at or below the stop time finishes at once.
        tick.run()
    }

    fun cancel() {
        handler.removeCallbacks(tick)
        listener = null
    }
}
