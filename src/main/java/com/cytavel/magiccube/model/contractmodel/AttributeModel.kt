/*
 * Holds string-valued content and styling attributes for one view, and its TargetParser annotation
 * names TransformViewParser. Fields marked StringProperty are the kind that
 * PropertyParser.bindProperties fills by reflection from hyphenated JSON keys. The other fields
 * are plain nullable strings that are set directly. buildFontDescriptor joins the font fields into
 * one string and keeps it in fontDescriptor.
 */
package com.cytavel.magiccube.model.contractmodel

import com.cytavel.magiccube.model.TargetParser
import com.cytavel.magiccube.model.property.StringProperty
import com.cytavel.magiccube.parser.TransformViewParser

@TargetParser(targetClazz = TransformViewParser::class)
class AttributeModel {
    @StringProperty
    var title: String? = null
    @StringProperty
    var subtitle: String? = null

    @StringProperty
    var tip: String? = null
    @StringProperty
    var content: String? = null
    @StringProperty
    var label: String? = null

    @StringProperty
    var color: String? = null
    @StringProperty
    var backgroundColor: String? = null
    @StringProperty
    var textColor: String? = null

    @StringProperty
    var icon: String? = null
    @StringProperty
    var image: String? = null

    // font
    var fontFamily: String? = null
    var fontSize: String? = null
    var fontStyle: String? = null
    var fontWeight: String? = null
    var fontDescriptor: String? = null

    // text
    var lineHeight: String? = null
    var letterSpacing: String? = null
    var textAlign: String? = null
    var maxLines: String? = null
    var ellipsize: String? = null
    var shadow: String? = null

    // border
    var borderColor: String? = null
    var borderWidth: String? = null

    // layout
    var padding: String? = null
    var margin: String? = null
    var alignment: String? = null
    var gravity: String? = null

    /**
     * Builds the descriptor only while fontDescriptor is null, so font fields changed after the
     * first call are not reflected. A value assigned to fontDescriptor directly is returned as it
     * is. Null parts appear as the text "null": fontFamily "serif" and fontSize "12" with the rest
     * null give "serif 12 null null".
     */
    fun buildFontDescriptor(): String {
        if (fontDescriptor == null) {
            fontDescriptor = "$fontFamily $fontSize $fontWeight $fontStyle"
        }
        // The assertion holds because the branch above assigns a value whenever the field was
        // null.
        return fontDescriptor!!
    }

    // transform and transition values, read by TransformViewParser from keys of the same name
    var translate: String? = null
    var translateX: String? = null
    var translateY: String? = null
    var rotate: String? = null
    var rotateX: String? = null
    var rotateY: String? = null
    var scale: String? = null
    var scaleX: String? = null
    var scaleY: String? = null
    var skew: String? = null
    var skewX: String? = null
    var skewY: String? = null
    var transitionProperty: String? = null
    var transitionDuration: String? = null
    var transitionDelay: String? = null
    var transitionTimingFunction: String? = null
}
