/*
 * The builder only sets TextConfig.icon. The inherited createView shows that drawable in place of
 * any iconRes resource and keeps the drawable's own width.
 */
package com.cytavel.ui.app.dialog.v2

import android.content.Context
import android.graphics.drawable.Drawable

/** v2 dialog body with an icon above the message. */
open class IconContentProvider : TextContentProvider() {

    class IconContentBuilder(context: Context) : TextContentBuilder(context) {

        fun setIcon(icon: Drawable): IconContentBuilder {
            config.icon = icon
            return this
        }

        override fun createContent(): TextContentProvider = IconContentProvider()
    }
}
