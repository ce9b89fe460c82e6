/*
 * Shows three linked wheels for day, hour and minute and lets the user pick a moment between a
 * start and an end time. setTimeRange fills the wheels in a fixed order and then attaches
 * listeners, and later selections cascade from day to hour to minute. The day and hour listeners
 * pass their entry to an updater that writes the shared TimeState, and the minute listener does
 * the same before handing that state to callback. The hour and minute lists are cached in maps by
 * role (start day or hour, end, normal, the "now" row, the empty minute), and the format* helpers
 * read those maps. Touch flags record whether a change came from the user or from code, and that
 * decides how the next wheel picks its position.
 */
package com.cytavel.vehicle.ui.widget.datepicker.date

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.cytavel.vehicle.ui.R
import com.cytavel.vehicle.ui.utils.DateUtils
import com.cytavel.vehicle.ui.widget.datepicker.date.adapter.ListWheelAdapter
import com.cytavel.vehicle.ui.widget.datepicker.date.model.Day
import com.cytavel.vehicle.ui.widget.datepicker.date.model.Hour
import com.cytavel.vehicle.ui.widget.datepicker.date.model.TimeListBuilder
import com.cytavel.vehicle.ui.widget.datepicker.date.updater.DateUpdater
import com.cytavel.vehicle.ui.widget.datepicker.date.updater.HourUpdater
import com.cytavel.vehicle.ui.widget.datepicker.date.updater.MinuteUpdater
import com.cytavel.vehicle.ui.widget.datepicker.wheelview.view.WheelView
import org.joda.time.DateTime
import org.joda.time.MutableDateTime
import kotlin.math.max

/**
 * Only the view's own hour and minute lists are replaced when the day changes; dayData is rebuilt
 * only by setTimeRange.
 */
class DateWheelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * MODE_FIXED is stored in selectionFlag, which some methods compare against the literal 1.
     */
    companion object {
        const val MODE_NONE = 0
        const val MODE_FIXED = 1
        private const val TOUCH_DAY = 1
        private const val TOUCH_HOUR = 2
        private const val KEY_START_HOUR = "data_start_hour"
        private const val KEY_NORMAL_HOUR = "data_normal_hour"
        private const val KEY_END_HOUR = "data_end_hour"
        private const val KEY_NOW_HOUR = "data_now_hour"
        private const val KEY_START_MINUTE = "data_start_minute"
        private const val KEY_NORMAL_MINUTE = "data_normal_minute"
        private const val KEY_END_MINUTE = "data_end_minute"
        private const val KEY_EMPTY_MINUTE = "data_empty_minute"
    }

    /**
     * Set to TOUCH_DAY or TOUCH_HOUR by the touch listeners, and reset to 0 by
     * setSelectedDateTime, so 0 means the change came from code.
     */
    private var touchSource = 0 // 0: default, 1: day, 2: hour
    /**
     * Values outside 1..59 fall back to 5, so the modulo in setTimeRange never divides by zero.
     */
    var minuteStep = 5
        set(value) {
            field = if (value in 1..59) value else 5
        }
    /**
     * Set in updateMinuteWheel when the last touch was not on the day wheel. updateHourWheel
     * prefers it when restoring the hour after a day change.
     */
    private var lastHour: Hour? = null
    /**
     * Stays true after the first touch on the hour wheel until setSelectedDateTime clears it.
     */
    private var hourTouched = false
    private var selectionFlag = 0

    var startTimeInterval =
        0  // 开始时间间隔，单位为分钟

    /**
     * Used when no entry matches the wanted hour. An out-of-range value falls back to 8.
     */
    var defaultSelectedHour: Int = 8 // 默认选中的小时
        set(value) {
            field = if (value in 0..23) value else 8
        }

    private var selectedTime = DateTime()
    private var dayData: List<Day> = ArrayList()
    private var hourData: List<Hour> = ArrayList()
    private var minuteData: List<Int> = ArrayList()
    /**
     * One instance is kept and changed in place by the updaters, so callback gets the same object
     * every time.
     */
    private var timeState = TimeState()
    /**
     * Rebuilt on every setTimeRange call. formatHourLabels reads it, so it must be filled before
     * any hour labels are made.
     */
    var hourDataMap: HashMap<String, List<Hour>> = HashMap()
    var minuteDataMap: HashMap<String, List<Int>> = HashMap()
    /**
     * When set, a formatter replaces the built-in Chinese label for its wheel.
     */
    var dayformater: ((Day) -> String)? = null
    var hourformater: ((Hour) -> String)? = null
    var minuteformater: ((Int) -> String)? = null
    /**
     * The setter restyles all three wheels through setDefaultStyle. That also resets text sizes
     * and centre colour set earlier through the public setters.
     */
    var itemsVisibleCount: Int = 5
        set(value) {
            field = value
            applyDefaultStyles()
        }
    var supportToday: Boolean = true
    var supportTodayText: String = "现在"
    /**
     * Called only from the minute listener, so a change of day or hour reaches it only through the
     * cascade down to the minute wheel.
     */
    var callback: ((TimeState) -> Unit)? = null

    /**
     * Created without locking because the view is used from one thread. Each adapter is reused and
     * only its items are swapped.
     */
    private val dayAdapter: ListWheelAdapter<String> by lazy(LazyThreadSafetyMode.NONE) {
        ListWheelAdapter(ArrayList<String>())
    }

    private val hourAdapter: ListWheelAdapter<String> by lazy(LazyThreadSafetyMode.NONE) {
        ListWheelAdapter(ArrayList<String>())
    }

    private val minuteAdapter: ListWheelAdapter<String> by lazy(LazyThreadSafetyMode.NONE) {
        ListWheelAdapter(ArrayList<String>())
    }

    private val dayStrategy: DateUpdater by lazy {
        DateUpdater()
    }

    private val hourStrategy: HourUpdater by lazy {
        HourUpdater()
    }

    private val minuteStrategy: MinuteUpdater by lazy {
        MinuteUpdater()
    }

    private val dayView: WheelView
    private val hourView: WheelView
    private val minuteView: WheelView

    /**
     * Inflates the layout into this view and gets the three wheels before any styling, because
     * setDefaultStyle needs them.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.view_date_wheel, this, true)
        dayView = findViewById(R.id.dayView)
        hourView = findViewById(R.id.hourView)
        minuteView = findViewById(R.id.minuteView)
        applyDefaultStyles()
    }

    /**
     * Uses the last day together with the last entry of the hour and minute lists that are loaded
     * now. max(..., 0) turns the -1 placeholders into 0. An empty day list gives the current time.
     */
    val maxTime: DateTime
        get() = when {
            dayData.isNullOrEmpty() -> DateTime.now()
            hourData.isNullOrEmpty() -> dayData[dayData.size - 1].dateTime.withTime(0, 0, 0, 0)
            minuteData.isNullOrEmpty() -> dayData[dayData.size - 1].dateTime.withTime(
                max(
                    hourData[hourData.size - 1].hour,
                    0
                ), 0, 0, 0
            )
            else -> dayData[dayData.size - 1].dateTime.withTime(
                max(hourData[hourData.size - 1].hour, 0),
                max(minuteData[minuteData.size - 1], 0), 0, 0
            )
        }

    private fun applyDefaultStyles() {
        dayView.setDefaultStyle()
        hourView.setDefaultStyle()
        minuteView.setDefaultStyle()
    }

    /**
     * Runs at creation and whenever itemsVisibleCount changes. It overwrites any style given
     * through the public setters below.
     */
    private fun WheelView.setDefaultStyle() {
        setCyclic(false)
        setLineSpacingMultiplier(2.0f)
        setTextSize(16.0f)
        setCenterTextSize(17.0f)
        setAlphaGradient(true)
        setTextColorCenter(ContextCompat.getColor(this@DateWheelView.context, R.color.color_333333))
        setItemsVisibleCount(itemsVisibleCount)
    }

    /**
     * Converts epoch milliseconds to DateTime and always uses MODE_NONE.
     */
    fun setTimeRangeMillis(
        startMillis: Long,
        endMillis: Long,
        selectedMillis: Long = startMillis
    ) {
        setTimeRange(
            DateTime(startMillis),
            DateTime(endMillis),
            DateTime(selectedMillis),
            MODE_NONE
        )
    }

    fun setTimeRange(
        startTime: DateTime,
        endTime: DateTime,
        selectedDateTime: DateTime = startTime,
        flag: Int = MODE_NONE
    ) {
        // Start and selection are moved up to the next whole minute. An end before the rounded
        // start makes the call do nothing.
        val min = roundUpToMinute(startTime)
        val minTime = roundUpToMinute(selectedDateTime)
        if (min.isAfter(endTime)) return
        this.selectedTime = minTime
        this.selectionFlag = flag
        // If the selection lies outside start..end after the start interval is applied, it is
        // moved to the adjusted start.
        val start = applyStartInterval(min, startTimeInterval)
        if (!(start.millis <= (selectedTime.millis)
                    && selectedTime.millis <= endTime.millis)
        ) {
            this.selectedTime = start
        }

        // Minutes to the next multiple of minuteStep. For example, minute 52 with step 5 gives 5 -
        // 2 = 3. It goes through applyStartInterval, which adds it only when the result is in
        // another hour or day.
        val interval = if (selectedTime.minuteOfHour % minuteStep == 0) {
            0
        } else {
            minuteStep - (selectedTime.minuteOfHour % minuteStep)
        }
        selectedTime = applyStartInterval(selectedTime, interval)

        // The order matters. The day list must exist before the hour maps, and the hour maps
        // before updateHourWheelForDay reads them. The minute maps come before
        // updateMinuteWheelForTime.
        updateDayWheel(start, endTime, selectedTime)
        // The hour and minute tables depend only on start and end, so they are built once here and
        // not per day.
        buildHourData(start, endTime)
        updateHourWheelForDay(Day(flag = 0, dateTime = selectedTime), start, endTime)
        buildMinuteData(start, endTime)
        updateMinuteWheelForTime(selectedTime, start, endTime)

        // Both touch listeners return false, so the wheel still handles the touch and only the
        // source is recorded.
        dayView.setOnTouchListener { _, _ ->
            touchSource = TOUCH_DAY
            false
        }
        hourView.setOnTouchListener { _, _ ->
            touchSource = TOUCH_HOUR
            hourTouched = true
            false
        }

        // Listeners capture this call's start and end. A later setTimeRange replaces them.
        dayView.setOnItemSelectedListener {
            updateHourWheel(start, endTime, it)
            // Re-selects the hour so its listener reloads the minutes for the new day.
            hourView.onItemSelected()
            if (TimeListBuilder.isOutOfRange(dayData, it)) return@setOnItemSelectedListener
            val day = dayData[it]
            dayStrategy.apply(day, timeState)
        }
        hourView.setOnItemSelectedListener {
            updateMinuteWheel(start, endTime, it)
            minuteView.onItemSelected()
            if (TimeListBuilder.isOutOfRange(hourData, it)) return@setOnItemSelectedListener
            hourStrategy.apply(hourData[it], timeState)
        }
        // The end of the cascade, and the only place that notifies callback.
        minuteView.setOnItemSelectedListener { i ->
            if (TimeListBuilder.isOutOfRange(minuteData, i)) return@setOnItemSelectedListener
            minuteStrategy.applyMinute(minuteData[i], timeState)
            callback?.invoke(timeState)
        }
    }

    /**
     * For example, 10:15:20.300 plus 40 seconds is 10:16:00.300, and minus 300 ms it is
     * 10:16:00.000. An exact minute is returned unchanged.
     */
    private fun roundUpToMinute(dateTime: DateTime): DateTime {
        var roundedTime = dateTime
        val millis = roundedTime.millis % 1000
        val second = roundedTime.secondOfMinute
        if (millis > 0 || second > 0) {
            roundedTime = roundedTime.plusSeconds(60 - second).minusMillis(millis.toInt())
        }
        return roundedTime
    }

    /**
     * Adds the interval only when the sum falls in another hour or day of year. For example, 10:20
     * + 45 gives 11:05, but 10:20 + 30 returns 10:20. Zero or a negative value returns start.
     */
    private fun applyStartInterval(start: DateTime, startTimeInterval: Int): DateTime {
        if (startTimeInterval <= 0) {
            return start
        }
        var tempStart = start

        if (tempStart.plusMinutes(startTimeInterval).hourOfDay != start.hourOfDay
            || tempStart.plusMinutes(startTimeInterval).dayOfYear != start.dayOfYear
        ) {
            tempStart = tempStart.plusMinutes(startTimeInterval)
        }

        return tempStart
    }

    /**
     * Needs dayData to be filled by setTimeRange first, or dayData[0] throws. Clearing the touch
     * state makes the hour and minute wheels follow selectedTime.
     */
    fun setSelectedDateTime(selectedDateTime: DateTime) {
        touchSource = 0
        hourTouched = false
        this.selectedTime = selectedDateTime
        val startYear = dayData[0].dateTime.year
        val endYear = dayData[dayData.size - 1].dateTime.year
        val index = findDayIndex(dayData, startYear, endYear, selectedDateTime)
        dayView.currentItem = index
        dayView.onItemSelected()
    }

    /**
     * hourIndex points into hourData, which formatHourLabels has just replaced for the selected
     * day.
     */
    private fun updateMinuteWheel(start: DateTime, end: DateTime, hourIndex: Int) {
        if (TimeListBuilder.isOutOfRange(hourData, hourIndex)) {
            return
        }
        val hour = hourData[hourIndex]

        // An hour with flag 1 is the "now" row. For it the minute wheel shows the -1 placeholder,
        // which formats as an empty label.
        if (hour.flag != 1) {
            // For a change from code, only the position moves to the aligned minute of
            // selectedTime. The minute list is not reloaded, and a missing minute selects 0.
            if (touchSource == 0) {
                val index = minuteData.indexOf(TimeListBuilder.alignMinute(selectedTime, minuteStep))
                minuteView.currentItem = max(index, 0)
            } else {
                val oldPosition = minuteView.currentItem
                if (TimeListBuilder.isOutOfRange(dayData, dayView.currentItem)) return
                val day = dayData[dayView.currentItem].dateTime.dayOfYear
                // True when the last touch was on the hour wheel, so that hour is remembered as
                // lastHour.
                val isDayChanged = touchSource != 1
                if (isDayChanged) {
                    lastHour = hour
                }
                minuteData = getMinuteItems(day, hour.hour, start, end)
                minuteAdapter.items = formatMinuteLabels(minuteData)
                minuteView.adapter = minuteAdapter
                // Keeps the old row and clamps it to the last entry when the new list is shorter.
                minuteView.currentItem =
                    if (oldPosition >= minuteData.size) minuteData.size - 1 else oldPosition
            }
        } else {
            minuteAdapter.items = formatMinuteLabels(minuteDataMap[KEY_EMPTY_MINUTE]?:ArrayList())
            minuteView.adapter = minuteAdapter
        }
    }

    /**
     * oldHour is read from the previous hourData before formatHourLabels replaces that list for
     * the new day.
     */
    private fun updateHourWheel(start: DateTime, end: DateTime, dayIndex: Int) {
        val oldPosition = hourView.currentItem
        if (TimeListBuilder.isOutOfRange(hourData, oldPosition)) return
        val oldHour = hourData[oldPosition]
        if (TimeListBuilder.isOutOfRange(dayData, dayIndex)) return
        val day = dayData[dayIndex]

        hourAdapter.items = formatHourLabels(day, start, end)
        hourView.adapter = hourAdapter
        var index: Int
        // After the user has touched the hour wheel, the same hour value is kept if the new day
        // offers it. Otherwise the nearest end is used: an old hour of 22 against 8..20 gives the
        // last row, and 6 gives row 0.
        if (hourTouched) {
            if (hourData.contains(oldHour) || oldHour.flag == 1) {
                val lastHourCopy = this.lastHour
                index = if (this.lastHour != null && hourData.contains(lastHourCopy)) {
                    hourData.indexOfFirst { it.hour == lastHourCopy!!.hour }
                } else {
                    hourData.indexOfFirst { it.hour == oldHour.hour }
                }
            } else {
                index = if (hourData.first().hour <= oldHour.hour && hourData.last().hour < oldHour.hour) {
                    hourData.size - 1
                } else {
                    0
                }
            }
        } else if (touchSource != 0) {
            // The user changed the day without touching the hour, so defaultSelectedHour is
            // applied. On the first day, row 0 is used when the first offered hour is already at
            // or past it, and so is a leading "now" row.
            val firstHour = hourData.first()
            // defaultSelectedHour is looked up by its hour value in the list. If that hour is not
            // offered, the first entry is chosen.
            index = if (dayIndex == 0 && firstHour.hour >= defaultSelectedHour || firstHour.flag == 1) {
                0
            } else {
                max(hourData.indexOfFirst { it.hour == defaultSelectedHour }, 0)
            }
        } else {
            // A change from code. Fixed mode with supportToday selects the "now" row, and
            // otherwise the hour of selectedTime.
            index = if (supportToday && MODE_FIXED == selectionFlag ) 0 else findHourIndex(selectedTime)
        }
        hourView.currentItem = index
    }

    /**
     * Both years bound the day search in findDayIndex.
     */
    private fun updateDayWheel(start: DateTime, end: DateTime, value: DateTime) {
        val startYear = start.year
        val endYear = end.year
        dayData =
            TimeListBuilder.buildDays(start, end, supportToday, minuteStep)
        val index = findDayIndex(dayData, startYear, endYear, value)
        dayAdapter.items = formatDayLabels(dayData)
        dayView.adapter = dayAdapter

        // Fixed mode with supportToday always starts on the first day.
        if (supportToday && selectionFlag == MODE_FIXED){
            dayView.currentItem = 0
        }else{
            dayView.currentItem = index
        }
        // 在下一帧触发日期选中
        post {
            // Deferring the call means it runs after setTimeRange has attached the item-selected
            // listeners.
            dayView.onItemSelected()
        }
    }

    /**
     * Called with a flag 0 Day, so the "now" hour list is never chosen here.
     */
    private fun updateHourWheelForDay(day: Day, start: DateTime, end: DateTime) {
        hourAdapter.items = formatHourLabels(day, start, end)
        val hourIndex = if (selectionFlag == 1) {
            0
        } else {
            findHourIndex(day.dateTime)
        }
        hourView.currentItem = hourIndex
        hourView.adapter = hourAdapter
    }

    private fun updateMinuteWheelForTime(
        time: DateTime,
        start: DateTime,
        end: DateTime
    ) {
        // Fixed mode with supportToday shows only the empty minute. Otherwise the start, end or
        // normal minute list is picked by day and hour.
        minuteData = if (supportToday && selectionFlag == MODE_FIXED){
            minuteDataMap[KEY_EMPTY_MINUTE]
        }else{
            getMinuteItems(time.dayOfYear, time.hourOfDay, start, end)
        }?:ArrayList()

        minuteAdapter.items = formatMinuteLabels(minuteData)
        minuteView.adapter = minuteAdapter
    }

    /**
     * A day with flag 1 or today's date is shown as 今天, tomorrow as 明天, and any other day with the
     * pattern M月d日 (for example 3月5日), with a trailing space.
     */
    private fun formatDayLabels(list: List<Day>): List<String> =
        list.map {
            dayformater?.invoke(it)
                ?: if (it.flag == 1 || DateUtils.isToday(it.dateTime)) {
                    "今天"
                } else if (DateUtils.isTomorrow(it.dateTime)) {
                    "明天"
                } else {
                    it.dateTime.toString("M月d日 ")
                }
        }

    /**
     * Also replaces hourData. Every hour index read afterwards refers to the list chosen here.
     */
    private fun formatHourLabels(
        day: Day,
        start: DateTime,
        end: DateTime
    ): List<String> {
        // The start and end days are matched by year and day of year. A one-day range matches the
        // start first.
        hourData = when {
            day.flag == 1 && supportToday -> hourDataMap[KEY_NOW_HOUR]
            day.dateTime.year == start.year && day.dateTime.dayOfYear == start.dayOfYear ->
                hourDataMap[KEY_START_HOUR]
            day.dateTime.year == end.year && day.dateTime.dayOfYear == end.dayOfYear ->
                hourDataMap[KEY_END_HOUR]
            else -> hourDataMap[KEY_NORMAL_HOUR]
        }?: ArrayList()

        return hourData.map {
            hourformater?.invoke(it)
                ?: when {
                    it.flag == 1 -> supportTodayText
                    it.hour >= 0 -> {
                        // Hours are written with two digits, so 7 becomes 07点. Negative
                        // placeholders become an empty label.
                        String.format("%d%d点", it.hour / 10, it.hour % 10)
                    }
                    else -> ""
                }
        }
    }

    private fun formatMinuteLabels(list: List<Int>): List<String> =
        list.map {
            minuteformater?.invoke(it) ?: if (it >= 0) {
                // Two-digit minutes, for example 5 becomes 05分. The -1 placeholder becomes empty.
                String.format("%d%d分", it / 10, it % 10)
            } else {
                ""
            }
        }

    /**
     * Matches on day of year and hour only. If no list is cached, it returns an empty list.
     */
    private fun getMinuteItems(
        dayOfYear: Int,
        hour: Int,
        start: DateTime,
        end: DateTime
    ): List<Int> = when {
        dayOfYear == start.dayOfYear && hour == start.hourOfDay ->
            minuteDataMap[KEY_START_MINUTE]
        dayOfYear == end.dayOfYear && hour == end.hourOfDay ->
            minuteDataMap[KEY_END_MINUTE]
        else -> minuteDataMap[KEY_NORMAL_MINUTE]
    }?:ArrayList()

    /**
     * The middle argument picks the list variant: 1 for the start day, 3 for the end day and 2 for
     * the days between.
     */
    private fun buildHourData(start: DateTime, end: DateTime) {
        hourDataMap[KEY_START_HOUR] =
            TimeListBuilder.buildHours(start, end, 1, supportToday, minuteStep)
        hourDataMap[KEY_END_HOUR] =
            TimeListBuilder.buildHours(start, end, 3, supportToday, minuteStep)
        hourDataMap[KEY_NORMAL_HOUR] =
            TimeListBuilder.buildHours(start, end, 2, supportToday, minuteStep)
        // A one-entry list used as the hours of a day with flag 1, so that day only offers the
        // "now" row.
        val hours = ArrayList<Hour>()
        hours.add(Hour(1, -1))
        hourDataMap[KEY_NOW_HOUR] = hours
    }

    private fun buildMinuteData(start: DateTime, end: DateTime) {
        // The -1 placeholder shown when no real minutes apply.
        minuteDataMap[KEY_EMPTY_MINUTE] = listOf(-1)
        minuteDataMap[KEY_START_MINUTE] = TimeListBuilder.buildMinutes(start, end, 1, minuteStep)
        minuteDataMap[KEY_NORMAL_MINUTE] = TimeListBuilder.buildMinutes(start, end, 2, minuteStep)
        minuteDataMap[KEY_END_MINUTE] = TimeListBuilder.buildMinutes(start, end, 3, minuteStep)
    }

    /**
     * Matches the first entry with the same day of year. A year outside the range or no match
     * gives 0.
     */
    private fun findDayIndex(
        days: List<Day>,
        startYear: Int,
        endYear: Int,
        value: DateTime
    ): Int = if (value.year in startYear..endYear) {
        val day = days.firstOrNull { it.dateTime.dayOfYear == value.dayOfYear }
        if (day != null) max(days.indexOf(day), 0) else 0
    } else {
        0
    }

    /**
     * Tries the hour of time, then defaultSelectedHour, then row 0. For example, 03:00 against
     * hours 8..22 with default 8 gives row 0.
     */
    private fun findHourIndex(time: DateTime): Int {
        var index = hourData.indexOfFirst { it.hour == time.hourOfDay }
        if (index == -1) {
            index = hourData.indexOfFirst { it.hour == defaultSelectedHour }
        }
        return max(index, 0)
    }

    /**
     * Each style setter applies the value to all three wheels. A later change to itemsVisibleCount
     * resets it.
     */
    fun setTextStyleCenter(typeface: Typeface) {
        dayView.setTextStyleCenter(typeface)
        hourView.setTextStyleCenter(typeface)
        minuteView.setTextStyleCenter(typeface)
    }

    fun setTextSizeCenter(textSize: Float) {
        dayView.setCenterTextSize(textSize)
        hourView.setCenterTextSize(textSize)
        minuteView.setCenterTextSize(textSize)
    }

    fun setTextSize(textSize: Float) {
        dayView.setTextSize(textSize)
        hourView.setTextSize(textSize)
        minuteView.setTextSize(textSize)
    }

    fun setLineSpacingMultiplier(lineSpacingMultiplier: Float) {
        dayView.setLineSpacingMultiplier(lineSpacingMultiplier)
        hourView.setLineSpacingMultiplier(lineSpacingMultiplier)
        minuteView.setLineSpacingMultiplier(lineSpacingMultiplier)
    }

    fun setDividerColor(dividerColor: Int) {
        dayView.setDividerColor(dividerColor)
        hourView.setDividerColor(dividerColor)
        minuteView.setDividerColor(dividerColor)
    }

    /**
     * The updaters write into this, and callback receives it. It is mutable, so a holder that
     * keeps it sees later selections.
     */
    data class TimeState(
        var dateTime: MutableDateTime = MutableDateTime(),
        var flag: Int = 0
    )
}
