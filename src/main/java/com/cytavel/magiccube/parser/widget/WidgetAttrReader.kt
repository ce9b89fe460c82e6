/*
 * Values are read from the view as it is at call time, so sizes and positions are 0 before layout.
 */
package com.cytavel.magiccube.parser.widget

import android.widget.TextView

/**
 * Reads one attribute of a widget's view for the getNodeAttrById bridge: its size and place in px
 * (width, height, x, y), visibility (visible), opacity (alpha), or shown text (text); null for any other
 * name or when the widget has no view.
 */
object WidgetAttrReader {
    fun readAttr(widget: WidgetContract, attr: String): Any? {
        val view = widget.view ?: return null
        // x and y include translation; visible uses isShown, which is false when an ancestor is
        // hidden or the view is detached; float values widen to Double.
        return when (attr) {
            "width" -> view.width
            "height" -> view.height
            "x" -> view.x.toDouble()
            "y" -> view.y.toDouble()
            "visible" -> view.isShown
            "alpha" -> view.alpha.toDouble()
            "text" -> (view as? TextView)?.text?.toString()
            else -> null
        }
    }
}
