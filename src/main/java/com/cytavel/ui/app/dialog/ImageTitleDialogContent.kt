/*
 * Builds a dialog body made of an optional title text and an optional size-capped image.
 * ImageTitleBuilder installs an ImageTitleConfig as its params, and withImage stores the drawable
 * there. build passes that same params object to a new ImageTitleDialogContent and wraps it in a
 * ContentProviderDialog. Both view factories read the config by casting params, so params must be
 * an ImageTitleConfig before either of them runs.
 */
package com.cytavel.ui.app.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.cytavel.ui.R
import com.cytavel.ui.util.TextViewUtils

class ImageTitleDialogContent : AbstractDialogContent() {

    override fun createFooterView(context: Context): View? {
        val config = config
        // Without an image the footer is skipped by returning null instead of an empty ImageView.
        val drawable = config.image ?: return null

        val imageView = ImageView(context)
        imageView.tagView("tag_content_edit_text_view")
        imageView.setImageDrawable(drawable)
        imageView.setPadding(0, context.resources.getDimensionPixelSize(R.dimen.hmui_size_20dp), 0, 0)
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        // An ImageView only honours maxHeight and maxWidth when adjustViewBounds is on, so this
        // must stay true for the 70dp cap to hold.
        imageView.adjustViewBounds = true
        imageView.maxHeight = context.resources.getDimensionPixelSize(R.dimen.hmui_size_70dp)
        imageView.maxWidth = context.resources.getDimensionPixelSize(R.dimen.hmui_size_70dp)
        return imageView
    }

    override fun createView(context: Context): View? {
        // A null or empty title yields no view at all.
        if (params.title.isNullOrEmpty()) return null

        val textView = TextView(context)
        textView.tagView("tag_title_text_view")
        textView.setPadding(
            context.resources.getDimensionPixelSize(R.dimen.hmui_size_30dp),
            context.resources.getDimensionPixelSize(R.dimen.hmui_size_15dp),
            context.resources.getDimensionPixelSize(R.dimen.hmui_size_30dp),
            context.resources.getDimensionPixelSize(R.dimen.hmui_size_15dp))
        textView.text = params.title
        // The sp dimension comes back as pixels that already include font scaling, so it is
        // applied as COMPLEX_UNIT_PX to avoid scaling it twice.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimensionPixelSize(R.dimen.hmui_size_16sp).toFloat())
        textView.setTextColor(Color.BLACK)
        // Cancelable dialogs center the title, and non-cancelable ones align it left.
        textView.gravity = if (config.cancelable) Gravity.CENTER else Gravity.LEFT
        TextViewUtils.applyLineSpacing(textView)
        return textView
    }

    /**
     * The cast throws ClassCastException for any other AlertParams subtype, and the builder's
     * createParams supplies an ImageTitleConfig for exactly this reason.
     */
    val config: ImageTitleConfig
        get() = params as ImageTitleConfig

    class ImageTitleConfig : AlertParams() {
        var image: Drawable? = null
    }

    open class ImageTitleBuilder(context: Context) : BaseBuilder(context) {
        init {
            withOrientation(LinearLayout.VERTICAL)
        }

        override fun createParams(): AlertParams {
            return ImageTitleConfig()
        }

        fun withImage(imageDrawable: Drawable): ImageTitleBuilder {
            (params as ImageTitleConfig).image = imageDrawable
            return this
        }

        override fun build(): ContentProviderDialog {
            val provider = ImageTitleDialogContent()
            // The provider holds the builder's own params object, not a copy.
            provider.params = params
            return ContentProviderDialog(context, provider)
        }
    }
}
