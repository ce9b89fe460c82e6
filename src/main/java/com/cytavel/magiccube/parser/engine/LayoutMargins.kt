/*
 * Reads margins from a Yoga node on each access, so they follow later changes to the node instead
 * of being copied.
 */
package com.cytavel.magiccube.parser.engine

import com.facebook.yoga.YogaEdge
import com.facebook.yoga.YogaNode

/**
 * A widget's place in its container's layout: its layout node (null when the container lays it out
 * without one) and the margins set on that node.
 */
open class LayoutMargins(val node: YogaNode?) {
    val left: Float get() = margin(YogaEdge.LEFT)
    val top: Float get() = margin(YogaEdge.TOP)
    val right: Float get() = margin(YogaEdge.RIGHT)
    val bottom: Float get() = margin(YogaEdge.BOTTOM)

    /**
     * A null node, or an edge with no margin set (its value NaN), reads as 0.
     */
    private fun margin(edge: YogaEdge): Float = node?.getMargin(edge)?.value?.takeUnless { it.isNaN() } ?: 0f

    /** The margins of a child view inside a container. */
    class ChildNodeWrapper(node: YogaNode?) : LayoutMargins(node)
}
