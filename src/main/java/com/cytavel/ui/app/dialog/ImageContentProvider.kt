/*
 * The builder collects an ImageConfig. Then build gives those params to a new ImageContentProvider
 * and wraps it in a ContentProviderDialog. When the dialog asks for its content, createView turns
 * the config into a tagged ImageView.
 */
package com.cytavel.ui.app.dialog

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView

/**
 * Dialog content that is one image, clickable when a listener is set.
 */
open class ImageContentProvider : AbstractDialogContent() {

    override fun createView(context: Context): View? {
        // Unchecked cast: params must be the ImageConfig that ImageBuilder.createParams creates,
        // or this throws ClassCastException.
        val config = params as ImageConfig
        val imageView = ImageView(context)
        imageView.tagView("tag_content_image_view")
        imageView.setImageDrawable(config.image)
        // adjustViewBounds together with FIT_CENTER keeps the drawable's aspect ratio while it
        // scales to fit the space.
        imageView.adjustViewBounds = true
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        // Without a listener the image is not made clickable.
        config.imageClickListener?.let { imageView.setOnClickListener(it) }
        return imageView
    }

    class ImageConfig : AlertParams() {
        var image: Drawable? = null
        var imageClickListener: View.OnClickListener? = null
    }

    open class ImageBuilder(context: Context) : BaseBuilder(context) {

        override fun createParams(): AlertParams {
            return ImageConfig()
        }

        fun withImageDrawable(imageDrawable: Drawable): ImageBuilder {
            (params as ImageConfig).image = imageDrawable
            return this
        }

        fun withImageClickListener(imageClickListener: View.OnClickListener): ImageBuilder {
            (params as ImageConfig).imageClickListener = imageClickListener
            return this
        }

        override fun build(): ContentProviderDialog {
            val imageProvider = ImageContentProvider()
            imageProvider.params = params
            return ContentProviderDialog(context, imageProvider)
        }
    }
}
