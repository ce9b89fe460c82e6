/*
 * Copies a parsed layout model onto Android views and their Yoga nodes so that Yoga flexbox can
 * size and place them. Each child's node travels inside a LayoutMargins wrapper: wrapChildNode
 * looks the node up from a MagicYogaLayout parent, the add and insert methods attach the child to
 * that node, and applyLayoutModel writes flex, alignment, size, padding, margin and position
 * values onto it. Each property group has a literal version and a template version; the template
 * version first resolves every value through a ModelBinder. Sizes and text-only padding are also
 * written onto the view itself, so the view and its node stay in step.
 */
package com.cytavel.magiccube.parser.engine

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.facebook.yoga.YogaAlign
import com.facebook.yoga.YogaEdge
import com.facebook.yoga.YogaFlexDirection
import com.facebook.yoga.YogaJustify
import com.facebook.yoga.YogaPositionType
import com.facebook.yoga.YogaWrap
import com.facebook.yoga.android.YogaLayout
import com.cytavel.magiccube.model.MagicUnit
import com.cytavel.magiccube.model.MagicValue
import com.cytavel.magiccube.model.contractmodel.AttributeModel
import com.cytavel.magiccube.model.contractmodel.LayoutViewModel
import com.cytavel.magiccube.model.contractmodel.configs.PositionType
import com.cytavel.magiccube.parser.UnitParser
import com.cytavel.magiccube.parser.widget.StyleProperties
import com.cytavel.magiccube.util.parseFloatOr
import com.cytavel.magiccube.util.parseFloatWithFallback
import com.cytavel.magiccube.v2.binding2.ModelBinder
import com.cytavel.magiccube.widget.BorderImageView
import com.cytavel.magiccube.widget.BorderTextView
import com.cytavel.magiccube.widget.MagicYogaLayout

/**
 * Every Yoga call goes through margins?.node, so a missing wrapper or a null node turns node
 * writes into no-ops, while writes to the view still happen.
 */
class YogaViewEngine : ViewEngine {

