/*
 * Renders a RichTextEntity as one styled text. Layout options are set on the view first. Then each
 * detail's text is appended to a SpannableStringBuilder with color, background, size, font,
 * weight, spacing, decoration, link or border spans, plus an optional icon placeholder. setEntity
 * runs applyLayout, which records the entity defaults, before buildText, because the span builders
 * read and overwrite those default fields as they go. Icons load asynchronously through Glide, and
 * RichTextImageTarget puts the bitmap into the span only while that span is still the view's
 * current one. onMeasure changes a hidden framework layout through reflection while measuring.
 */
package com.cytavel.vehicle.ui.richtextview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.text.DynamicLayout
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.StaticLayout
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.cytavel.publicbundle.util.DensityUtils
import com.cytavel.vehicle.ui.richtextview.shape.RoundRectDrawable
import com.cytavel.vehicle.ui.richtextview.span.BoldSpan
import com.cytavel.vehicle.ui.richtextview.span.BorderTagSpan
import com.cytavel.vehicle.ui.richtextview.span.CustomTypefaceSpan
import com.cytavel.vehicle.ui.richtextview.span.LetterSpacingSpan
import com.cytavel.vehicle.ui.richtextview.span.LinkClickSpan
import com.cytavel.vehicle.ui.richtextview.span.WeakImageSpan

import java.lang.reflect.Field

class RichTextView : AppCompatTextView {
    /**
     * True while the current entity makes the whole view clickable. It suppresses per-text link
     * spans and tells a later entity to remove the listener.
     */
    private var isAllClick = false
    /**
     * These are running style values. applyDefaults seeds them from the entity, and each detail
     * that sets its own value overwrites them. Later details without that value therefore inherit
     * the previous detail's value, not the entity default. fontSize is in sp.
     */
    private var fontSize = 0f
    /**
     * INCLUSIVE_EXCLUSIVE keeps text inserted at a span's end outside it, so the next detail
     * appended after a span does not extend it.
     */
    private var spanFlags = Spannable.SPAN_INCLUSIVE_EXCLUSIVE
    private var defaultTextColor = ""
    private var defaultBgColor = ""
    private var defaultFontName = ""
    private var defaultFontWeight = ""
    /**
     * Holds the builder from the latest buildText call; image targets compare against it by
     * identity to drop bitmaps meant for an earlier entity.
     */
    private var currentSpan: SpannableStringBuilder? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(
        context: Context,
        richTextEntity: RichTextEntity
    ) : super(context) {
        this.setEntity(richTextEntity = richTextEntity)
    }

    constructor(
        context: Context,
        richTextEntity: RichTextEntity,
        clickAction: (linkType: String, clickLink: TextClickLink?) -> Unit
    ) : super(context) {
        this.setEntity(richTextEntity, clickAction)
    }

    /**
     * A null entity leaves the view unchanged. Without clickAction, the whole-view click listener
     * still attaches but invokes nothing.
     */
    fun setEntity(
        richTextEntity: RichTextEntity?,
        clickAction: ((linkType: String, clickLink: TextClickLink?) -> Unit)? = null
    ) {
        if (richTextEntity == null) return
        applyLayout(richTextEntity, clickAction)
        buildText(richTextEntity, clickAction)
    }

    private fun applyLayout(
        entity: RichTextEntity,
        clickAction: ((String, TextClickLink?) -> Unit)? = null
    ) {
        // Codes are TextAlignType values; RIGHT and any unknown code, e.g. 7, map to end
        // alignment.
        textAlignment = when (entity.textAlign) {
            TextAlignType.LEFT.type -> TEXT_ALIGNMENT_TEXT_START
            TextAlignType.MIDDLE.type -> TEXT_ALIGNMENT_CENTER
            else -> TEXT_ALIGNMENT_TEXT_END
        }
        // The value is extra spacing in dp, converted to px with multiplier 1; zero or negative
        // keeps the current spacing.
        entity.lineSpacing?.takeIf { it > 0f }?.let {
            this.setLineSpacing(DensityUtils.dpToPx(context, it).toFloat(), 1F)
        }
        // Non-positive maxLines leaves the view's previous value in place, so it can carry over
        // from an earlier entity.
        entity.maxLines?.takeIf { it > 0 }?.let {
            this.maxLines = it
        }
        // Any unrecognized mode falls back to END truncation.
        this.ellipsize = when (entity.ellipsize) {
            EllipsizeMode.MARQUEE.type -> TextUtils.TruncateAt.MARQUEE
            EllipsizeMode.START.type -> TextUtils.TruncateAt.START
            EllipsizeMode.MIDDLE.type -> TextUtils.TruncateAt.MIDDLE
            else -> TextUtils.TruncateAt.END
        }
        if (entity.allClickFlag) {
            isAllClick = true
            // The whole-view click passes an empty link type and no link to clickAction.
            this.setOnClickListener { onClick(clickAction, it) }
        } else if (isAllClick) {
            // Only a whole-view listener set by an earlier entity is removed.
            isAllClick = false
            this.setOnClickListener(null)
        }
        applyDefaults(entity)
    }

