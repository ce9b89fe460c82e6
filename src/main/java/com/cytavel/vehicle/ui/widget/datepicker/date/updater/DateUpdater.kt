/*
 * Copies a chosen Day into the shared TimeState. The flag is taken over, and only year, month and
 * day change, so the time of day in dateTime is kept.
 */
package com.cytavel.vehicle.ui.widget.datepicker.date.updater

import com.cytavel.vehicle.ui.widget.datepicker.date.DateWheelView
import com.cytavel.vehicle.ui.widget.datepicker.date.model.Day

class DateUpdater : ValueUpdater<Day> {
    override fun apply(selectedTime: Day, time: DateWheelView.TimeState) {
        time.flag = selectedTime.flag
        time.dateTime.setDate(selectedTime.dateTime.year, selectedTime.dateTime.monthOfYear, selectedTime.dateTime.dayOfMonth)
    }
}
