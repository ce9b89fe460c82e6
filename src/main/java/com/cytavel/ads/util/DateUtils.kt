/*
 * Parses and formats date-time strings with a new SimpleDateFormat per call in the default locale
 * and time zone, defaulting to yyyy-MM-dd HH:mm:ss. No method throws on bad input: parsing
 * failures map to a per-method sentinel (0 millis, false, -1 or null), and only parseToMillis logs
 * the error through AdLog.
 */
package com.cytavel.ads.util

import com.cytavel.ads.ext.AdLog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object DateUtils {

    /**
     * 解析自定义格式时间字符串
     *
     * @param timeStr 时间字符串
     * @param format 格式字符串，例如 "yyyy-MM-dd HH:mm:ss"
     * @return 时间戳（毫秒），为空或解析失败返回 0
     */
    fun parseToMillis(timeStr: String?, format: String = "yyyy-MM-dd HH:mm:ss"): Long {
        if (timeStr.isNullOrEmpty()) return 0
        return try {
            val sdf = SimpleDateFormat(format, Locale.getDefault())
            // parse reads from the start of the string and is lenient, so trailing text is ignored
            // and an out-of-range field such as month 13 rolls into the next year; a failure
            // returns 0, the same value as the epoch instant.
            sdf.parse(timeStr)?.time ?: 0
        } catch (t: Throwable) {
            AdLog.log(t)
            0
        }
    }

    /**
     * 判断给定时间是否与今天同月同日（不比较年份）
     *
     * @param timeStr 时间字符串
     * @param format 格式字符串，可选，默认 "yyyy-MM-dd HH:mm:ss"
     * @return true 表示月和日都与今天相同，false 表示否
     */
    fun isSameDay(timeStr: String?, format: String = "yyyy-MM-dd HH:mm:ss"): Boolean {
        if (timeStr.isNullOrEmpty()) return false

        return try {
            val sdf = SimpleDateFormat(format, Locale.getDefault())
            val date = sdf.parse(timeStr)
            if (date != null) {
                val calendar = Calendar.getInstance().apply { time = date }
                val now = Calendar.getInstance()

                (calendar.get(Calendar.MONTH) == now.get(Calendar.MONTH)) &&
                        (calendar.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH))
            } else {
                false
            }
        } catch (t: Throwable) {
            false
        }
    }

    /**
     * 判断给定时间与当前时间相差的年数
     *
     * @param timeStr 时间字符串
     * @param format 格式字符串，可选，默认 "yyyy-MM-dd HH:mm:ss"
     * @return 相差的年数，解析失败返回 -1
     */
    fun yearDiffFromNow(timeStr: String?, format: String = "yyyy-MM-dd HH:mm:ss"): Int {
        if (timeStr.isNullOrEmpty()) return -1

        return try {
            val sdf = SimpleDateFormat(format, Locale.getDefault())
            val date = sdf.parse(timeStr)
            if (date != null) {
                // 获取目标时间的 Calendar
                val calendar = Calendar.getInstance().apply { time = date }
                val nowCalendar = Calendar.getInstance()

                // Only calendar years are subtracted, so "2023-12-31 23:59:59" read on 1 January
                // 2024 gives 1; a date in a later year gives a negative number, and a date in the
                // following year gives -1, the same as the failure value.
                nowCalendar.get(Calendar.YEAR) - calendar.get(Calendar.YEAR)
            } else {
                -1
            }
        } catch (th: Throwable) {
            -1
        }
    }

    /**
     * 将时间字符串转为中文日期格式：yyyy年MM月dd日
     *
     * @param timeStr 原始时间字符串
     * @param inputFormat 输入格式，默认 "yyyy-MM-dd HH:mm:ss"
     * @return 格式化后的字符串或 null
     */
    fun formatToChineseDate(timeStr: String?, inputFormat: String = "yyyy-MM-dd HH:mm:ss"): String? {
        return try {
            // Returning inside try leaves the whole function with null for null or empty input.
            if (timeStr.isNullOrEmpty()) return null

            val sdf = SimpleDateFormat(inputFormat, Locale.getDefault())
            val date = sdf.parse(timeStr)
            if (date != null) {
                val targetFormat = SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault())
                targetFormat.format(date)
            } else {
                null
            }
        } catch (th: Throwable) {
            null
        }
    }


    /**
     * 格式化任意时间戳
     * @param millis 时间戳
     * @param pattern 输出格式，默认 "yyyy-MM-dd HH:mm:ss"
     */
    fun formatMillis(millis: Long, pattern: String = "yyyy-MM-dd HH:mm:ss"): String? {
        return try {
            // An invalid pattern makes the SimpleDateFormat constructor throw
            // IllegalArgumentException, which becomes null.
            val sdf = SimpleDateFormat(pattern, Locale.getDefault())
            sdf.format(Date(millis))
        } catch (th: Throwable) {
            null
        }
    }
}
