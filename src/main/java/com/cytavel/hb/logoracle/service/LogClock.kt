/*
 * Reads a Calendar in the default time zone at call time, so both values follow the device clock
 * and zone.
 */
package com.cytavel.hb.logoracle.service

import java.util.Calendar

/**
 * Clock values the file log is organised by: the start of today and the current hour.
 */
object LogClock {
    fun todayStartMillis(): Long {
        // Zeroing the hour, minute, second and millisecond of the current time gives local
        // midnight, so 14:30 today becomes 00:00 today.
        return Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
    }

    fun currentHour(): Int = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
}
