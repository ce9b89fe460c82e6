/*
 * Draws an image span whose line metrics center the image on the text's vertical middle, while its
 * drawing follows the span's vertical alignment. The constructors only forward to ImageSpan. draw
 * gets the drawable through a weak-reference cache and translates the canvas to the image's
 * position, while getSize reads the drawable directly.
 */
package com.cytavel.vehicle.ui.richtextview.span

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.style.ImageSpan
import java.lang.ref.WeakReference

class WeakImageSpan : ImageSpan {
    private var cachedDrawable: WeakReference<Drawable>? = null

    constructor(drawable: Drawable) : super(drawable)

    constructor(drawable: Drawable, source: String) : super(drawable, source)

    constructor(drawable: Drawable, verticalAlignment: Int) : super(drawable, verticalAlignment)

    constructor(drawable: Drawable, source: String, verticalAlignment: Int) : super(
            drawable,
            source,
            verticalAlignment
    )

    constructor(
            context: Context,
            bitmap: Bitmap
    ) : super(context, bitmap)

    constructor(
            context: Context,
            bitmap: Bitmap,
            verticalAlignment: Int
    ) : super(context, bitmap, verticalAlignment)

    constructor(
            context: Context,
            uri: Uri
    ) : super(context, uri)

    constructor(
            context: Context,
            uri: Uri,
            verticalAlignment: Int
    ) : super(context, uri, verticalAlignment)

    constructor(
            context: Context,
            resourceId: Int
    ) : super(context, resourceId)

    constructor(
            context: Context,
            resourceId: Int,
            verticalAlignment: Int
    ) : super(context, resourceId, verticalAlignment)

    override fun getSize(
            paint: Paint,
            text: CharSequence,
            start: Int,
            end: Int,
            fm: Paint.FontMetricsInt?
    ): Int {
        val rect = drawable.bounds
        val height = rect.height()
        val textHeight = paint.fontMetrics.descent - paint.fontMetrics.ascent
        // Center the image's line metrics on the middle of the text
        fm?.apply {
            ascent = ((paint.fontMetrics.descent + paint.fontMetrics.ascent) / 2 - height / 2).toInt()
            top = ascent
            descent = (ascent + height)
            bottom = descent
        }
        // The width is the right edge of the bounds, which equals the image width when the bounds
        // start at 0.
        return rect.right
    }

    override fun draw(
            canvas: Canvas,
            text: CharSequence,
            start: Int,
            end: Int,
            x: Float,
            top: Int,
            y: Int,
            bottom: Int,
            paint: Paint
    ) {
        val drawable = obtainDrawable() ?: return
        // Save and restore keep the translation from affecting later drawing on the shared canvas.
        canvas.save()
        // Bottom alignment is the default and baseline alignment puts the image bottom on y.
        // Center alignment spaces the image evenly within ascent to descent: y 100, ascent -20,
        // descent 5 and height 30 give 80 - 2.5 = 77.5, stored as 77.
        var transY = bottom - drawable.bounds.bottom
        if (mVerticalAlignment == ALIGN_BASELINE) {
            transY = y - drawable.bounds.bottom
        } else if (mVerticalAlignment == ALIGN_CENTER) {
            transY =
                    ((y + paint.ascent() + (paint.descent() - paint.ascent() - drawable.bounds.height()) / 2)).toInt()
        }
        canvas.translate(x, transY.toFloat())
        drawable.draw(canvas)
        canvas.restore()
    }

    /**
     * Returns the cached drawable while the weak reference still holds it; if it was cleared or
     * never set, reads drawable again and caches a fresh reference.
     */
    private fun obtainDrawable(): Drawable? {
        var ref = cachedDrawable?.get()
        if (ref == null) {
            ref = drawable
            cachedDrawable = WeakReference(ref)
        }
        return ref
    }
}
