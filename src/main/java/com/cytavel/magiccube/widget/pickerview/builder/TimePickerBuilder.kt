package com.cytavel.magiccube.widget.pickerview.builder

import android.content.Context
import android.view.ViewGroup
import com.cytavel.magiccube.widget.pickerview.view.TimePickerView
import com.cytavel.magiccube.widget.wheelview.view.WheelView
import java.util.Calendar

/** Sets up a TimePickerView: where it is shown, its range and selected date, which wheels, and their look. */
class TimePickerBuilder(private val context: Context) {
    private var decorView: ViewGroup? = null
    private var textSize = 0
    private var gravity = 0
    private var visibleItemCount = 5
    private var start: Calendar? = null
    private var end: Calendar? = null
    private var date: Calendar? = null
    private var type = booleanArrayOf(true, true, true, false, false, false)
    private var lineSpacing = 1f
    private var textColorOut = 0
    private var textColorCenter = 0
    private var cyclic = false

    fun setDecorView(view: ViewGroup) = apply { decorView = view }
    fun setTextSize(size: Int) = apply { textSize = size }
    fun setGravity(gravity: Int) = apply { this.gravity = gravity }
    fun setVisibleItemCount(count: Int) = apply { visibleItemCount = count }
    fun setRange(start: Calendar?, end: Calendar?) = apply { this.start = start; this.end = end }
    fun setDate(date: Calendar?) = apply { this.date = date }
    fun setOffset(offset: Int) = this
    fun setType(type: BooleanArray) = apply { this.type = type }
    fun setDividerType(type: WheelView.DividerType) = this
    fun setLineSpacing(multiplier: Float) = apply { lineSpacing = multiplier }
    fun setTextColorOut(color: Int) = apply { textColorOut = color }
    fun setTextColorCenter(color: Int) = apply { textColorCenter = color }
    fun setPadding(vararg padding: Int) = this
    fun setCyclic(cyclic: Boolean) = apply { this.cyclic = cyclic }

    fun build(): TimePickerView = TimePickerView(
        context, decorView, type, start, end, date ?: Calendar.getInstance(), visibleItemCount, cyclic
    )
}
