/*
 * Adds a view made by the caller under the column that TextContentProvider builds. The builder
 * stores that view in TextConfig.contentView.
 */
package com.cytavel.ui.app.dialog.v2

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

/** v2 dialog body: the message, then a view that the caller made. */
open class ViewContentProvider : TextContentProvider() {

    override fun createView(context: Context): View? {
        // Without a content view this gives the same result as the parent.
        val contentView = config.contentView ?: return super.createView(context)
        val column = super.createView(context) as? LinearLayout ?: LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
        }
        (contentView.parent as? ViewGroup)?.removeView(contentView)
        column.addView(contentView)
        return column
    }

    class ViewContentBuilder(context: Context) : TextContentBuilder(context) {

        fun setContentView(contentView: View): ViewContentBuilder {
            config.contentView = contentView
            return this
        }

        override fun createContent(): TextContentProvider = ViewContentProvider()
    }
}
