/*
 * Drives the picker as a rider would: it sets a range, lets the main looper run, reads the
 * adapters of the day and hour wheels, and drags the minute wheel with raw touch events. Every
 * time the picker settles on a time it reports it to its callback, so the last entry of picked is
 * the time currently shown.
 */
package com.cytavel.vehicle.ui.widget.datepicker

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import com.cytavel.vehicle.ui.R
import com.cytavel.vehicle.ui.widget.datepicker.date.DateWheelView
import com.cytavel.vehicle.ui.widget.datepicker.wheelview.view.WheelView
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The departure-time picker: day, hour and minute wheels within a range, and the time the rider turns to. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DateWheelViewTest {

    @Test
    fun wheelsOfferTheRangeAndReportTheMinuteTurnedTo() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val picker = DateWheelView(activity).apply { supportToday = false }
        activity.setContentView(picker)
        val picked = mutableListOf<DateTime>()
        picker.callback = { picked.add(it.dateTime.toDateTime()) }
        // With a start of 10:02 tomorrow and an end of 20:00 two days later, there are three day
        // rows, the first hour row is 10, and the first minute is 10:05, the next 5-minute step.
        val start = DateTime.now().plusDays(1).withTime(10, 2, 0, 0)
        picker.setTimeRange(start, start.plusDays(2).withTime(20, 0, 0, 0))
        shadowOf(Looper.getMainLooper()).idle()

        val days = picker.findViewById<WheelView>(R.id.dayView).adapter!!
        assertEquals(3, days.itemCount)
        assertEquals("明天", days.getItem(0))
        // Days after the first are labelled by month and day, followed by a trailing space.
        assertEquals(start.plusDays(1).toString("M月d日 "), days.getItem(1))
        assertEquals("10点", picker.findViewById<WheelView>(R.id.hourView).adapter!!.getItem(0))
        // The first choice is the start, rounded up to the 5-minute step.
        assertEquals(start.withMinuteOfHour(5), picked.last())

        // Dragging the minute wheel up by one row turns it to the next step.
        val minutes = picker.findViewById<WheelView>(R.id.minuteView)
        // At a scaled density of 1, one row is 34 pixels, so the finger moves from y 100 to y 66,
        // and this upward move advances the wheel by one step.
        val row = 17f * 2f * activity.resources.displayMetrics.scaledDensity
        val now = SystemClock.uptimeMillis()
        minutes.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 100f, 0))
        minutes.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10f, 100f - row, 0))
        minutes.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10f, 100f - row, 0))
        // Idling lets the wheel settle and report its new time, 10:10.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(start.withMinuteOfHour(10), picked.last())
    }
}
