/*
 * Holds no state: registerParser forwards to top-level scanProperties and camelToHyphen to the
 * String extension of the same name.
 */
package com.cytavel.magiccube.model

import com.cytavel.magiccube.parser.PropertyParser
import kotlin.reflect.KClass

/** The name the parsers call the property scanning helpers of PropertyScanner.kt by. */
object PropertyScanner {
    fun registerParser(clazz: KClass<*>, parser: PropertyParser<*>) = scanProperties(clazz, parser)

    fun camelToHyphen(name: String): String = name.camelToHyphen()
}
