/*
 * A clickable span that leaves the click action to subclasses and draws its text in a colour
 * resource resolved through the stored context, with anti-aliasing on and the underline taken from
 * the constructor flag. The shorter constructors default to R.color.color_D1 and no underline.
 */
package com.cytavel.bundlelibrary.util.span;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

import androidx.core.content.ContextCompat;

import com.cytavel.bundlelibrary.R;

@SuppressWarnings({"unused", "WeakerAccess"})
public abstract class ClickableColorSpan extends ClickableSpan {

    private Context context;
    private int colorRes;
    private boolean underlined;

    public ClickableColorSpan(Context context) {
        this(context, R.color.color_D1, false);
    }

    public ClickableColorSpan(Context context, int colorRes) {
        this(context, colorRes, false);
    }

    public ClickableColorSpan(Context context, int colorRes, boolean underlined) {
        super();
        this.context = context;
        this.colorRes = colorRes;
        this.underlined = underlined;
    }

    @Override
    public void updateDrawState(final TextPaint paint) {
        super.updateDrawState(paint);
        // This runs after super, so the colour and underline chosen here override the link colour
        // and underline that the base ClickableSpan sets.
        paint.setColor(ContextCompat.getColor(context, colorRes));
        paint.setAntiAlias(true);    //抗锯齿
        paint.setUnderlineText(underlined);    //是否显示下划线
    }
}
