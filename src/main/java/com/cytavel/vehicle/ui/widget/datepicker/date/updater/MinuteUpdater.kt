/*
 * Writes a chosen minute into the shared TimeState and clears seconds and millis, so the result is
 * exact to the minute.
 */
package com.cytavel.vehicle.ui.widget.datepicker.date.updater

import com.cytavel.vehicle.ui.widget.datepicker.date.DateWheelView

class MinuteUpdater : ValueUpdater<Any> {
    override fun apply(value: Any, time: DateWheelView.TimeState) {
        // Any Number is accepted and fractions are truncated; a non-Number value throws
        // ClassCastException.
        applyMinute((value as Number).toInt(), time)
    }

    fun applyMinute(minute: Int, time: DateWheelView.TimeState) {
        // Negative minutes are ignored; Joda rejects values above 59.
        if (minute >= 0) {
            time.dateTime.minuteOfHour = minute
            time.dateTime.secondOfMinute = 0
            time.dateTime.millisOfSecond = 0
        }
    }
}
