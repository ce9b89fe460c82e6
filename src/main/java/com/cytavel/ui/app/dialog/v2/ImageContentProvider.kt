/*
 * The builder stores the picture as TextConfig.icon and the listener as onImageClick, which
 * TextContentProvider.createView attaches to the ImageView. Only the title and message that other
 * setters add appear next to it.
 */
package com.cytavel.ui.app.dialog.v2

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View

/** v2 dialog body that is one picture, as wide as the dialog, which can take a click. */
open class ImageContentProvider : TextContentProvider() {

    class ImageContentBuilder(context: Context) : TextContentBuilder(context) {

        init {
            // Runs when the builder is constructed, so every dialog from it makes the picture
            // MATCH_PARENT wide.
            config.fullWidth = true
        }

        fun image(image: Drawable): ImageContentBuilder {
            config.icon = image
            return this
        }

        fun onImageClick(listener: View.OnClickListener): ImageContentBuilder {
            config.onImageClick = listener
            return this
        }

        override fun createContent(): TextContentProvider = ImageContentProvider()
    }
}
