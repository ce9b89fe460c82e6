/*
 * A contract for writing one picked wheel value into a shared DateWheelView.TimeState.
 */
package com.cytavel.vehicle.ui.widget.datepicker.date.updater

import com.cytavel.vehicle.ui.widget.datepicker.date.DateWheelView

interface ValueUpdater<T> {
    fun apply(value: T, time: DateWheelView.TimeState)
}
