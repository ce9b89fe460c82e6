/*
 * getView may return null, so a span has to check it before using the view.
 */
package com.cytavel.magiccube.parser.widget

import android.view.View

/** The text view that shows a span which loads its image later, and lays itself out again when the image's size differs. */
interface SpanHost {

    fun getView(): View?

    fun refreshLayout()
}
