/*
 * The builder sets the bold line through config.text and the picture through config.icon.
 * createContent returns a TextImageContent, which leaves all drawing to
 * TextContentProvider.createView: picture first, then the line, then the message.
 */
package com.cytavel.ui.app.dialog.v2

import android.content.Context
import android.graphics.drawable.Drawable

/** v2 dialog body with a picture, a bold line of text and the message. */
open class TextImageContent : TextContentProvider() {

    class TextImageBuilder(context: Context) : TextContentBuilder(context) {

        fun withText(text: CharSequence): TextImageBuilder {
            config.text = text
            return this
        }

        fun withImage(image: Drawable): TextImageBuilder {
            config.icon = image
            return this
        }

        override fun createContent(): TextContentProvider = TextImageContent()
    }
}
