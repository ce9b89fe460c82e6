/*
 * The signatures tie the calls together. wrapChildNode yields the LayoutMargins that
 * addChildWithNode, insertChildWithNode, applyLayoutModel and the flex setters take. A widget is
 * created with one of the create methods, joined to its container, and then given its layout
 * values through the same margins.
 */
package com.cytavel.magiccube.parser.engine

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.cytavel.magiccube.model.contractmodel.AttributeModel
import com.cytavel.magiccube.model.contractmodel.LayoutViewModel
import com.cytavel.magiccube.parser.widget.StyleProperties
import com.cytavel.magiccube.v2.binding2.ModelBinder

/**
 * The layout engine a widget tree is built with: it makes the container, image and text views, joins a
 * child view to its container's layout (with the child's layout node, when the container has one), and
 * applies a node's flex box values.
 */
interface ViewEngine {
    fun createYogaLayout(context: Context): ViewGroup

    fun createImageView(context: Context): ImageView

    fun createTextView(context: Context): TextView

    fun wrapChildNode(parent: ViewGroup, child: View): LayoutMargins

    /**
     * The WithNode methods carry the child's LayoutMargins, while addChildView and insertChildView
     * take none.
     */
    fun addChildWithNode(parent: ViewGroup, child: View, margins: LayoutMargins?)

    /**
     * index is the position among parent's children at which the child is inserted.
     */
    fun insertChildWithNode(parent: ViewGroup, child: View, index: Int, margins: LayoutMargins?)

    fun addChildView(parent: ViewGroup, child: View)

    fun insertChildView(parent: ViewGroup, child: View, index: Int)

    fun indexOfChildView(parent: ViewGroup, child: View): Int

    fun applyLayoutModel(
        view: View,
        layout: LayoutViewModel,
        margins: LayoutMargins?,
        template: ModelBinder,
        isTemplate: Boolean,
        propertiesObserver: StyleProperties
    )

    fun applyStyleBorderWidth(view: View, style: AttributeModel, margins: LayoutMargins?)

    /**
     * Each flex setter receives an already converted Float, not a template string.
     */
    fun applyFlexGrow(view: View, margins: LayoutMargins?, flexGrow: Float)

    fun applyFlexShrink(view: View, margins: LayoutMargins?, flexShrink: Float)

    fun applyFlexBasis(view: View, margins: LayoutMargins?, flexBasis: Float)

    fun applyFlexValue(view: View, margins: LayoutMargins?, flexValue: Float)
}
