/*
 * Lets Room store a ContentModel column as Gson JSON text and read it back.
 */
package com.cytavel.component.cache.db.converter

import androidx.room.TypeConverter
import com.google.common.reflect.TypeToken
import com.google.gson.Gson
import com.cytavel.component.cache.db.entity.ContentModel

class ContentModelConverter {

    private val gson = Gson()

    @TypeConverter
    fun toJson(content: ContentModel): String {
        return gson.toJson(content)
    }

    @TypeConverter
    fun fromJson(json: String): ContentModel {
        // Because content is declared Any?, Gson decodes it by JSON shape, so numbers come back as
        // Double and objects come back as maps.
        val type = object : TypeToken<ContentModel>(){}.type
        return gson.fromJson(json, type)
    }

}
