/*
 * The builder stores the body text in a TextConfig. Then build gives those params to a new
 * TextContentProvider inside a ContentProviderDialog. createView turns the text into one centred,
 * styled TextView that is tagged so it can be found later.
 */
package com.cytavel.ui.app.dialog

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.cytavel.ui.R
import com.cytavel.ui.util.TextViewUtils

/**
 * Dialog content with a title, one block of text under it and the buttons.
 */
open class TextContentProvider : AbstractDialogContent() {

    override fun createView(context: Context): View? {
        // Safe cast: params of another type give null text. Null or empty text leaves the dialog
        // with no content view at all instead of an empty TextView.
        val text = (params as? TextConfig)?.text
        if (text.isNullOrEmpty()) {
            return null
        }
        val textView = TextView(context)
        textView.tagView("tag_content_text_view")
        textView.text = text
        // The sp resource is resolved to whole pixels and set in px, so the user's font scaling is
        // already part of the size.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimensionPixelSize(R.dimen.hmui_size_14sp).toFloat())
        textView.setTextColor(ContextCompat.getColor(context, R.color.hmui_config_color_666666))
        textView.gravity = Gravity.CENTER
        TextViewUtils.applyLineSpacing(textView)
        // Sides get 24dp; the top gets 10dp and the bottom 20dp, so there is more space under the
        // text than above it.
        textView.setPadding(
            context.resources.getDimensionPixelSize(R.dimen.hmui_size_24dp),
            context.resources.getDimensionPixelSize(R.dimen.hmui_size_10dp),
            context.resources.getDimensionPixelSize(R.dimen.hmui_size_24dp),
            context.resources.getDimensionPixelSize(R.dimen.hmui_size_20dp))
        return textView
    }

    class TextConfig : AlertParams() {
        var text: CharSequence? = null
    }

    open class TextBuilder(context: Context) : BaseBuilder(context) {

        init {
            // Every TextBuilder starts with horizontal orientation. A later withOrientation call
            // on the builder can still change it.
            withOrientation(LinearLayout.HORIZONTAL)
        }

        override fun createParams(): AlertParams {
            return TextConfig()
        }

        fun withText(charSequence: CharSequence): TextBuilder {
            (params as TextConfig).text = charSequence
            return this
        }

        override fun build(): ContentProviderDialog {
            val textProvider = TextContentProvider()
            textProvider.params = params
            return ContentProviderDialog(context, textProvider)
        }
    }
}
