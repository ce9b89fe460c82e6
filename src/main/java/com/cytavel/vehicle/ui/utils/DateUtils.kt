/*
 * Calendar comparisons on epoch milliseconds and Joda DateTime values. Millisecond pairs go
 * through TimeUtils.isSameDay as Date objects, and the DateTime overload reuses that path.
 * isSameHour adds an hour-of-day match. isToday and isTomorrow compare year and day-of-year
 * against the current time and return false for null.
 */
package com.cytavel.vehicle.ui.utils

import java.util.Date

import com.cytavel.publicbundle.utils.TimeUtils

import org.joda.time.DateTime

object DateUtils {
    fun isSameDay(timeA: Long, timeB: Long): Boolean {
        val dateA = Date()
        dateA.time = timeA
        val dateB = Date()
        dateB.time = timeB
        return TimeUtils.isSameDay(dateA, dateB)
    }

    fun isSameDay(timeA: DateTime, timeB: DateTime): Boolean {
        return this.isSameDay(timeA.millis, timeB.millis)
    }

    fun isSameHour(timeA: DateTime, timeB: DateTime): Boolean {
        return isSameDay(timeA, timeB)
                && timeA.hourOfDay == timeB.hourOfDay
    }

    fun isToday(time: DateTime?): Boolean {
        if (time == null) {
            return false
        }
        val today = DateTime(System.currentTimeMillis())
        return time.year == today.year
                && time.dayOfYear == today.dayOfYear
    }

    /**
     * The day before [time] is today.
     */
    fun isTomorrow(time: DateTime?): Boolean {
        if (time == null) {
            return false
        }
        val today = DateTime(System.currentTimeMillis())
        // Going back one day lets tomorrow be matched against today across a year boundary, so 1
        // January matches a current date of 31 December.
        val dayBefore = time.minusDays(1)
        return dayBefore.year == today.year
                && dayBefore.dayOfYear == today.dayOfYear
    }
}
