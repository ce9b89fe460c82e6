/*
 * Adds title, icon and width setters to TextContentBuilder that write straight into the shared
 * TextConfig. IconContent draws nothing of its own, so the inherited createView lays out the icon,
 * the bold title and the message.
 */
package com.cytavel.ui.app.dialog.v2

import android.content.Context
import android.graphics.drawable.Drawable

/** v2 dialog body with an icon or picture (optionally as wide as the dialog), a bold line and the message. */
open class IconContent : TextContentProvider() {

    class IconBuilder(context: Context) : TextContentBuilder(context) {

        fun withTitle(title: CharSequence): IconBuilder {
            config.text = title
            return this
        }

        fun withIcon(icon: Drawable): IconBuilder {
            config.icon = icon
            return this
        }

        /**
         * true makes the icon match the column's width instead of keeping its own width.
         */
        fun withFullWidth(fullWidth: Boolean): IconBuilder {
            config.fullWidth = fullWidth
            return this
        }

        override fun createContent(): TextContentProvider = IconContent()
    }
}
