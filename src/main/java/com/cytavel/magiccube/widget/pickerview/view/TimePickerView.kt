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
        val wheels = mutableMapOf<Int, NumberPicker>()
        fun edge(limit: Calendar?, field: Int) = limit?.takeIf { field != Calendar.YEAR && it.get(Calendar.YEAR) == selected.get(Calendar.YEAR) && (field == Calendar.MONTH || it.get(Calendar.MONTH) == selected.get(Calendar.MONTH)) }
        fun refresh() = wheels.forEach { (field, wheel) ->
            val offset = if (field == Calendar.MONTH) 1 else 0
            wheel.minValue = if (field == Calendar.YEAR) start?.get(Calendar.YEAR) ?: 1970 else (edge(start, field)?.get(field) ?: selected.getActualMinimum(field)) + offset
            wheel.maxValue = if (field == Calendar.YEAR) end?.get(Calendar.YEAR) ?: (wheel.minValue + 100) else (edge(end, field)?.get(field) ?: selected.getActualMaximum(field)) + offset
            wheel.value = (selected.get(field) + offset).coerceIn(wheel.minValue, wheel.maxValue)
            wheel.wrapSelectorWheel = cyclic
        }
        fields.forEach { field ->
            val wheel = NumberPicker(context)
            val offset = if (field == Calendar.MONTH) 1 else 0
            wheels[field] = wheel
            wheel.setOnValueChangedListener { _, _, value ->
                val day = selected.get(Calendar.DAY_OF_MONTH)
                selected.set(Calendar.DAY_OF_MONTH, 1)
                selected.set(field, value - offset)
                if (field != Calendar.DAY_OF_MONTH) selected.set(Calendar.DAY_OF_MONTH, minOf(day, selected.getActualMaximum(Calendar.DAY_OF_MONTH)))
                if (start != null && selected.before(start)) selected.time = start.time
                if (end != null && selected.after(end)) selected.time = end.time
                refresh()
            }
            decorView?.addView(wheel, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        }
        refresh()
    }
}
