/*
 * Holds what scanProperties records about one field. propertyType is just type, and enumClass is
 * worked out from enumName on every read.
 */
package com.cytavel.magiccube.model

import kotlin.reflect.KClass

/** One annotated model field as scanned by scanProperties: its name, its kind and, for enums, the class of the constants. */
class PropertyModel {
    var name: String? = null
    var type: PropertyType? = null
    var enumName: String? = null

    val propertyType: PropertyType?
        get() = type

    val enumClass: KClass<*>?
        get() = enumName?.takeIf { it.isNotEmpty() }?.let { Class.forName(it).kotlin }

    /** The kinds of annotated field; parsers test for the kinds they bind and skip the rest. */
    abstract class PropertyType {
        object StringProperty : PropertyType()
        object IntProperty : PropertyType()
        object BooleanProperty : PropertyType()
        object EnumProperty : PropertyType()
        object MapProperty : PropertyType()
        object UNKNOWN : PropertyType()
    }
}
