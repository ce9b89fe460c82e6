/*
 * Builds each lookup table once, when the object is first used, by indexing every constant of a
 * Yoga enum on its intValue(). A code that Yoga does not define finds no entry, so callers get
 * null for it.
 */
package com.cytavel.magiccube.parser.engine

import com.facebook.yoga.YogaAlign
import com.facebook.yoga.YogaFlexDirection
import com.facebook.yoga.YogaJustify
import com.facebook.yoga.YogaPositionType
import com.facebook.yoga.YogaWrap

/** The template's flex box codes (Yoga's own int values) and position names to Yoga's enums. */
object YogaEnumMappings {
    private val align = YogaAlign.values().associateBy { it.intValue() }
    private val direction = YogaFlexDirection.values().associateBy { it.intValue() }
    private val wrap = YogaWrap.values().associateBy { it.intValue() }
    private val justify = YogaJustify.values().associateBy { it.intValue() }
    /**
     * Lookup is exact and case-sensitive: only these two lower-case names match.
     */
    private val position = mapOf("relative" to YogaPositionType.RELATIVE, "absolute" to YogaPositionType.ABSOLUTE)

    /**
     * The three align getters return the same map, since all three properties take YogaAlign
     * values.
     */
    fun alignSelves(): Map<Int, YogaAlign> = align
    fun alignItems(): Map<Int, YogaAlign> = align
    fun alignContents(): Map<Int, YogaAlign> = align
    fun flexDirections(): Map<Int, YogaFlexDirection> = direction
    fun flexWraps(): Map<Int, YogaWrap> = wrap
    fun justifyContents(): Map<Int, YogaJustify> = justify
    fun positionTypes(): Map<String, YogaPositionType> = position
}
