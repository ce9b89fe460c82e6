/*
 * Wraps one cached value and tags it with a type code chosen from its runtime class; the
 * ContentType IntDef limits annotated ints to those codes during lint checks.
 */
package com.cytavel.component.cache.db.entity

import androidx.annotation.IntDef

data class ContentModel(val content: Any?) {

    /**
     * Checked top-down: e.g. 3 gives TYPE_INT, 2.5f gives TYPE_FLOAT, and null, a Long or a list
     * falls through to TYPE_OBJECT.
     */
    val contentType: Int = when (content) {
        is Int -> {
            TYPE_INT
        }
        is String -> {
            TYPE_STRING
        }
        is Float -> {
            TYPE_FLOAT
        }
        is Double -> {
            TYPE_DOUBLE
        }
        is Boolean -> {
            TYPE_BOOLEAN
        }
        else -> {
            TYPE_OBJECT
        }
    }

    override fun toString(): String {
        return "ContentModel(contentType = $contentType, content:$content)"
    }

    companion object {
        const val TYPE_INT = 1
        const val TYPE_STRING = 2
        const val TYPE_BOOLEAN = 3
        const val TYPE_FLOAT = 4
        const val TYPE_DOUBLE = 5
        const val TYPE_OBJECT = 6
    }

    @IntDef(
        value = [
            TYPE_INT,
            TYPE_STRING,
            TYPE_BOOLEAN,
            TYPE_FLOAT,
            TYPE_DOUBLE,
            TYPE_OBJECT,
        ]
    )
    @Retention(AnnotationRetention.SOURCE)
    @Target(AnnotationTarget.FIELD, AnnotationTarget.VALUE_PARAMETER)
    annotation class ContentType

}
