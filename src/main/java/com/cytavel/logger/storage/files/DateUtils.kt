/*
 * Reads the device's current date and hour from Calendar, using the default time zone and locale.
 */
package com.cytavel.logger.storage.files

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

internal object DateUtils {

    /**
     * Returns an eight-digit string made of a four-digit year, two-digit month and two-digit day,
     * with no separators.
     */
    fun getTodayDate(): String {
        val calendar = Calendar.getInstance()
        return SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(calendar.time)
    }


    fun getCurrentHour(): Int {
        val calendar = Calendar.getInstance()
        return calendar.get(Calendar.HOUR_OF_DAY) // 获取当前小时（0-23）
    }
}
