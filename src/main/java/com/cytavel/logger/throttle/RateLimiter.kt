/*
 * Tracks one process-wide timestamp to tell whether interval milliseconds have passed since the
 * previous call.
 */
package com.cytavel.logger.throttle

/**
 * 限流器
 */
object RateLimiter {

    private var lastCallTime = 0L

    fun isIntervalElapsed(interval: Long = 3000): Boolean {
        val currentTime = System.currentTimeMillis()
        
        return if (currentTime - lastCallTime >= interval) {
            lastCallTime = currentTime
            true
        } else {
            // Refused calls also move the mark.
            lastCallTime = currentTime
            false
        }
    }
}
