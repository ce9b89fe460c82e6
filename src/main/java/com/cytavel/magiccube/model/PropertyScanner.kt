/*
 * Uses reflection to build per-parser field metadata, and converts names between hyphen and camel
 * case. scanProperties walks only the class's own declared fields, not inherited ones. It records
 * each annotated field as a PropertyModel keyed by field name and stores the resulting map in
 * PropertyParser.propertyCache under the parser. Both String extensions use patterns compiled once
 * at file level.
 */
package com.cytavel.magiccube.model

import com.cytavel.magiccube.model.property.BooleanProperty
import com.cytavel.magiccube.model.property.EnumProperty
import com.cytavel.magiccube.model.property.IntProperty
import com.cytavel.magiccube.model.property.MapProperty
import com.cytavel.magiccube.model.property.StringProperty
import com.cytavel.magiccube.parser.PropertyParser
import java.util.regex.Pattern
import kotlin.reflect.KClass

/**
 * Group 1 captures the single word character that follows each dash.
 */
private val dashPattern = Pattern.compile("-(\\w)")
private val upperCasePattern = Pattern.compile("[A-Z]")

/**
 * 扫描类中带属性注解的字段，并缓存到对应解析器
 */
fun scanProperties(clazz: KClass<*>, parser: PropertyParser<*>) {
    // Any reflection failure is printed, and the cache entry is not written, because the map is
    // stored only after the loop finishes.
    try {
        val properties = HashMap<String, PropertyModel>()
        clazz.java.declaredFields.forEach {
            // Any annotation qualifies, even an unrelated one; such fields end up with the UNKNOWN
            // type.
            if (it.annotations.isNotEmpty()) {
                val propertyModel = PropertyModel()
                propertyModel.name = it.name
                // The first match in this order wins, so a field carrying both StringProperty and
                // IntProperty is recorded as StringProperty.
                when {
                    it.isAnnotationPresent(StringProperty::class.java) -> {
                        propertyModel.type = PropertyModel.PropertyType.StringProperty
                    }
                    it.isAnnotationPresent(IntProperty::class.java) -> {
                        propertyModel.type = PropertyModel.PropertyType.IntProperty
                    }
                    it.isAnnotationPresent(BooleanProperty::class.java) -> {
                        propertyModel.type = PropertyModel.PropertyType.BooleanProperty
                    }
                    it.isAnnotationPresent(EnumProperty::class.java) -> {
                        propertyModel.type = PropertyModel.PropertyType.EnumProperty
                        // EnumProperty is looked up by type, so its position among the field's
                        // annotations does not matter.
                        propertyModel.enumName = it.getAnnotation(EnumProperty::class.java).enumName
                    }
                    it.isAnnotationPresent(MapProperty::class.java) -> {
                        propertyModel.type = PropertyModel.PropertyType.MapProperty
                    }
                }
                if (propertyModel.type == null) {
                    propertyModel.type = PropertyModel.PropertyType.UNKNOWN
                }
                properties[it.name] = propertyModel
            }
        }
        // Replaces any map stored earlier for the same parser.
        PropertyParser.propertyCache[parser] = properties
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * 中横线转换为驼峰命名
 */
fun String.hyphenToCamel(): String {
    // For example "font-size" becomes "fontSize"; in "a--b" only the second dash is followed by a
    // word character, so the result is "a-B".
    val matcher = dashPattern.matcher(this)
    val result = StringBuffer()
    while (matcher.find()) {
        val replacement = matcher.group(1).uppercase()
        matcher.appendReplacement(result, replacement)
    }
    matcher.appendTail(result)
    return result.toString()
}

/**
 * 驼峰转换为中划线命名
 */
fun String.camelToHyphen(): String {
    // Only ASCII capitals match; "fontSize" first becomes "font-Size", and a leading capital
    // yields a leading dash, as in "Font" giving "-font".
    val matcher = upperCasePattern.matcher(this)
    val result = StringBuffer()
    while (matcher.find()) {
        val replacement = "-${matcher.group(0)}"
        matcher.appendReplacement(result, replacement)
    }
    matcher.appendTail(result)
    // The whole result is lowercased, which also lowers the capitals that were moved behind the
    // new dashes.
    return result.toString().lowercase()
}
