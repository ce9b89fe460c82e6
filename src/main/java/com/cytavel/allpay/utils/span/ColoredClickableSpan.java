/*
 * Paints a clickable span's text in a color looked up from a color resource and adds an underline
 * only when asked. Subclasses still supply onClick, and updateDrawState applies the color and
 * underline each time the text is drawn.
 */
package com.cytavel.allpay.utils.span;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

import androidx.core.content.ContextCompat;

import com.cytavel.allpay.R;

/**
 * <p>Title: ColoredClickableSpan</p>
 * <p>Description: ClickableSpan with a colored link and an optional underline.</p>
 */
public abstract class ColoredClickableSpan extends ClickableSpan {
    /**
     * text color id
     */
    private int color;
    /**
     * has underline line
     */
    private boolean underline;
    /**
     * Context
     */
    private Context context;

    /**
     * Create a new instance of this class with the specified text color and underline status.
     *
     * @param context   a context to use for resources
     * @param color     the id of a color resource for the text
     * @param underline true to display an underline; false to leave it out
     */
    public ColoredClickableSpan(Context context, int color, boolean underline) {
        this.context = context;
        this.color = color;
        this.underline = underline;
    }

    /**
     * Create a new instance of this class with the specified text color and no underline.
     *
     * @param context a context to use for resources
     * @param color   the id of a color resource for the text
     */
    public ColoredClickableSpan(Context context, int color) {
        this(context, color, false);
    }

    /**
     * Create a new instance of this class with the default color resource and
     * no underline.
     *
     * @param context a context to use for resources
     */
    public ColoredClickableSpan(Context context) {
        this(context, R.color.color_D1, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateDrawState(TextPaint tp) {
        // Runs the base ClickableSpan styling first, which sets the link color and an underline,
        // so the three lines below override both.
        super.updateDrawState(tp);
        // The color field holds a resource id, resolved through the stored context on every draw.
        // It must name a color resource rather than an ARGB value, or the lookup fails.
        tp.setColor(ContextCompat.getColor(context, color));
        tp.setAntiAlias(true);
        tp.setUnderlineText(underline);
    }
}
