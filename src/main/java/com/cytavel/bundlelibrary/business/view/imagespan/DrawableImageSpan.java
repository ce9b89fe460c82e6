/*
 * Draws a drawable inline with text and centers it vertically on the line. getSize reserves the
 * drawable's right edge as the width and rewrites the line metrics around the image's midpoint.
 * draw then shifts the canvas so the drawable sits halfway between the line's top and bottom.
 */
package com.cytavel.bundlelibrary.business.view.imagespan;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class DrawableImageSpan extends ImageSpan {

    public DrawableImageSpan(Drawable drawable) {
        super(drawable);
    }

    @Override
    public int getSize(Paint paint, CharSequence text,
                       int start, int end,
                       Paint.FontMetricsInt fm) {

        Drawable d = getDrawable();
        Rect rect = d.getBounds();

        if (fm != null) {
            Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
            int fontHeight = metrics.bottom - metrics.top;
            int imgHeight = rect.bottom - rect.top;

            // The metrics span half a font height centered on the image midpoint. For example, an
            // image 40 high with a font 20 high gives top 15 and bottom 25, so ascent becomes -25
            // and descent becomes 15.
            int top = (imgHeight / 2) - (fontHeight / 4);
            int bottom = (imgHeight / 2) + (fontHeight / 4);

            fm.ascent = -bottom;
            fm.top = -bottom;
            fm.bottom = top;
            fm.descent = top;
        }

        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text,
                     int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        canvas.save();
        int transY;
        // This is the gap left by the drawable inside the line, halved and offset from the line
        // top. For example, top 10, bottom 70 and a drawable 40 high give 20 / 2 + 10 = 20.
        transY = ((bottom - top) - b.getBounds().bottom) / 2 + top;

        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }

}
