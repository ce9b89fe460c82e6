/*
 * Writes a chosen Hour into the shared TimeState. A normal entry sets only the hour of day, while
 * the "now" entry replaces the whole dateTime with the current moment.
 */
package com.cytavel.vehicle.ui.widget.datepicker.date.updater

import com.cytavel.vehicle.ui.widget.datepicker.date.DateWheelView
import com.cytavel.vehicle.ui.widget.datepicker.date.model.Hour
import com.cytavel.vehicle.ui.widget.datepicker.date.model.TimeListBuilder
import org.joda.time.MutableDateTime

class HourUpdater : ValueUpdater<Hour> {
    override fun apply(selectedTime: Hour, time: DateWheelView.TimeState) {
        // The "now" entry carries hour -1, so it skips this step.
        if (selectedTime.hour >= 0) {
            time.dateTime.setHourOfDay(selectedTime.hour)
        }
        time.flag = selectedTime.flag
        // The "now" entry resets the selection to the current time
        if (selectedTime.flag == TimeListBuilder.FLAG_NOW) {
            // The current seconds and millis are kept here, whereas MinuteUpdater zeroes them.
            val now = MutableDateTime.now()
            time.dateTime = now
        }
    }
}