    private fun applyDefaults(entity: RichTextEntity) {
        defaultTextColor = entity.defaultTextColor
        defaultBgColor = entity.defaultTextBgColor
        fontSize = entity.defaultTextFontSize
        defaultFontName = entity.defaultTextFontName
        defaultFontWeight = entity.defaultTextFontWeight
    }

    private fun onClick(clickAction: ((String, TextClickLink?) -> Unit)?, view: View) {
        clickAction?.invoke("", null)
    }

    private fun buildText(
        entity: RichTextEntity,
        clickAction: ((String, TextClickLink?) -> Unit)? = null
    ) {
        val span = SpannableStringBuilder()
        // Set before details are processed so that image loads started below match it.
        currentSpan = span
        entity.richTextDetailList.forEach { detail ->
            val spanStart = span.length
            // Empty text gets no spans, but the detail's icon is still added.
            detail.text.takeIf { it.isNotEmpty() }?.let { text ->
                span.append(text)
                // A non-empty border color replaces all other styling for this detail with one
                // BorderTagSpan, so no link, weight or decoration spans are applied.
                detail.borderColor.takeIf { it.isNotEmpty() }?.let { borderColor ->
                    applyBorder(span, detail, borderColor, spanStart, spanStart + text.length)
                } ?: run {
                    applyTextSpans(span, detail, spanStart, spanStart + text.length, text, clickAction)
                }
            }
            // The icon range is one character long and covers the space appended after the
            // detail's text.
            applyIcon(span, detail, span.length, span.length + 1)
        }
        text = span
        // LinkMovementMethod routes taps to clickable spans inside a TextView.
        movementMethod = LinkMovementMethod.getInstance()
    }

