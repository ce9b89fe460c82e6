/*
 * Stores a tracking start timestamp in shared preferences and reports whether now falls within
 * seven days of it. Only the first startTracking call in a process schedules the write on
 * WebRuntime, and that write replaces any earlier stored start. isWithinWindow reads the stored
 * value directly, so it returns false while none has ever been written.
 */
package com.cytavel.hb.web.util

import android.content.Context
import com.cytavel.hb.web.WebRuntime
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 七天窗口
 */
object SevenDayWindow {

    private const val WINDOW_DAYS = 7L

    /**
     * true means tracking has not started yet; compareAndSet turns it false exactly once, even
     * under concurrent calls.
     */
    private val started = AtomicBoolean(true)


    private fun readRangeStart(context: Context?): Long? {
        if (context == null) {
            return null
        }
        val stored = context.getSharedPreferences("realm_update_prefs", Context.MODE_PRIVATE)
            .getLong("range_start", -1)
        // -1 is the default for a missing key and is read as no stored start.
        return if (stored == -1L) {
            null
        } else {
            stored
        }
    }

    private fun writeRangeStart(context: Context?, rangeStart: Long) {
        if (context == null) {
            return
        }
        context.getSharedPreferences("realm_update_prefs", Context.MODE_PRIVATE).edit()
            .putLong("range_start", rangeStart).apply()
    }

    fun startTracking(context: Context) {
        if (started.compareAndSet(true, false)) {
            WebRuntime.execute {
                recordCurrentTime(context = context)
            }
        }
    }

    private fun recordCurrentTime(context: Context) {
        writeRangeStart(context, System.currentTimeMillis())
    }

    fun isWithinWindow(context: Context): Boolean {
        val rangeStart = readRangeStart(context) ?: return false
        // The bound is inclusive: 7 days is 604,800,000 ms, so a start stored exactly that long
        // ago still counts as inside.
        return System.currentTimeMillis() - rangeStart <= TimeUnit.DAYS.toMillis(WINDOW_DAYS)
    }

}
