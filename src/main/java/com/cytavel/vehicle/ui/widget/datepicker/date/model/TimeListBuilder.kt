/*
 * Builds the value lists for the day, hour and minute wheels between a start and an end time, and
 * snaps minutes to a step. buildDays gives a first entry, optionally "now", then one midnight
 * entry per later day. buildHours and buildMinutes pick their bounds by mode and narrow them only
 * when start and end share the day or hour. FLAG_NOW serves both as an entry flag and as a mode;
 * as a mode, DEFAULT_STEP yields the full 0..23 or 0..59 range.
 */
package com.cytavel.vehicle.ui.widget.datepicker.date.model

import com.cytavel.vehicle.ui.utils.DateUtils
import org.joda.time.DateTime
import org.joda.time.MutableDateTime

object TimeListBuilder {

    const val FLAG_NOW = 1
    const val DEFAULT_STEP = 2
    const val MODE_RANGE = 3

    /**
     * Returns the start entry, then each later day at midnight up to and including end's day; the
     * start entry keeps start's time of day.
     */
    fun buildDays(startTime: DateTime, endTime: DateTime,showNow:Boolean, stepMinutes: Int): List<Day> {
        val list = arrayListOf<Day>()
        var cursorTime = MutableDateTime(startTime)
        var stepMinutesAfter: Int
        var isStepAfterTomorrow: Boolean
        cursorTime.hourOfDay = 0
        cursorTime.minuteOfHour = 0
        cursorTime.secondOfMinute = 0
        cursorTime.millisOfSecond = 0
        if (showNow) {
            stepMinutesAfter = stepMinutes
            // True when start plus the step lands exactly on midnight, e.g. 23:50 with step 10;
            // today's start is then listed normally below.
            isStepAfterTomorrow = startTime.plusMinutes(stepMinutesAfter).hourOfDay == 0
                    && startTime.plusMinutes(stepMinutesAfter).minuteOfHour == 0 && startTime.plusMinutes(stepMinutesAfter).secondOfMinute == 0
            // Only the "now" entry is added when the step pushes the start into the next day
            if (DateUtils.isToday(startTime) && !DateUtils.isToday(startTime.plusMinutes(stepMinutesAfter)) && !isStepAfterTomorrow) {
                // Example: start today at 23:55 with step 10 reaches 00:05 tomorrow, so today
                // appears only as the "now" entry, stamped with the current clock.
                list.add(Day(FLAG_NOW, DateTime(System.currentTimeMillis())))
            } else {
                if (!DateUtils.isToday(startTime)) {
                    list.add(Day(FLAG_NOW, DateTime(System.currentTimeMillis())))
                    list.add(Day(0, startTime))
                } else {
                    list.add(Day(0, startTime))
                }
            }
        } else {
            list.add(Day(0, startTime))
        }
        val endTimeTimeMS = MutableDateTime(endTime)
        endTimeTimeMS.hourOfDay = 0
        endTimeTimeMS.minuteOfHour = 0
        endTimeTimeMS.secondOfMinute = 0
        endTimeTimeMS.millisOfSecond = 0
        // The cursor advances before the check, so the start day is not listed twice; if end's day
        // is not after start's day, nothing more is added.
        while (true) {
            cursorTime.addDays(1)
            if (cursorTime.isAfter(endTimeTimeMS)) {
                break
            } else {
                val curCalendar = DateTime(cursorTime)
                list.add(Day(0, curCalendar))
            }
        }
        return list
    }

    fun buildHours(start: DateTime, end: DateTime, mode: Int = DEFAULT_STEP, showNow:Boolean, step: Int): List<Hour> {
        val list = arrayListOf<Hour>()
        when (mode) {
            FLAG_NOW -> {
                if (showNow && DateUtils.isToday(start)) {
                    list.add(0, Hour(FLAG_NOW, -1))
                }

                // Despite its name, minHour is the upper bound: end's hour on the same day, else
                // 23.
                var minHour = if (DateUtils.isSameDay(start, end)) {
                    end.hourOfDay
                } else {
                    23
                }
                var maxHour = start.hourOfDay
                // Skip the current hour when the step crosses into the next hour
                if ((start.plusMinutes(step - 1).hourOfDay != start.hourOfDay)
                    && maxHour != minHour) {
                    maxHour++
                }
                for (i in maxHour..minHour) {
                    list.add(Hour(0, i))
                }
            }
            MODE_RANGE -> {
                // Starts at start's hour only when both are on the same day; end's hour always
                // closes the range.
                val startHour = if (DateUtils.isSameDay(start, end)) {
                    start.hourOfDay
                } else {
                    0
                }
                val endHour = end.hourOfDay
                for (i in startHour..endHour) {
                    list.add(Hour(0, i))
                }
            }
            else -> {
                for (i in 0..23) {
                    list.add(Hour(0, i))
                }
            }
        }
        return list
    }


    /**
     * step must be positive, because Kotlin's range step throws otherwise; an upper bound below
     * the start gives an empty list.
     */
    fun buildMinutes(start: DateTime, end: DateTime, mode: Int = DEFAULT_STEP, step: Int): List<Int> {
        val list = arrayListOf<Int>()
        when (mode) {
            FLAG_NOW -> {
                // Example: start 14:42 with step 10 aligns to 50, giving [50] when end is in a
                // later hour.
                val startMinute = alignMinute(start, step)

                val maxMinute = if (DateUtils.isSameHour(start, end)) {
                    end.minuteOfHour
                } else {
                    59
                }
                for (i in startMinute..maxMinute step step) {
                    list.add(i)
                }
            }
            MODE_RANGE -> {

                val startMinute = if (DateUtils.isSameHour(start, end)) {
                    start.minuteOfHour
                } else {
                    0
                }
                val endMinute = end.minuteOfHour
                for (i in startMinute..endMinute step step) {
                    list.add(i)
                }
            }
            else -> {

                for (i in 0..59 step step) {
                    list.add(i)
                }
            }
        }
        return list
    }

    /**
     * 获得到下个时间步长的分钟数
     * 当上车时间1542时，中间间隔十分钟，则下一个时间步长时间为1550即50分钟
     */
    fun alignMinute(dateTime: DateTime, step: Int): Int {
        val span = if (dateTime.minuteOfHour % step == 0) 0 else (step - dateTime.minuteOfHour % step)
        val alignedMinute = dateTime.minuteOfHour + span
        // Overflow falls back to 0: 14:55 with step 10 gives 65, so 0 is returned without moving
        // to the next hour.
        return if (alignedMinute in 0..59) alignedMinute else 0
    }

    /**
     * On an empty list every index counts as out of range.
     */
    fun <T> isOutOfRange(list: List<T>, index: Int): Boolean {
        return index < 0 || index >= list.size
    }
}
