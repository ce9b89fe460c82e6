/*
 * Applies a text string to a BaseWidgetView; the binding itself is left to implementers.
 */
package com.cytavel.magiccube.v2.click

import android.view.View
import com.cytavel.magiccube.parser.widget.BaseWidgetView

interface TextBinder {
    fun bindText(view: BaseWidgetView<View>, text: String)
}
