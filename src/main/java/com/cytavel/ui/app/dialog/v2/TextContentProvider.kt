/*
 * Base of the v2 contents. The builder creates a TextConfig as its params, and the subclasses'
 * setters fill it in. createDialog gives it to the content returned by the overridable
 * createContent, then wraps that content in a ContentProviderDialog. createView reads the same
 * config to stack an image, a bold title and the message in a centred vertical column. Each of the
 * three is added only when present and is tagged for later lookup. createTextView holds the text
 * styling used here and by ProtocolContent.
 */
package com.cytavel.ui.app.dialog.v2

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.cytavel.ui.R
import com.cytavel.ui.app.dialog.ContentProviderDialog
import com.cytavel.ui.util.TextViewUtils

/**
 * v2 dialog body, top to bottom: an icon or image, a bold text line, the message. The other v2
 * contents build on it.
 */
open class TextContentProvider : BaseDialogContent() {

    /**
     * Cast on every read: an alertParams that is not a TextConfig throws ClassCastException here.
     */
    protected val config: TextConfig
        get() = alertParams as TextConfig

    override fun createView(context: Context): View? {
        val column = LinearLayout(context)
        column.orientation = LinearLayout.VERTICAL
        column.gravity = Gravity.CENTER_HORIZONTAL
        // A drawable takes priority over iconRes. An iconRes of 0 means none, and with neither set
        // no ImageView is added.
        val icon = config.icon ?: config.iconRes.takeIf { it != 0 }?.let { ContextCompat.getDrawable(context, it) }
        if (icon != null) {
            val imageView = ImageView(context)
            bindTag(imageView, "tag_content_image_view")
            imageView.setImageDrawable(icon)
            imageView.adjustViewBounds = true
            config.onImageClick?.let { imageView.setOnClickListener(it) }
            // fullWidth stretches the image across the column; otherwise it keeps its own width,
            // centred by the column's gravity.
            val width = if (config.fullWidth) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT
            column.addView(imageView, LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        // Null and empty text are both skipped, so no blank TextView adds padding.
        config.text?.takeIf { it.isNotEmpty() }?.let {
            val textView = createTextView(context, it, R.color.hmui_color_gray_1, R.dimen.hmui_size_16sp)
            bindTag(textView, "tag_content_title_text_view")
            // Fake bold thickens the strokes of the current typeface rather than switching to a
            // bold typeface.
            textView.paint.isFakeBoldText = true
            column.addView(textView)
        }
        alertParams.message?.takeIf { it.isNotEmpty() }?.let {
            val textView = createTextView(context, it, R.color.hmui_config_color_666666, R.dimen.hmui_size_14sp)
            bindTag(textView, "tag_content_text_view")
            column.addView(textView)
        }
        // A null return instead of an empty column means there is no content. ProtocolContent and
        // ViewContentProvider replace that null with a column of their own.
        return if (column.childCount == 0) null else column
    }

    protected fun createTextView(context: Context, text: CharSequence, colorRes: Int, sizeRes: Int): TextView {
        val textView = TextView(context)
        textView.text = text
        // The size is resolved to whole pixels and set in px, so any sp scaling is already
        // included.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimensionPixelSize(sizeRes).toFloat())
        textView.setTextColor(ContextCompat.getColor(context, colorRes))
        textView.gravity = Gravity.CENTER
        TextViewUtils.applyLineSpacing(textView)
        val side = context.resources.getDimensionPixelSize(R.dimen.hmui_size_24dp)
        // The bottom padding is 0, so texts stacked in the column are separated only by each one's
        // 10dp top padding.
        textView.setPadding(side, context.resources.getDimensionPixelSize(R.dimen.hmui_size_10dp), side, 0)
        return textView
    }

    /** What the v2 text, icon, image and protocol contents show besides the title and message. */
    open class TextConfig : AlertParams() {
        var icon: Drawable? = null
        @DrawableRes
        var iconRes = 0
        var fullWidth = false
        var onImageClick: View.OnClickListener? = null
        var text: CharSequence? = null
        var protocolText: CharSequence? = null
        var protocolLink: CharSequence? = null
        var onProtocolClick: View.OnClickListener? = null
        /**
         * Appended under the message by ViewContentProvider.
         */
        var contentView: View? = null
    }

    open class TextContentBuilder(context: Context) : Builder(context) {

        protected val config: TextConfig
            get() = params as TextConfig

        override fun createParams(): AlertParams = TextConfig()

        fun setIconRes(@DrawableRes iconRes: Int): TextContentBuilder {
            config.iconRes = iconRes
            return this
        }

        /**
         * Subclass builders override this to choose the content class, while createDialog's params
         * handling stays the same for all of them.
         */
        open fun createContent(): TextContentProvider = TextContentProvider()

        override fun createDialog(): ContentProviderDialog {
            val content = createContent()
            // The content gets the builder's params object, and createView reads it when the
            // dialog builds its views.
            content.alertParams = params
            return ContentProviderDialog(context, content)
        }
    }
}
