package com.cytavel.magiccube.widget.pickerview.view

import android.content.Context
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.NumberPicker
import java.util.Calendar
import java.util.Date

/**
 * A date picker of wheels (year and month, and day when asked) shown in its decor view, within a range;
 * selectedDate is the date the wheels show.
 */
class TimePickerView(
    context: Context,
    decorView: ViewGroup?,
    type: BooleanArray,
    start: Calendar?,
    end: Calendar?,
    date: Calendar,
    visibleItemCount: Int,
    cyclic: Boolean
) {
    private val selected = date.clone() as Calendar
    private val fields = listOf(Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH).filterIndexed { i, _ -> type.getOrElse(i) { false } }

    val selectedDate: Date get() = selected.time

    init {
        fields.forEach { field ->
            val wheel = NumberPicker(context)
            val offset = if (field == Calendar.MONTH) 1 else 0
            wheel.minValue = if (field == Calendar.YEAR) start?.get(Calendar.YEAR) ?: 1970 else selected.getActualMinimum(field) + offset
            wheel.maxValue = if (field == Calendar.YEAR) end?.get(Calendar.YEAR) ?: (wheel.minValue + 100) else selected.getActualMaximum(field) + offset
            wheel.value = (selected.get(field) + offset).coerceIn(wheel.minValue, wheel.maxValue)
            wheel.wrapSelectorWheel = cyclic
            wheel.setOnValueChangedListener { _, _, value -> selected.set(field, value - offset) }
            decorView?.addView(wheel, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        }
    }
}
