/*
 * Runs a countdown on the main looper by posting itself to a Handler. start reports the full time
 * through onTick and then posts a run. Each run subtracts tickMillis and either reports the time
 * left and posts again, or finishes. The state field guards the calls: pause removes the pending
 * post, and resume calls start again with the saved remaining time, interval and step. setCallback
 * must come before start for the first onTick to be seen.
 */
package com.cytavel.ads.util

import android.os.Handler
import android.os.Looper

class CountdownTimer : Runnable {
    /**
     * The main looper makes every onTick and onFinish from a post run on the main thread.
     */
    private val handler by lazy { Handler(Looper.getMainLooper()) }
    private var callback: Callback? = null

    private var state = STATE_IDLE
    //总共剩余的时间
    private var remainingMillis: Long = 0L
    //跳秒的时间间隔
    private var intervalMillis: Long = 1000L
    //每次跳秒实际需要减去的时间
    private var tickMillis: Long = 1000L

    interface Callback {
        fun onFinish()
        fun onTick(leftTime: Long)
    }

    /**
     * @param totalTime 总时间
     * @param interval 刷新间隔
     * @param tickMs 实际过了多长时间
     */
    fun start(totalTime: Long, interval: Long, tickMs: Long) {
        // A second start while running is ignored, but start from IDLE, PAUSED or FINISHED begins
        // counting again.
        if (state == STATE_RUNNING) {
            return
        }
        state = STATE_RUNNING

        // A non-positive total becomes 0, and a non-positive interval or step becomes 1000.
        val millis = if (totalTime <= 0) 0L else totalTime
        val effectiveInterval = if (interval <= 0) 1000L else interval
        val pointInterval = if (tickMs <= 0) 1000L else tickMs

        remainingMillis = millis
        intervalMillis = effectiveInterval
        tickMillis = pointInterval

        callback?.onTick(millis)

        // A zero total sends onTick(0) and then onFinish at once, with nothing posted.
        if (millis <= 0) {
            state = STATE_FINISHED
            callback?.onFinish()
            return
        }
        handler.postDelayed(this, effectiveInterval)
    }

    fun getRemainingMillis(): Long {
        return remainingMillis
    }

    /**
     * reset leaves remainingMillis as it was, so getRemainingMillis still returns the last value.
     */
    fun reset() {
        state = STATE_IDLE
        handler.removeCallbacks(this)
    }

    fun pause() {
        if (state == STATE_RUNNING) {
            state = STATE_PAUSED
            handler.removeCallbacks(this)
        }
    }

    fun resume() {
        if (state == STATE_PAUSED) {
            start(remainingMillis, intervalMillis, tickMillis)
        }
    }

    private fun tick() {
        val intervalTime = intervalMillis
        // With a total of 3000 and a step of 1000, the ticks are 3000 at start, then 2000 and
        // 1000, then onFinish with no onTick(0).
        val leftTime = remainingMillis - tickMillis
        remainingMillis = leftTime
        if (leftTime <= 0) {
            state = STATE_FINISHED
            callback?.onFinish()
        } else {
            callback?.onTick(leftTime)
            handler.postDelayed(this, intervalTime)
        }
    }

    override fun run() {
        tick()
    }

    fun setCallback( callback: Callback) {
        this.callback = callback
    }


    companion object {
        const val STATE_IDLE = 0
        const val STATE_RUNNING = 1
        const val STATE_PAUSED = 2
        const val STATE_FINISHED = 3
    }
}
