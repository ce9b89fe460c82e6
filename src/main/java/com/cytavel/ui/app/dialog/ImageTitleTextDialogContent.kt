/*
 * Builds a dialog body of an optional title and optional body text stacked vertically, plus an
 * optional image created separately by createFooterView. The image has two sizing modes chosen by
 * fullWidth. ImageTitleTextBuilder installs an ImageTitleTextConfig as params, and withImage,
 * withText and withFullWidth write into it. build passes that same params object to a new
 * ImageTitleTextDialogContent inside a ContentProviderDialog. Each view factory casts params to
 * the config, so params must be of that type before they are called.
 */
package com.cytavel.ui.app.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.cytavel.ui.R
import com.cytavel.ui.util.TextViewUtils

class ImageTitleTextDialogContent : AbstractDialogContent() {

    override fun createFooterView(context: Context): View? {
        val config = config
        // With no image there is no footer view; null is returned.
        val drawable = config.image ?: return null

        val imageView = ImageView(context)
        imageView.tagView("tag_content_edit_text_view")
        // In full-width mode FIT_XY combined with a MATCH_PARENT width stretches the image across
        // the container and leaves only a 15dp gap below it. Otherwise the image keeps its aspect
        // ratio, fits between 70dp and 140dp per side, and gets 20dp above and 15dp below.
        if (config.fullWidth) {
            drawable?.let {
                imageView.setImageDrawable(drawable)
            }
            imageView.setPadding(0, 0, 0, context.resources.getDimensionPixelSize(R.dimen.hmui_size_15dp))
            imageView.scaleType = ImageView.ScaleType.FIT_XY
            imageView.adjustViewBounds = true
            imageView.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        } else {
            imageView.setImageDrawable(drawable)
            imageView.setPadding(0, context.resources.getDimensionPixelSize(R.dimen.hmui_size_20dp), 0, context.resources.getDimensionPixelSize(R.dimen.hmui_size_15dp))
            imageView.scaleType = ImageView.ScaleType.FIT_CENTER
            imageView.adjustViewBounds = true
            // The minimums let a small drawable still take at least a 70dp box, while the 140dp
            // maximums depend on adjustViewBounds being true.
            imageView.minimumWidth = context.resources.getDimensionPixelSize(R.dimen.hmui_size_70dp)
            imageView.minimumHeight = context.resources.getDimensionPixelSize(R.dimen.hmui_size_70dp)
            imageView.maxHeight = context.resources.getDimensionPixelSize(R.dimen.hmui_size_140dp)
            imageView.maxWidth = context.resources.getDimensionPixelSize(R.dimen.hmui_size_140dp)
        }
        return imageView
    }

    override fun createView(context: Context): View? {
        // Unlike the title-only variant, this always returns a layout, even an empty one when
        // neither title nor text is set.
        val homeLayout = LinearLayout(context)
        homeLayout.orientation = LinearLayout.VERTICAL

        if (!params.title.isNullOrEmpty()) {
            val textView = TextView(context)
            textView.tagView("tag_title_text_view")
            // Title padding depends on whether body text follows. Alone, the title gets 25dp sides
            // and 15dp below to close the block. Above body text it gets 30dp sides and only 10dp
            // below, so the two read as one group.
            if (config.text.isNullOrEmpty()) {
                textView.setPadding(
                    context.resources.getDimensionPixelSize(R.dimen.hmui_size_25dp), 0,
                    context.resources.getDimensionPixelSize(R.dimen.hmui_size_25dp),
                    context.resources.getDimensionPixelSize(R.dimen.hmui_size_15dp))
            } else {
                textView.setPadding(
                    context.resources.getDimensionPixelSize(R.dimen.hmui_size_30dp), 0,
                    context.resources.getDimensionPixelSize(R.dimen.hmui_size_30dp),
                    context.resources.getDimensionPixelSize(R.dimen.hmui_size_10dp))
            }
            textView.text = params.title
            // The sp dimension is already in pixels with font scaling applied, hence
            // COMPLEX_UNIT_PX.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimensionPixelSize(R.dimen.hmui_size_16sp).toFloat())
            textView.setTextColor(Color.BLACK)
            textView.gravity = Gravity.CENTER
            TextViewUtils.applyLineSpacing(textView)
            homeLayout.addView(textView)
        }

        // Body text is added only when it is non-empty. It is drawn at 14sp in the grey config
        // colour, centered, and padded 25dp at the sides and 15dp below.
        if (!config.text.isNullOrEmpty()) {
            val contentView = TextView(context)
            contentView.tagView("tag_content_text_view")
            contentView.text = config.text
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentView.resources.getDimensionPixelSize(R.dimen.hmui_size_14sp).toFloat())
            contentView.setTextColor(ContextCompat.getColor(context, R.color.hmui_config_color_666666))
            contentView.gravity = Gravity.CENTER
            contentView.typeface = Typeface.DEFAULT
            TextViewUtils.applyLineSpacing(contentView)
            contentView.setPadding(
                context.resources.getDimensionPixelSize(R.dimen.hmui_size_25dp),
                0,
                context.resources.getDimensionPixelSize(R.dimen.hmui_size_25dp),
                context.resources.getDimensionPixelSize(R.dimen.hmui_size_15dp))
            homeLayout.addView(contentView)
        }
        return homeLayout
    }

    /**
     * Internal, so callers outside the module cannot read the config through the provider.
     */
    internal val config: ImageTitleTextConfig
        get() = params as ImageTitleTextConfig

    class ImageTitleTextConfig : AlertParams() {
        var image: Drawable? = null

        /**
         * Internal, so outside the module text can only be set through withText.
         */
        internal var text: CharSequence? = null
        /**
         * Defaults to the centered, size-capped image mode.
         */
        var fullWidth: Boolean = false
    }

    open class ImageTitleTextBuilder(context: Context) : BaseBuilder(context) {
        init {
            withOrientation(LinearLayout.HORIZONTAL)
        }

        override fun createParams(): AlertParams {
            return ImageTitleTextConfig()
        }

        fun withImage(imageDrawable: Drawable): ImageTitleTextBuilder {
            (params as ImageTitleTextConfig).image = imageDrawable
            return this
        }

        fun withFullWidth(b: Boolean): ImageTitleTextBuilder {
            (params as ImageTitleTextConfig).fullWidth = b
            return this
        }

        /**
         * Also changes the title padding, because createView checks whether text is empty.
         */
        fun withText(charSequence: CharSequence): ImageTitleTextBuilder {
            (params as ImageTitleTextConfig).text = charSequence
            return this
        }

        override fun build(): ContentProviderDialog {
            val imageProvider = ImageTitleTextDialogContent()
            // The provider shares the builder's params object rather than a copy.
            imageProvider.params = params
            return ContentProviderDialog(context, imageProvider)
        }
    }
}
