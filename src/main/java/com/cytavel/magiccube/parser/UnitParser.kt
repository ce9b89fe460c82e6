package com.cytavel.magiccube.parser

import android.app.Activity
import com.cytavel.magiccube.model.MagicValue
import com.cytavel.magiccube.parser.util.RpxParser

/** Reads template length values (see [RpxParser] for the units). */
object UnitParser {
    fun parseValue(value: String?): MagicValue = RpxParser.parse(value)

    fun parse(value: String?): MagicValue = RpxParser.parse(value)

    fun parseFloat(value: String): Float = RpxParser.parse(value).toFloat()

    fun isActivityDestroyed(activity: Activity): Boolean = RpxParser.isActivityFinishing(activity)
}