    /**
     * Gives the view WRAP_CONTENT params if it has none. The size methods later assign
     * layoutParams.width and layoutParams.height without a null check, so this must run before
     * them.
     */
    private fun ensureLayoutParams(view: View) {
        if (view.layoutParams == null) {
            view.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
    }

    /**
     * Factories return the Magic and Border subclasses, so containers can later be matched as
     * MagicYogaLayout and children can draw borders.
     */
    override fun createYogaLayout(context: Context): ViewGroup = MagicYogaLayout(context)
    override fun createImageView(context: Context): ImageView = BorderImageView(context)
    override fun createTextView(context: Context): TextView = BorderTextView(context)

    /**
     * Wraps the Yoga node that a MagicYogaLayout parent keeps for the child. Any other parent
     * gives a wrapper with a null node, which sends later add and insert calls down the plain
     * addView path and skips every node write.
     */
    override fun wrapChildNode(parent: ViewGroup, child: View): LayoutMargins {
        return if (parent is MagicYogaLayout) {
            (LayoutMargins.ChildNodeWrapper(parent.findChildNode(child)))
        } else {
            LayoutMargins.ChildNodeWrapper(null)
        }
    }

    /**
     * With a node and a MagicYogaLayout parent, the child is attached to that node. Otherwise it
     * is added as an ordinary child with no node of its own.
     */
    override fun addChildWithNode(parent: ViewGroup, child: View, margins: LayoutMargins?) {
        val node = margins?.node
        if (parent is MagicYogaLayout && node != null) {
            parent.attachChild(child, node)
        } else {
            addChildView(parent, child)
        }
    }

    /**
     * Works like addChildWithNode, but at a position. The index goes to attachChildAt or to
     * addView(child, index) unchanged, so any range rules are those of the callee.
     */
    override fun insertChildWithNode(parent: ViewGroup, child: View, index: Int, margins: LayoutMargins?) {
        val node = margins?.node
        if (parent is MagicYogaLayout && node != null) {
            parent.attachChildAt(child, node, index)
        } else {
            insertChildView(parent, child, index)
        }
    }

    /**
     * Plain ViewGroup operations, used as the fallback when there is no Yoga node.
     */
    override fun addChildView(parent: ViewGroup, child: View) { parent.addView(child) }
    override fun insertChildView(parent: ViewGroup, child: View, index: Int) { parent.addView(child, index) }
    override fun indexOfChildView(parent: ViewGroup, child: View): Int = parent.indexOfChild(child)

    /**
     * Entry point for one view's layout. isTemplate chooses between two sets of steps: one reads
     * model strings directly, the other resolves them through template first. propertiesObserver
     * is passed down to the size step, but the steps shown here never read it.
     */
    override fun applyLayoutModel(view: View, layout: LayoutViewModel, margins: LayoutMargins?, template: ModelBinder, isTemplate: Boolean, propertiesObserver: StyleProperties) {
        // Has to run first, because both size steps write into view.layoutParams directly.
        ensureLayoutParams(view)
        // EditText extends TextView, so it is excluded on purpose and keeps its own gravity.
        // Example: a textAlign of Gravity.RIGHT gives RIGHT or CENTER_VERTICAL, and a null
        // textAlign gives LEFT or CENTER_VERTICAL.
        if (view is TextView && view !is EditText) {
            // The model's text alignment is a horizontal gravity; text is always centered vertically
            val textAlign = layout.textAlign ?: Gravity.LEFT
            view.gravity = textAlign or Gravity.CENTER_VERTICAL
        }

        // Template steps. The order is flex, alignment, size, padding, margin, then position. Each
        // step writes only its own node fields, except that the size step also sets view layout
        // params.
        if (isTemplate) {
            applyFlexTemplate(layout, margins, template)
            applyAlignment(layout, margins)
            applySizeConstraintsTemplate(view, layout, margins, template, propertiesObserver)
            applyPaddingTemplate(view, layout, margins, template)
            applyMarginTemplate(layout, margins, template)
            // Handle position properties (position, left, top, right, bottom)
            if (PositionType.isValid(layout.position)) {
                // The position type is set only when PositionType accepts the model's code. An
                // invalid code leaves the node's existing position type in place.
                margins?.node?.setPositionType(
                    YogaEnumMappings.positionTypes()[layout.position]
                )
            }
            applyPositionEdgesTemplate(layout, margins, template)
        } else {
            // Literal steps, in the same order as the template branch. They read model strings as
            // they are, with no binding.
            applyFlexProperties(view, layout, margins)
            applyAlignment(layout, margins)
            applySizeConstraints(view, layout, margins, propertiesObserver)
            applyPadding(view, layout, margins)
            applyMargin(layout, margins)
            // Handle position properties (position, left, top, right, bottom)
            if (PositionType.isValid(layout.position)) {
                margins?.node?.setPositionType(
                    YogaEnumMappings.positionTypes()[layout.position]
                )
            }
            // Edge offsets come after the position type. Edges that the model leaves out are not
            // reset here.
            applyPositionEdges(layout, margins)
        }
    }

    /**
     * Each edge is handled on its own. A missing edge is skipped, PIXEL values become a point
     * offset and PERCENT values a percent offset, both through unit.toFloat(). Other units are
     * ignored, so that edge keeps its earlier offset.
     */
    private fun applyPositionEdges(model: LayoutViewModel, margins: LayoutMargins?) {
        // Left
        model.left?.let { leftValue ->
            val unit = UnitParser.parseValue(leftValue)
            // For example, a left of "10" parsed as PIXEL calls setPosition(LEFT, 10f) if the
            // parser returns the plain number. Percent values use the same toFloat conversion.
            when (unit.unit) {
                MagicUnit.PIXEL -> margins?.node?.setPosition(com.facebook.yoga.YogaEdge.LEFT, unit.toFloat())
                MagicUnit.PERCENT -> margins?.node?.setPositionPercent(com.facebook.yoga.YogaEdge.LEFT, unit.toFloat())
                else -> Unit
            }
        }
        // Top
        model.top?.let { topValue ->
            val unit = UnitParser.parseValue(topValue)
            when (unit.unit) {
                MagicUnit.PIXEL -> margins?.node?.setPosition(com.facebook.yoga.YogaEdge.TOP, unit.toFloat())
                MagicUnit.PERCENT -> margins?.node?.setPositionPercent(com.facebook.yoga.YogaEdge.TOP, unit.toFloat())
                else -> Unit
            }
        }
        // Right
        model.right?.let { rightValue ->
            val unit = UnitParser.parseValue(rightValue)
            when (unit.unit) {
                MagicUnit.PIXEL -> margins?.node?.setPosition(com.facebook.yoga.YogaEdge.RIGHT, unit.toFloat())
                MagicUnit.PERCENT -> margins?.node?.setPositionPercent(com.facebook.yoga.YogaEdge.RIGHT, unit.toFloat())
                else -> Unit
            }
        }
        // Bottom
        model.bottom?.let { bottomValue ->
            val unit = UnitParser.parseValue(bottomValue)
            when (unit.unit) {
                MagicUnit.PIXEL -> margins?.node?.setPosition(com.facebook.yoga.YogaEdge.BOTTOM, unit.toFloat())
                MagicUnit.PERCENT -> margins?.node?.setPositionPercent(com.facebook.yoga.YogaEdge.BOTTOM, unit.toFloat())
                else -> Unit
            }
        }
    }

    /**
     * Template version of applyPositionEdges. A binding that resolves to a null string skips its
     * edge, exactly as a null model field does in the literal version.
     */
    private fun applyPositionEdgesTemplate(model: LayoutViewModel, margins: LayoutMargins?, binder: ModelBinder) {
        // Resolve template values first
        val left = binder.getValue(model.left).string
        val top = binder.getValue(model.top).string
        val right = binder.getValue(model.right).string
        val bottom = binder.getValue(model.bottom).string

        // Apply left
        if (left != null) {
            // From here on the steps match the literal version: parse, then use a point offset for
            // PIXEL and a percent offset for PERCENT.
            val unit = UnitParser.parseValue(left)
            when (unit.unit) {
                MagicUnit.PIXEL -> margins?.node?.setPosition(com.facebook.yoga.YogaEdge.LEFT, unit.toFloat())
                MagicUnit.PERCENT -> margins?.node?.setPositionPercent(com.facebook.yoga.YogaEdge.LEFT, unit.toFloat())
                else -> Unit
            }
        }
        // Apply top
        if (top != null) {
            val unit = UnitParser.parseValue(top)
            when (unit.unit) {
                MagicUnit.PIXEL -> margins?.node?.setPosition(com.facebook.yoga.YogaEdge.TOP, unit.toFloat())
                MagicUnit.PERCENT -> margins?.node?.setPositionPercent(com.facebook.yoga.YogaEdge.TOP, unit.toFloat())
                else -> Unit
            }
        }
        // Apply right
        if (right != null) {
            val unit = UnitParser.parseValue(right)
            when (unit.unit) {
                MagicUnit.PIXEL -> margins?.node?.setPosition(com.facebook.yoga.YogaEdge.RIGHT, unit.toFloat())
                MagicUnit.PERCENT -> margins?.node?.setPositionPercent(com.facebook.yoga.YogaEdge.RIGHT, unit.toFloat())
                else -> Unit
            }
        }
        // Apply bottom
        if (bottom != null) {
            val unit = UnitParser.parseValue(bottom)
            when (unit.unit) {
                MagicUnit.PIXEL -> margins?.node?.setPosition(com.facebook.yoga.YogaEdge.BOTTOM, unit.toFloat())
                MagicUnit.PERCENT -> margins?.node?.setPositionPercent(com.facebook.yoga.YogaEdge.BOTTOM, unit.toFloat())
                else -> Unit
            }
        }
    }

    /**
     * Writes the same width to all four border edges of the node and does not touch the view. A
     * null content leaves the border unchanged.
     */
    override fun applyStyleBorderWidth(view: View, style: AttributeModel, margins: LayoutMargins?) {
        // Only sets the Yoga node's border width
        val widthStr = style.content
        if (widthStr != null) {
            // The parsed value goes through toInt before it is passed as a float, so the node gets
            // a whole-number border width.
            margins?.node?.setBorder(com.facebook.yoga.YogaEdge.ALL, UnitParser.parseValue(widthStr).toInt().toFloat())
        }
    }

    /**
     * Thin setters that pass the float straight to the node. Without a node they do nothing.
     */
    override fun applyFlexGrow(view: View, margins: LayoutMargins?, flexGrow: Float) { margins?.node?.setFlexGrow(flexGrow) }
    override fun applyFlexShrink(view: View, margins: LayoutMargins?, flexShrink: Float) { margins?.node?.setFlexShrink(flexShrink) }
    override fun applyFlexBasis(view: View, margins: LayoutMargins?, flexBasis: Float) { margins?.node?.setFlexBasis(flexBasis) }
    override fun applyFlexValue(view: View, margins: LayoutMargins?, flexValue: Float) { margins?.node?.setFlex(flexValue) }


    /**
     * Sets width, aspect ratio and min/max bounds, then the same for height. Only width and height
     * are mirrored into layoutParams. Min, max and aspect ratio live on the node alone.
     */
    private fun applySizeConstraints(view: View, model: LayoutViewModel, margins: LayoutMargins?, propertiesObserver: StyleProperties) {
        // Width is reset to auto first, so a blank or missing width, or one with an unsupported
        // unit, ends up as auto rather than keeping an earlier width.
        margins?.node?.setWidthAuto()
        // Set width in Yoga units and mirror exact px in LayoutParams
        model.width?.takeIf { it.isNotBlank() }?.let { w ->
            val u = UnitParser.parseValue(w)
            when (u.unit) {
                // The PIXEL width goes through toInt, and the same integer goes to both the node
                // and the view params. This is safe without a null check because
                // ensureLayoutParams has already run.
                MagicUnit.PIXEL -> {
                    margins?.node?.setWidth(u.toInt().toFloat())
                    view.layoutParams.width = u.toInt()
                }
                // A percent width cannot be stated in LayoutParams, so the view asks for
                // MATCH_PARENT while Yoga keeps the real percentage from u.value.
                MagicUnit.PERCENT -> {
                    margins?.node?.setWidthPercent(u.value)
                    view.layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
                }
                else -> Unit
            }
        }
        // Aspect ratio given as a plain float
        model.aspectRatio?.takeIf { it.isNotBlank() }?.let { ar ->
            val ratio = ar.toFloatOrNull()
            // The aspect ratio is a plain float string, with no unit parsing. For example, "1.5"
            // sets 1.5, and text that does not parse leaves the node's ratio unchanged.
            if (ratio != null) {
                margins?.node?.setAspectRatio(ratio)
            }
        }
        // Max/Min width
        model.maxWidth?.let { u ->
            val unit = UnitParser.parseValue(u)
            // Min and max bounds use toFloat with no rounding to an integer, and PERCENT uses
            // u.value. Other units leave the bound unchanged.
            when (unit.unit) {
                MagicUnit.PIXEL -> margins?.node?.setMaxWidth(unit.toFloat())
                MagicUnit.PERCENT -> margins?.node?.setMaxWidthPercent(unit.value)
                else -> Unit
            }
        }
        model.minWidth?.let { u ->
            val unit = UnitParser.parseValue(u)
            when (unit.unit) {
                MagicUnit.PIXEL -> margins?.node?.setMinWidth(unit.toFloat())
                MagicUnit.PERCENT -> margins?.node?.setMinWidthPercent(unit.value)
                else -> Unit
            }
        }
        // Height in Yoga units, mirrored in LayoutParams
        margins?.node?.setHeightAuto()
        // Height follows the same rules as width: reset to auto, then PIXEL mirrors an integer
        // into the params and PERCENT mirrors MATCH_PARENT.
        model.height?.takeIf { it.isNotBlank() }?.let { h ->
            val u = UnitParser.parseValue(h)
            when (u.unit) {
                MagicUnit.PIXEL -> {
                    margins?.node?.setHeight(u.toInt().toFloat())
                    view.layoutParams.height = u.toInt()
                }
                MagicUnit.PERCENT -> {
                    margins?.node?.setHeightPercent(u.value)
                    view.layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
                }
                else -> Unit
            }
        }
        // Height bounds use the same unit handling as the width bounds.
        model.maxHeight?.let { u ->
            val unit = UnitParser.parseValue(u)
            when (unit.unit) {
                MagicUnit.PIXEL -> margins?.node?.setMaxHeight(unit.toFloat())
                MagicUnit.PERCENT -> margins?.node?.setMaxHeightPercent(unit.value)
                else -> Unit
            }
        }
        model.minHeight?.let { u ->
            val unit = UnitParser.parseValue(u)
            when (unit.unit) {
                MagicUnit.PIXEL -> margins?.node?.setMinHeight(unit.toFloat())
                MagicUnit.PERCENT -> margins?.node?.setMinHeightPercent(unit.value)
                else -> Unit
            }
        }
    }

    /**
     * Template version of applySizeConstraints. Every field is resolved through
     * binder.getValue(...).string before the same parsing runs, and the size stays auto when the
     * width or height binding is null or blank.
     */
    private fun applySizeConstraintsTemplate(view: View, model: LayoutViewModel, margins: LayoutMargins?, binder: ModelBinder, propertiesObserver: StyleProperties) {
        // Reset to auto for the same reason as in the literal version.
        margins?.node?.setWidthAuto()
        // Resolve width; set Yoga unit and mirror exact px in LayoutParams
        binder.getValue(model.width).string?.takeIf { it.isNotBlank() }?.let { w ->
            val u = UnitParser.parseValue(w)
            when (u.unit) {
                MagicUnit.PIXEL -> {
                    margins?.node?.setWidth(u.toInt().toFloat())
                    view.layoutParams.width = u.toInt()
                }
                MagicUnit.PERCENT -> {
                    margins?.node?.setWidthPercent(u.value)
                    view.layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
                }
                else -> Unit
            }
        }
        // Resolve aspect-ratio to Yoga if provided
        binder.getValue(model.aspectRatio).string?.takeIf { it.isNotBlank() }?.let { ar ->
            val ratio = ar.toFloatOrNull()
            // A resolved aspect ratio must still parse as a plain float, or it is ignored.
            if (ratio != null) {
                margins?.node?.setAspectRatio(ratio)
            }
        }
        // Resolve Max/Min width
        binder.getValue(model.maxWidth).string?.let { u ->
            val unit = UnitParser.parseValue(u)
            // Only null resolved values skip the bounds, so a non-null value of any unit goes to
            // the parser.
            when (unit.unit) {
                MagicUnit.PIXEL -> margins?.node?.setMaxWidth(unit.toFloat())
                MagicUnit.PERCENT -> margins?.node?.setMaxWidthPercent(unit.value)
                else -> Unit
            }
        }
        binder.getValue(model.minWidth).string?.let { u ->
            val unit = UnitParser.parseValue(u)
            when (unit.unit) {
                MagicUnit.PIXEL -> margins?.node?.setMinWidth(unit.toFloat())
                MagicUnit.PERCENT -> margins?.node?.setMinWidthPercent(unit.value)
                else -> Unit
            }
        }
        // Resolve height and mirror exact px in LayoutParams
        margins?.node?.setHeightAuto()
        binder.getValue(model.height).string?.takeIf { it.isNotBlank() }?.let { h ->
            val u = UnitParser.parseValue(h)
            when (u.unit) {
                MagicUnit.PIXEL -> {
                    margins?.node?.setHeight(u.toInt().toFloat())
                    view.layoutParams.height = u.toInt()
                }
                MagicUnit.PERCENT -> {
                    margins?.node?.setHeightPercent(u.value)
                    view.layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
                }
                else -> Unit
            }
        }
        // Resolve Max/Min height
        binder.getValue(model.maxHeight).string?.let { u ->
            val unit = UnitParser.parseValue(u)
            when (unit.unit) {
                MagicUnit.PIXEL -> margins?.node?.setMaxHeight(unit.toFloat())
                MagicUnit.PERCENT -> margins?.node?.setMaxHeightPercent(unit.value)
                else -> Unit
            }
        }
        binder.getValue(model.minHeight).string?.let { u ->
            val unit = UnitParser.parseValue(u)
            when (unit.unit) {
                MagicUnit.PIXEL -> margins?.node?.setMinHeight(unit.toFloat())
                MagicUnit.PERCENT -> margins?.node?.setMinHeightPercent(unit.value)
                else -> Unit
            }
        }
    }

    /**
     * Sets grow and shrink together from flex first, then lets explicit flexGrow and flexShrink
     * override them. Because of this order, for example, flex "2" with flexShrink "0" gives grow 2
     * and shrink 0.
     */
    private fun applyFlexProperties(view: View, model: LayoutViewModel, margins: LayoutMargins?) {
        // parseFloatWithFallback chooses between the two given fallbacks when model.flex cannot be
        // used as a number. The same value goes to both grow and shrink.
        val flexVal = parseFloatWithFallback(model.flex, 1.0f, 0.0f)
        margins?.node?.setFlexGrow(flexVal)
        margins?.node?.setFlexShrink(flexVal)
        // An explicit grow or shrink that does not parse becomes 0 through parseFloatOr, and it
        // still replaces the value taken from flex.
        model.flexGrow?.let { grow ->
            margins?.node?.setFlexGrow(parseFloatOr(grow, 0.0f))
        }
        model.flexShrink?.let { shrink ->
            margins?.node?.setFlexShrink(parseFloatOr(shrink, 0.0f))
        }
        // A blank basis is skipped. PIXEL uses toFloat and PERCENT uses u.value, and other units
        // leave the basis unchanged.
        model.flexBasis?.takeIf { it.isNotBlank() }?.let { basis ->
            val u = UnitParser.parseValue(basis)
            when (u.unit) {
                MagicUnit.PIXEL -> margins?.node?.setFlexBasis(u.toFloat())
                MagicUnit.PERCENT -> margins?.node?.setFlexBasisPercent(u.value)
                else -> Unit
            }
        }
    }

    /**
     * Template version of applyFlexProperties, with the same flex-then-override order, applied to
     * the resolved strings.
     */
    private fun applyFlexTemplate(model: LayoutViewModel, margins: LayoutMargins?, binder: ModelBinder) {
        val resolvedFlex = parseFloatWithFallback(binder.getValue(model.flex).string, 1.0f, 0.0f)
        margins?.node?.setFlexGrow(resolvedFlex)
        margins?.node?.setFlexShrink(resolvedFlex)
        // A null resolved grow or shrink keeps the value set from flex, while a non-null string
        // that does not parse sets it to 0.
        binder.getValue(model.flexGrow).string?.let { grow -> margins?.node?.setFlexGrow(parseFloatOr(grow, 0.0f)) }
        binder.getValue(model.flexShrink).string?.let { shrink -> margins?.node?.setFlexShrink(parseFloatOr(shrink, 0.0f)) }
        binder.getValue(model.flexBasis).string?.takeIf { it.isNotBlank() }?.let { basis ->
            val u = UnitParser.parseValue(basis)
            when (u.unit) {
                MagicUnit.PIXEL -> margins?.node?.setFlexBasis(u.toFloat())
                MagicUnit.PERCENT -> margins?.node?.setFlexBasisPercent(u.value)
                else -> Unit
            }
        }
    }

    /**
     * Shared by both branches, because the alignment fields are used as integer codes and are not
     * bound. All six properties are written on every call, so missing fields reset the node to the
     * fallbacks shown.
     */
    private fun applyAlignment(model: LayoutViewModel, margins: LayoutMargins?) {
        // Map the model's integer codes to Yoga enums, falling back to Yoga's defaults
        val alignSelf = model.alignSelf ?: -1
        // A null code becomes a fixed default key. If the mapping has no entry for the key, the
        // Yoga enum after ?: is used instead, so a code outside the table never leaves the node
        // unset.
        margins?.node?.setAlignSelf(YogaEnumMappings.alignSelves()[alignSelf] ?: YogaAlign.AUTO)

        val flexDirection = model.flexDirection ?: 0
        margins?.node?.setFlexDirection(YogaEnumMappings.flexDirections()[flexDirection] ?: YogaFlexDirection.ROW)

        val flexWrap = model.flexWrap ?: 0
        margins?.node?.setWrap(YogaEnumMappings.flexWraps()[flexWrap] ?: YogaWrap.NO_WRAP)

        val justifyContent = model.justifyContent ?: 0
        margins?.node?.setJustifyContent(YogaEnumMappings.justifyContents()[justifyContent] ?: YogaJustify.FLEX_START)

        // alignItems and alignContent use different default keys from the others, but both fall
        // back to STRETCH when the key is not found.
        val alignItems = model.alignItems ?: 4
        margins?.node?.setAlignItems(YogaEnumMappings.alignItems()[alignItems] ?: YogaAlign.STRETCH)

        val alignContent = model.alignContent ?: 5
        margins?.node?.setAlignContent(YogaEnumMappings.alignContents()[alignContent] ?: YogaAlign.STRETCH)
    }

    /**
     * Works out four side paddings, with horizontal and vertical overriding the single sides, and
     * sends them to the node for a YogaLayout or to the view otherwise. Missing sides become 0, so
     * every call writes all four sides.
     */
    private fun applyPadding(view: View, model: LayoutViewModel, margins: LayoutMargins?) {
        var pl = model.paddingLeft?.let { v -> UnitParser.parseValue(v).toFloat() } ?: 0f
        var pr = model.paddingRight?.let { v -> UnitParser.parseValue(v).toFloat() } ?: 0f
        var pt = model.paddingTop?.let { v -> UnitParser.parseValue(v).toFloat() } ?: 0f
        var pb = model.paddingBottom?.let { v -> UnitParser.parseValue(v).toFloat() } ?: 0f
        // Horizontal overrides left and right, and vertical overrides top and bottom. For example,
        // paddingLeft "4" with paddingHorizontal "8" gives left 8 and right 8.
        model.paddingHorizontal?.let { v -> pl = UnitParser.parseValue(v).toFloat(); pr = UnitParser.parseValue(v).toFloat() }
        model.paddingVertical?.let { v -> pt = UnitParser.parseValue(v).toFloat(); pb = UnitParser.parseValue(v).toFloat() }
        // Padding on a Yoga container is set on its node so that Yoga accounts for it. Other
        // views, such as text and image views, take it as normal Android padding.
        if (view is YogaLayout) {
            margins?.node?.setPadding(com.facebook.yoga.YogaEdge.LEFT, pl)
            margins?.node?.setPadding(com.facebook.yoga.YogaEdge.TOP, pt)
            margins?.node?.setPadding(com.facebook.yoga.YogaEdge.RIGHT, pr)
            margins?.node?.setPadding(com.facebook.yoga.YogaEdge.BOTTOM, pb)
        } else {
            // The view padding API takes integers, so MagicValue.floatToInt converts each float
            // side first.
            view.setPadding(
                MagicValue.floatToInt(pl),
                MagicValue.floatToInt(pt),
                MagicValue.floatToInt(pr),
                MagicValue.floatToInt(pb)
            )
        }
    }

    /**
     * Template version of applyPadding. All six values are resolved first, and a null resolved
     * value counts as a missing side.
     */
    private fun applyPaddingTemplate(view: View, model: LayoutViewModel, margins: LayoutMargins?, binder: ModelBinder) {
        val l = binder.getValue(model.paddingLeft).string
        val r = binder.getValue(model.paddingRight).string
        val t = binder.getValue(model.paddingTop).string
        val b = binder.getValue(model.paddingBottom).string
        val h = binder.getValue(model.paddingHorizontal).string
        val v = binder.getValue(model.paddingVertical).string
        var pl = l?.let { UnitParser.parseValue(it).toFloat() } ?: 0f
        var pr = r?.let { UnitParser.parseValue(it).toFloat() } ?: 0f
        var pt = t?.let { UnitParser.parseValue(it).toFloat() } ?: 0f
        var pb = b?.let { UnitParser.parseValue(it).toFloat() } ?: 0f
        // Resolved horizontal and vertical values override the sides in the same way as the
        // literal version.
        h?.let { pl = UnitParser.parseValue(it).toFloat(); pr = UnitParser.parseValue(it).toFloat() }
        v?.let { pt = UnitParser.parseValue(it).toFloat(); pb = UnitParser.parseValue(it).toFloat() }
        // Chooses between node padding and view padding in the same way as the literal version.
        if (view is YogaLayout) {
            margins?.node?.setPadding(com.facebook.yoga.YogaEdge.LEFT, pl)
            margins?.node?.setPadding(com.facebook.yoga.YogaEdge.TOP, pt)
            margins?.node?.setPadding(com.facebook.yoga.YogaEdge.RIGHT, pr)
            margins?.node?.setPadding(com.facebook.yoga.YogaEdge.BOTTOM, pb)
        } else {
            view.setPadding(
                MagicValue.floatToInt(pl),
                MagicValue.floatToInt(pt),
                MagicValue.floatToInt(pr),
                MagicValue.floatToInt(pb)
            )
        }
    }

    /**
     * Margins follow the same rules as padding, with side values, horizontal/vertical overrides
     * and 0 for missing sides, but they only ever go to the node. A view without a node gets no
     * margin here.
     */
    private fun applyMargin(model: LayoutViewModel, margins: LayoutMargins?) {
        var ml = model.marginLeft?.let { v -> UnitParser.parseValue(v).toFloat() } ?: 0f
        var mr = model.marginRight?.let { v -> UnitParser.parseValue(v).toFloat() } ?: 0f
        var mt = model.marginTop?.let { v -> UnitParser.parseValue(v).toFloat() } ?: 0f
        var mb = model.marginBottom?.let { v -> UnitParser.parseValue(v).toFloat() } ?: 0f
        // As with padding, the combined values win over single sides. For example, marginTop "2"
        // with marginVertical "6" gives top 6 and bottom 6.
        model.marginHorizontal?.let { v -> ml = UnitParser.parseValue(v).toFloat(); mr = UnitParser.parseValue(v).toFloat() }
        model.marginVertical?.let { v -> mt = UnitParser.parseValue(v).toFloat(); mb = UnitParser.parseValue(v).toFloat() }
        // All four edges are written every time, so a side the model leaves out is set back to 0
        // and does not keep an earlier margin.
        margins?.node?.setMargin(com.facebook.yoga.YogaEdge.LEFT, ml)
        margins?.node?.setMargin(com.facebook.yoga.YogaEdge.TOP, mt)
        margins?.node?.setMargin(com.facebook.yoga.YogaEdge.RIGHT, mr)
        margins?.node?.setMargin(com.facebook.yoga.YogaEdge.BOTTOM, mb)
    }

    /**
     * Template version of applyMargin. Each of the six bindings is resolved first, and a null
     * resolved value counts as a missing side.
     */
    private fun applyMarginTemplate(model: LayoutViewModel, margins: LayoutMargins?, binder: ModelBinder) {
        val left = binder.getValue(model.marginLeft).string
        val right = binder.getValue(model.marginRight).string
        val top = binder.getValue(model.marginTop).string
        val bottom = binder.getValue(model.marginBottom).string
        val horizontal = binder.getValue(model.marginHorizontal).string
        val vertical = binder.getValue(model.marginVertical).string
        var ml = left?.let { UnitParser.parseValue(it).toFloat() } ?: 0f
        var mr = right?.let { UnitParser.parseValue(it).toFloat() } ?: 0f
        var mt = top?.let { UnitParser.parseValue(it).toFloat() } ?: 0f
        var mb = bottom?.let { UnitParser.parseValue(it).toFloat() } ?: 0f
        // The resolved horizontal and vertical margins override the single sides before anything
        // is written.
        horizontal?.let { ml = UnitParser.parseValue(it).toFloat(); mr = UnitParser.parseValue(it).toFloat() }
        vertical?.let { mt = UnitParser.parseValue(it).toFloat(); mb = UnitParser.parseValue(it).toFloat() }
        // As in applyMargin, all four node edges are written, with missing sides as 0.
        margins?.node?.setMargin(com.facebook.yoga.YogaEdge.LEFT, ml)
        margins?.node?.setMargin(com.facebook.yoga.YogaEdge.TOP, mt)
        margins?.node?.setMargin(com.facebook.yoga.YogaEdge.RIGHT, mr)
        margins?.node?.setMargin(com.facebook.yoga.YogaEdge.BOTTOM, mb)
    }
}
