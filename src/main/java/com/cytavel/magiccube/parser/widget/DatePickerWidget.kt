/*
 * Builds a wheel-style date picker inside a horizontal, centred LinearLayout. applyLayoutAndStyle
 * reads the selected date, range, row count, text size, item height and colours through the
 * ModelBinder, clears the layout and builds a TimePickerView on it. onCreated then reads the
 * chosen date back from that picker. The shared paint and font-metrics fields turn the bound item
 * height into a line-spacing multiplier.
 */
package com.cytavel.magiccube.parser.widget

import android.content.Context
import com.cytavel.magiccube.parser.util.RpxParser
import android.graphics.Paint
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.cytavel.magiccube.model.contractmodel.BaseViewModel
import com.cytavel.magiccube.model.contractmodel.DatePickerModel
import com.cytavel.magiccube.parser.engine.ColorParser
import com.cytavel.magiccube.v2.binding2.ModelBinder
import com.cytavel.magiccube.widget.pickerview.builder.TimePickerBuilder
import com.cytavel.magiccube.widget.pickerview.view.TimePickerView
import com.cytavel.magiccube.widget.wheelview.view.WheelView
import java.util.Calendar
import java.util.Date
import kotlin.math.ceil

class DatePickerWidget(context: Context) : BaseWidgetView<LinearLayout>(context) {

    private val fontPaint by lazy { Paint() }

    private val fontMetrics by lazy { Paint.FontMetrics() }

    /**
     * Null until applyLayoutAndStyle has run for a DatePickerModel; each later bind replaces it
     * with a new picker.
     */
    private var picker: TimePickerView? = null

    override fun createView(): LinearLayout {
        return applyProgress()
    }

    protected fun applyProgress(): LinearLayout {
        val linearLayout = LinearLayout(context)
        linearLayout.layoutParams = ViewGroup.LayoutParams(-1, -1)
        linearLayout.gravity = Gravity.CENTER
        linearLayout.orientation = LinearLayout.HORIZONTAL
        return linearLayout
    }

    override fun applyLayoutAndStyle(viewModel: BaseViewModel, binding: ModelBinder) {
        super.applyLayoutAndStyle(viewModel, binding)
        // Models of any other type keep only the base layout and style, and any earlier picker is
        // left in place.
        val model = viewModel as? DatePickerModel ?: return
        // Clearing first stops a rebind from stacking a second set of wheels beside the old ones.
        view.removeAllViews()
        val options = model.options
        // The option paths are used as they stand: the selected time in millis comes from
        // `radius`, and defaults to now when unbound.
        val dateMillis = binding.getValue(options?.radius).long ?: System.currentTimeMillis()
        val itemHeight = binding.getValue(options?.height).string ?: "104rpx"
        val textSize = binding.getValue(options?.width).string ?: "40rpx"
        val rowCount = binding.getValue(options?.padding).int ?: 5
        val startMillis = binding.getValue(options?.color).long
        val endMillis = binding.getValue(options?.gravity).long
        val activeColor = binding.getValue(options?.alpha).string ?: "#242729"
        val inactiveColor = binding.getValue(options?.margin).string ?: "#BFBFBF"

        val startCalendar = Calendar.getInstance()
        // With no bound start, a fixed calendar date is set, and the time of day stays at the
        // current time.
        if (startMillis == null) {
            startCalendar.set(2010, 0, 1)
        } else {
            startCalendar.timeInMillis = startMillis
        }
        val endCalendar = Calendar.getInstance()
        // With no bound end, the range stops at the current moment.
        endCalendar.timeInMillis = endMillis ?: System.currentTimeMillis()
        val selectedCalendar = Calendar.getInstance()
        selectedCalendar.timeInMillis = dateMillis

        fontPaint.textSize = RpxParser.parse(textSize).toFloat()
        fontPaint.typeface = Typeface.MONOSPACE
        fontPaint.measureText("星期", 0, 2)
        fontPaint.getFontMetrics(fontMetrics)
        // Height of one text row in pixels: the full top-to-bottom font extent rounded up, plus 2.
        val adaptItemHeight = ceil(fontMetrics.bottom - fontMetrics.top).toInt() + 2

        // Spacing is the ratio of the bound row height to the text row height, e.g. 104 px over a
        // 40 px text row gives 2.6.
        val lineSpacingMultiplier = RpxParser.parse(itemHeight).toFloat() / adaptItemHeight
        val horizonPadding = RpxParser.parse("25rpx").toInt()

        picker = TimePickerBuilder(context)
            .setDecorView(view)
            .setTextSize(fontPaint.textSize.toInt())
            .setGravity(Gravity.CENTER)
            .setVisibleItemCount(rowCount)
            .setRange(startCalendar, endCalendar)
            .setDate(selectedCalendar)
            .setOffset(0)
            .setType(booleanArrayOf(true, true, false, false, false, false))
            .setDividerType(WheelView.DividerType.FILL)
            .setLineSpacing(lineSpacingMultiplier)
            .setTextColorOut(ColorParser.parse(inactiveColor))
            .setTextColorCenter(ColorParser.parse(activeColor))
            .setPadding(horizonPadding, 0, -horizonPadding, 0, 0, 0)
            .setCyclic(true)
            .build()
    }

    /**
     * Returns null before the picker is built; otherwise it returns whatever date the wheels
     * currently show.
     */
    fun onCreated(): Date? {
        return picker?.selectedDate
    }
}
