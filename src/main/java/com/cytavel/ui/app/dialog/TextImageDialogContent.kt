/*
 * Builds a dialog body of a grey text block above a width-stretched image, stacked in a vertical
 * LinearLayout. TextImageBuilder installs a TextImageConfig as params, withText and withImage fill
 * it in, and build passes that same params object to a new TextImageDialogContent inside a
 * ContentProviderDialog. Unlike the image-title variants, both views are always created. An unset
 * text or image still leaves its padded view in place.
 */
package com.cytavel.ui.app.dialog

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.cytavel.ui.R
import com.cytavel.ui.util.TextViewUtils

open class TextImageDialogContent : AbstractDialogContent() {

    /**
     * Never returns null; the text view and the image view are both added unconditionally.
     */
    override fun createView(context: Context): View? {
        val outerLayout = LinearLayout(context)
        outerLayout.orientation = LinearLayout.VERTICAL

        val contentView = TextView(context)
        contentView.tagView("tag_content_text_view")
        // A null text leaves an empty TextView that still occupies its 10dp top and bottom
        // padding.
        contentView.text = config.text
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimensionPixelSize(R.dimen.hmui_size_14sp).toFloat())
        contentView.setTextColor(ContextCompat.getColor(context, R.color.hmui_config_color_666666))
        contentView.typeface = Typeface.DEFAULT
        TextViewUtils.applyLineSpacing(contentView)
        contentView.setPadding(
            context.resources.getDimensionPixelSize(R.dimen.hmui_size_20dp),
            context.resources.getDimensionPixelSize(R.dimen.hmui_size_10dp),
            context.resources.getDimensionPixelSize(R.dimen.hmui_size_20dp),
            context.resources.getDimensionPixelSize(R.dimen.hmui_size_10dp))
        outerLayout.addView(contentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

        val imageView = ImageView(context)
        imageView.tagView("tag_content_edit_text_view")
        // A null image leaves the ImageView blank, but its 20dp side padding and 15dp bottom
        // padding still take space.
        imageView.setImageDrawable(config.image)
        // FIT_XY with a MATCH_PARENT width and adjustViewBounds stretches the image to the layout
        // width and lets the height follow.
        imageView.scaleType = ImageView.ScaleType.FIT_XY
        imageView.adjustViewBounds = true
        imageView.setPadding(
            context.resources.getDimensionPixelSize(R.dimen.hmui_size_20dp),
            0,
            context.resources.getDimensionPixelSize(R.dimen.hmui_size_20dp),
            context.resources.getDimensionPixelSize(R.dimen.hmui_size_15dp))
        outerLayout.addView(imageView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        return outerLayout
    }

    /**
     * Private, so only this class reads the config; the cast fails if params is not a
     * TextImageConfig.
     */
    private val config: TextImageConfig
        get() = params as TextImageConfig

    class TextImageConfig : AlertParams() {
        var text: CharSequence? = null
        var image: Drawable? = null
    }

    open class TextImageBuilder(context: Context) : BaseBuilder(context) {

        init {
            withOrientation(LinearLayout.HORIZONTAL)
        }

        override fun createParams(): AlertParams {
            return TextImageConfig()
        }

        /**
         * Optional here, yet the text view is still created when this is never called.
         */
        fun withText(charSequence: CharSequence): TextImageBuilder {
            (params as TextImageConfig).text = charSequence
            return this
        }

        fun withImage(imageDrawable: Drawable): TextImageBuilder {
            (params as TextImageConfig).image = imageDrawable
            return this
        }

        override fun build(): ContentProviderDialog {
            // The provider shares the builder's params object rather than a copy.
            val textImageProvider = TextImageDialogContent()
            textImageProvider.params = params
            return ContentProviderDialog(context, textImageProvider)
        }
    }
}