    private fun applyBorder(
        span: SpannableStringBuilder,
        detail: RichTextDetail,
        borderColor: String,
        spanStart: Int,
        spanEnd: Int
    ) {
        // If any color fails to parse, the whole border span is skipped, but the default fields
        // updated above stay changed.
        try {
            detail.textColor.takeIf { it.isNotEmpty() }?.let { defaultTextColor = it }
            detail.textFontSize.takeIf { it > 0 }?.let { fontSize = it }
            detail.textBgColor.takeIf { it.isNotEmpty() }?.let { defaultBgColor = it }
            val textColor = Color.parseColor(defaultTextColor)
            val textSize = DensityUtils.spToPx(context, fontSize)
            // borderWidth is passed as given, unlike the dp values converted below.
            val borderWidth = detail.borderWidth
            val bColor = Color.parseColor(borderColor)
            val cornerRadius = DensityUtils.dpToPx(context, detail.borderCornerRadius)
            val borderInset = DensityUtils.dpToPx(context, detail.borderInset)
            val borderOutset = DensityUtils.dpToPx(context, detail.borderOutset)
            // An empty running background passes null to BorderTagSpan.
            val bgColor =
                if (defaultBgColor.isEmpty()) null else Color.parseColor(defaultBgColor)
            span.setSpan(
                BorderTagSpan(
                    textColor, textSize.toFloat(), borderWidth, bColor,
                    cornerRadius.toFloat(), borderInset, borderOutset, bgColor
                ),
                spanStart, spanEnd, spanFlags
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun applyTextSpans(
        span: SpannableStringBuilder,
        detail: RichTextDetail,
        spanStart: Int,
        spanEnd: Int,
        textStr: String,
        clickAction: ((String, TextClickLink?) -> Unit)? = null
    ) {
        detail.textColor.takeIf { it.isNotEmpty() }?.let { defaultTextColor = it }
        // Each span sits in its own try, so a bad color drops only that span and the rest still
        // apply.
        try {
            span.setSpan(ForegroundColorSpan(Color.parseColor(defaultTextColor)), spanStart, spanEnd, spanFlags)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        detail.textBgColor.takeIf { it.isNotEmpty() }?.let { defaultBgColor = it }
        if (defaultBgColor.isNotEmpty()) {
            try {
                span.setSpan(BackgroundColorSpan(Color.parseColor(defaultBgColor)), spanStart, spanEnd, spanFlags)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        detail.textFontSize.takeIf { it > 0 }?.let { fontSize = it }
        // Size is always applied, converted from the running sp value to px.
        span.setSpan(AbsoluteSizeSpan(DensityUtils.spToPx(context, fontSize)), spanStart, spanEnd, spanFlags)
        detail.textFontName.takeIf { it.isNotEmpty() }?.let { defaultFontName = it }
        if (defaultFontName.isNotEmpty()) {
            try {
                // The font name is an asset path, and the typeface is loaded again for every
                // detail that uses it.
                val typeface = Typeface.createFromAsset(context.assets, defaultFontName)
                span.setSpan(CustomTypefaceSpan(typeface), spanStart, spanEnd, spanFlags)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        detail.textFontWeight.takeIf { it.isNotEmpty() }?.let { defaultFontWeight = it }
        if (defaultFontWeight.isNotEmpty()) {
            // "semibold" uses BoldSpan, "bold" the platform bold style, and any other value resets
            // to normal.
            when (defaultFontWeight) {
                "semibold" -> span.setSpan(BoldSpan(), spanStart, spanEnd, spanFlags)
                "bold" -> span.setSpan(StyleSpan(android.graphics.Typeface.BOLD), spanStart, spanEnd, spanFlags)
                else -> span.setSpan(StyleSpan(android.graphics.Typeface.NORMAL), spanStart, spanEnd, spanFlags)
            }
        }
        detail.letterSpacing.takeIf { it > 0 }?.let {
            // Measures the first character with a new default Paint, not this view's paint or
            // size. The text is non-empty here, so range 0..1 is valid.
            val letterWidth = Paint().measureText(textStr, 0, 1)
            span.setSpan(
                LetterSpacingSpan(DensityUtils.dpToPx(context, it).toFloat(), letterWidth),
                spanStart, spanEnd, spanFlags
            )
        }
        if (detail.isHasDeleteline) {
            span.setSpan(StrikethroughSpan(), spanStart, spanEnd, spanFlags)
        }
        if (detail.isHasUnderline) {
            span.setSpan(UnderlineSpan(), spanStart, spanEnd, spanFlags)
        }
        // With whole-view clicking on, links are skipped so only the view listener handles taps.
        if (!isAllClick) {
            detail.textClickLink?.let { link ->
                span.setSpan(
                    LinkClickSpan(textStr, link, true, callback = clickAction),
                    spanStart, spanEnd, spanFlags
                )
            }
        }
    }

    private fun applyIcon(
        span: SpannableStringBuilder,
        detail: RichTextDetail,
        imgStart: Int,
        imgEnd: Int
    ) {
        // Only a non-empty URL appends the one-space placeholder that imgStart and imgEnd point
        // at.
        detail.imageUrlString.takeIf { it.isNotEmpty() }?.let { url ->
            span.append(" ")
            if (detail.imageWidth > 0) {
                val w = detail.imageWidth.toInt()
                // A square rounded placeholder, sized by the raw imageWidth value, occupies the
                // range until a bitmap arrives.
                span.setSpan(WeakImageSpan(RoundRectDrawable(w, w), detail.imageAlign), imgStart, imgEnd, spanFlags)
            }
            try {
                // URLs starting with http, which includes https, load remotely. Other strings are
                // looked up as drawable names, and getIdentifier returns 0 when none matches.
                val builder = if (url.startsWith("http")) {
                    Glide.with(context).load(url)
                } else {
                    val id = resources.getIdentifier(url, "drawable", context.packageName)
                    Glide.with(context).load(id)
                }
                // Sizes convert dp to px; Int.MIN_VALUE is Glide's original-size marker for a
                // non-positive dimension.
                val target = builder.asBitmap().override(
                    if (detail.imageWidth > 0) DensityUtils.dpToPx(context, detail.imageWidth) else Int.MIN_VALUE,
                    if (detail.imageHeight > 0) DensityUtils.dpToPx(context, detail.imageHeight.toFloat()) else Int.MIN_VALUE
                )
                // Animation is disabled, and the result goes to a target that knows this span and
                // the placeholder range.
                target.dontAnimate().into(RichTextImageTarget(span, this, detail, imgStart, imgEnd))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Limits the shared static layout to maxLines while measuring, then restores it.
        var sStaticLayout: StaticLayout? = null
        var mMaximumVisibleLineCount: Field? = null
        // sStaticLayout is a private static field, so get ignores its argument. If either field is
        // absent, a NoSuchFieldException is caught and measuring proceeds without the limit.
        try {
            val field = DynamicLayout::class.java.getDeclaredField("sStaticLayout")
            field.isAccessible = true
            sStaticLayout = field.get(DynamicLayout::class.java) as StaticLayout?
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
        if (sStaticLayout != null) {
            try {
                mMaximumVisibleLineCount = StaticLayout::class.java.getDeclaredField("mMaximumVisibleLineCount")
                mMaximumVisibleLineCount.isAccessible = true
                mMaximumVisibleLineCount.setInt(sStaticLayout, maxLines)
            } catch (e: NoSuchFieldException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Restoring runs only if both lookups succeeded, and it writes Int.MAX_VALUE rather than
        // the value held before.
        if (sStaticLayout != null && mMaximumVisibleLineCount != null) {
            try {
                mMaximumVisibleLineCount.setInt(sStaticLayout, Int.MAX_VALUE)
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * A Glide target that writes a loaded bitmap into the range applyIcon reserved.
     */
    class RichTextImageTarget(
        private val span: SpannableStringBuilder,
        private val view: RichTextView,
        private val detail: RichTextDetail,
        private val imgStart: Int,
        private val imgEnd: Int
    ) : SimpleTarget<Bitmap>() {
        override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
            onBitmapReady(resource, glideAnimation)
        }

        fun onBitmapReady(bitmap: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
            // A null bitmap, or a span already replaced by a later buildText, is ignored so a
            // stale icon never lands in newer text.
            if (bitmap == null || view.currentSpan !== span) return
            span.setSpan(
                WeakImageSpan(view.context, bitmap, detail.imageAlign),
                imgStart, imgEnd, view.spanFlags
            )
            // Setting the text again makes the view show the new image span.
            view.setText(span)
        }
    }
}
