/*
 * The flex box model of one container, bound through LayoutViewParser, which @TargetParser names.
 * StyleModel also runs parseLayout on every node's separate "layout" block, so the same class
 * serves both roles. Most values stay template strings that can carry units or ${} expressions.
 * The direction, wrap, justify and align fields and textAlign are held as Int, and the switches as
 * Boolean. Every field starts null, and childList is filled by StyleModel.parseNode rather than by
 * annotation.
 */
package com.cytavel.magiccube.model.contractmodel

import com.cytavel.magiccube.model.TargetParser
import com.cytavel.magiccube.model.property.BooleanProperty
import com.cytavel.magiccube.model.property.IntProperty
import com.cytavel.magiccube.model.property.StringProperty
import com.cytavel.magiccube.parser.LayoutViewParser

/**
 * A container node: its flex box values as template strings (lengths in px, rpx or %, or ${} expressions),
 * its children, and the list data that repeats an item layout per entry; a list's or banner's direction
 * ("column" or row), nested scrolling, render version and scroll-to-top, a banner's looping and loop time (ms).
 */
@TargetParser(targetClazz = LayoutViewParser::class)
open class LayoutViewModel : BaseViewModel() {
    @StringProperty var width: String? = null
    @StringProperty var height: String? = null
    @StringProperty var minWidth: String? = null
    @StringProperty var minHeight: String? = null
    @StringProperty var maxWidth: String? = null
    @StringProperty var maxHeight: String? = null
    @StringProperty var aspectRatio: String? = null
    @StringProperty var flex: String? = null
    @StringProperty var flexGrow: String? = null
    @StringProperty var flexShrink: String? = null
    @StringProperty var flexBasis: String? = null
    @IntProperty var flexDirection: Int? = null
    @IntProperty var flexWrap: Int? = null
    @IntProperty var justifyContent: Int? = null
    @IntProperty var alignItems: Int? = null
    @IntProperty var alignSelf: Int? = null
    @IntProperty var alignContent: Int? = null
    @StringProperty var position: String? = null
    @IntProperty var textAlign: Int? = null
    @StringProperty var zIndex: String? = null
    @BooleanProperty var clipChildren: Boolean? = null
    @StringProperty var left: String? = null
    @StringProperty var top: String? = null
    @StringProperty var right: String? = null
    @StringProperty var bottom: String? = null
    @StringProperty var marginLeft: String? = null
    @StringProperty var marginTop: String? = null
    @StringProperty var marginRight: String? = null
    @StringProperty var marginBottom: String? = null
    /**
     * The horizontal and vertical forms sit beside the per-edge margins; this class keeps all of
     * them independently.
     */
    @StringProperty var marginHorizontal: String? = null
    @StringProperty var marginVertical: String? = null
    @StringProperty var paddingLeft: String? = null
    @StringProperty var paddingTop: String? = null
    @StringProperty var paddingRight: String? = null
    @StringProperty var paddingBottom: String? = null
    @StringProperty var paddingHorizontal: String? = null
    @StringProperty var paddingVertical: String? = null
    @StringProperty var backgroundImage: String? = null
    @StringProperty var activeBackgroundImage: String? = null
    @StringProperty var listData: String? = null
    @StringProperty var itemKey: String? = null
    @StringProperty var itemType: String? = null
    @StringProperty var scopePrefixName: String? = null
    @StringProperty var scopeIndexPrefixName: String? = null
    @StringProperty var jsLifecycle: String? = null
    @StringProperty var appLifecycle: String? = null
    /**
     * The counting values, from clockOffset through countingType, are all kept as strings.
     */
    @StringProperty var clockOffset: String? = null
    @StringProperty var deadline: String? = null
    @StringProperty var interval: String? = null
    @StringProperty var step: String? = null
    @StringProperty var stop: String? = null
    @StringProperty var countingType: String? = null
    @StringProperty var orientation: String? = null
    @StringProperty var nestedScrolling: String? = null
    @StringProperty var version: String? = null
    /**
     * Boolean switches stay null until bound, so an absent value can be told apart from an
     * explicit false.
     */
    @BooleanProperty var scrollTop: Boolean? = null
    @BooleanProperty var infiniteLoop: Boolean? = null
    @IntProperty var loopTime: Int? = null
    @BooleanProperty var autoLoop: Boolean? = null

    /**
     * Null when the node had no "children" key; StyleModel.parseNode fills it with the parsed
     * child models.
     */
    var childList: MutableList<BaseViewModel>? = null
    /**
     * resources and configuration carry no property annotation.
     */
    var resources: Map<String, Any>? = null
    var configuration: ItemListModel? = null

    /**
     * Only a string equal to "true", ignoring case, enables it: "TRUE" gives true, while "1",
     * "yes" or null give false.
     */
    fun enableJSLifecycle(): Boolean = jsLifecycle?.toBoolean() == true

    /**
     * Same rule as enableJSLifecycle, applied to appLifecycle.
     */
    fun hasEnableAppLifecycle(): Boolean = appLifecycle?.toBoolean() == true
}
