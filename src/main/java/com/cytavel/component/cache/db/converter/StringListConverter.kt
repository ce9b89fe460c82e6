/*
 * Stores a string list as one comma-joined text, so items containing commas split into extra
 * items, and an empty list reads back as [""].
 */
package com.cytavel.component.cache.db.converter

import androidx.room.TypeConverter

class StringListConverter {

    @TypeConverter
    fun joinStrings(list: List<String>?): String? {
        return list?.joinToString(separator = ",")
    }

    @TypeConverter
    fun splitString(string: String?): List<String>? {
        return string?.split(",")
    }

}
