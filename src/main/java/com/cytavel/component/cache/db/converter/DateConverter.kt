/*
 * Maps Date columns to epoch-millisecond Longs and back; a null Date is stored as 0, which reads
 * back as the epoch instant.
 */
package com.cytavel.component.cache.db.converter

import androidx.room.TypeConverter
import java.util.Date

class DateConverter {

    @TypeConverter
    fun toDate(timestamp: Long): Date {
        return Date(timestamp)
    }

    @TypeConverter
    fun toTimestamp(date: Date?): Long {
        return date?.time ?: 0
    }

}
