/*
 * Builds a styled SpannableStringBuilder segment by segment through a fluent StyleBuilder obtained
 * from newBuilder. The setters only record pending styles for the current text. Both append and
 * build call applySpans, which appends that text to the shared spannable, attaches one span per
 * recorded style over the new range, and then resets each style so it does not carry into the next
 * segment. Styles must therefore be set after their text is passed in and before the next append
 * or build. The outer class holds no state and cannot be instantiated.
 */
package com.cytavel.bundlelibrary.util.span;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.BulletSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.MaskFilterSpan;
import android.text.style.QuoteSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.ScaleXSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;

/**
 * <p>
 * Detail: TextView style
 * </p>
 */

@SuppressWarnings({"DeprecatedIsStillUsed", "WeakerAccess"})
public class SpannableFactory {
    // Throwing here, rather than only hiding the constructor, also blocks creation through
    // reflection.
    private SpannableFactory() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public static StyleBuilder newBuilder(CharSequence text) {
        return new StyleBuilder(text);
    }

    // Holds the pending per-segment styles and the accumulated spannable. For example,
    // newBuilder("a").setBold().append("b").setItalic().build() yields "ab" with bold over index 0
    // to 1 and italic over 1 to 2.
    public static class StyleBuilder {

        /**
         * Sentinel meaning no colour was chosen. A colour argument equal to this exact value is
         * treated as unset and produces no span.
         */
        private int unsetColor = 0x12000000;

        /**
         * Text of the current segment, which is not added to spannable until applySpans runs.
         */
        private CharSequence text;
        /**
         * Flags for the current segment's spans. They are reset to SPAN_EXCLUSIVE_EXCLUSIVE after
         * each segment, so setFlags affects one segment only.
         */
        private int spanFlags;
        private int foregroundColor;
        private int backgroundColor;
        private boolean hasLeadingMargin;
        private int leadingFirst;
        private int leadingRest;
        private int quoteColor;
        private boolean hasBullet;
        private int bulletGap;
        private int bulletColor;
        /**
         * relativeSize and scaleX use -1 as their unset marker, so passing exactly -1 applies
         * nothing.
         */
        private float relativeSize;
        private float scaleX;
        private boolean strikethrough;
        private boolean underline;
        private boolean superscript;
        private boolean subscript;
        private boolean bold;
        private boolean italic;
        private boolean boldItalic;
        private String typeface;
        private Layout.Alignment alignment;

        /**
         * Each of the four image sources has its own has-flag. The bitmap, Uri and resource-id
         * kinds share the single context field.
         */
        private boolean hasBitmap;
        private Bitmap bitmap;
        private boolean hasDrawable;
        private Drawable drawable;
        private boolean hasUri;
        private Uri uri;
        private boolean hasResId;
        private Context context;
        private int resId;

        private ClickableSpan clickSpan;
        private String url;
        private boolean hasBlur;
        private float blurRadius;
        private BlurMaskFilter.Blur blurStyle;

        /**
         * Accumulates every applied segment. build returns this same instance.
         */
        private SpannableStringBuilder spannable;

        private StyleBuilder(CharSequence text) {
            this.text = text;
            this.spanFlags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
            this.foregroundColor = unsetColor;
            this.backgroundColor = unsetColor;
            this.quoteColor = unsetColor;
            this.relativeSize = -1;
            this.scaleX = -1;
            spannable = new SpannableStringBuilder();
        }

        public StyleBuilder setFlags(int flags) {
            this.spanFlags = flags;
            return this;
        }

        public StyleBuilder setForegroundColor(int color) {
            this.foregroundColor = color;
            return this;
        }

        public StyleBuilder setBackgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        public StyleBuilder setQuoteColor(int color) {
            this.quoteColor = color;
            return this;
        }

        /**
         * first indents the first line of each paragraph and rest indents the lines after it, in
         * pixels.
         */
        public StyleBuilder setLeadingMargin(int first, int rest) {
            this.leadingFirst = first;
            this.leadingRest = rest;
            this.hasLeadingMargin = true;
            return this;
        }

        public StyleBuilder setBullet(int gap, int color) {
            this.bulletGap = gap;
            this.bulletColor = color;
            this.hasBullet = true;
            return this;
        }

        /**
         * Scales text size by proportion; for example, 2f doubles it and 0.5f halves it.
         */
        public StyleBuilder setRelativeSize(float proportion) {
            this.relativeSize = proportion;
            return this;
        }

        /**
         * Scales only glyph width; for example, 1.5f makes each glyph half again as wide.
         */
        public StyleBuilder setScaleX(float proportion) {
            this.scaleX = proportion;
            return this;
        }

        public StyleBuilder setStrikethrough() {
            this.strikethrough = true;
            return this;
        }

        public StyleBuilder setUnderline() {
            this.underline = true;
            return this;
        }

        public StyleBuilder setSuperscript() {
            this.superscript = true;
            return this;
        }

        public StyleBuilder setSubscript() {
            this.subscript = true;
            return this;
        }

        public StyleBuilder setBold() {
            this.bold = true;
            return this;
        }

        public StyleBuilder setItalic() {
            this.italic = true;
            return this;
        }

        /**
         * This is applied as its own StyleSpan, so combining it with setBold or setItalic adds
         * separate spans over the same range.
         */
        public StyleBuilder setBoldItalic() {
            this.boldItalic = true;
            return this;
        }

        public StyleBuilder setTypeface(String fontFamily) {
            this.typeface = fontFamily;
            return this;
        }

        public StyleBuilder setAlignment(Layout.Alignment alignment) {
            this.alignment = alignment;
            return this;
        }

        /**
         * Only one image is applied per segment. If several setImage overloads are called,
         * applySpans uses the bitmap first, then the drawable, then the Uri, then the resource id.
         * The image is drawn in place of the segment's text.
         */
        public StyleBuilder setImage(Context context, Bitmap bitmap) {
            this.context = context;
            this.bitmap = bitmap;
            this.hasBitmap = true;
            return this;
        }

        public StyleBuilder setImage(Drawable drawable) {
            this.drawable = drawable;
            this.hasDrawable = true;
            return this;
        }

        public StyleBuilder setImage(Context context, Uri uri) {
            this.context = context;
            this.uri = uri;
            this.hasUri = true;
            return this;
        }

        public StyleBuilder setImage(Context context, int resourceId) {
            this.context = context;
            this.resId = resourceId;
            this.hasResId = true;
            return this;
        }

        /**
         * The span object is attached as is. Giving the same instance to a later segment moves it
         * there, because setSpan on an already attached span repositions it.
         */
        public StyleBuilder setClickSpan(ClickableSpan clickSpan) {
            this.clickSpan = clickSpan;
            return this;
        }

        public StyleBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        /**
         * BlurMaskFilter requires a radius greater than zero. style selects NORMAL, SOLID, OUTER
         * or INNER.
         */
        public StyleBuilder setBlur(float radius, BlurMaskFilter.Blur style) {
            this.blurRadius = radius;
            this.blurStyle = style;
            this.hasBlur = true;
            return this;
        }

        /**
         * Closes the current segment with its pending styles and starts a new one. Styles set
         * before this call apply to the previous text, not to the argument.
         */
        public StyleBuilder append(CharSequence text) {
            applySpans();
            this.text = text;
            return this;
        }

        /**
         * Flushes the last segment. Calling build again would append the current text a second
         * time.
         */
        public SpannableStringBuilder build() {
            applySpans();
            return spannable;
        }

        private void applySpans() {
            // start and end bound only the new text. With "ab" already built and text "cde", start
            // is 2 and end is 5.
            int start = spannable.length();
            spannable.append(text);
            int end = spannable.length();
            // Each check applies a span only when its style was set, then clears that style so the
            // next segment starts unstyled.
            if (foregroundColor != unsetColor) {
                spannable.setSpan(new ForegroundColorSpan(foregroundColor), start, end, spanFlags);
                foregroundColor = unsetColor;
            }
            if (backgroundColor != unsetColor) {
                spannable.setSpan(new BackgroundColorSpan(backgroundColor), start, end, spanFlags);
                backgroundColor = unsetColor;
            }
            if (hasLeadingMargin) {
                spannable.setSpan(new LeadingMarginSpan.Standard(leadingFirst, leadingRest), start, end, spanFlags);
                hasLeadingMargin = false;
            }
            if (quoteColor != unsetColor) {
                // Quote and bullet are paragraph styles and are set with flags 0 instead of
                // spanFlags, so setFlags has no effect on them.
                spannable.setSpan(new QuoteSpan(quoteColor), start, end, 0);
                quoteColor = unsetColor;
            }
            if (hasBullet) {
                spannable.setSpan(new BulletSpan(bulletGap, bulletColor), start, end, 0);
                hasBullet = false;
            }
            if (relativeSize != -1) {
                spannable.setSpan(new RelativeSizeSpan(relativeSize), start, end, spanFlags);
                relativeSize = -1;
            }
            if (scaleX != -1) {
                spannable.setSpan(new ScaleXSpan(scaleX), start, end, spanFlags);
                scaleX = -1;
            }
            if (strikethrough) {
                spannable.setSpan(new StrikethroughSpan(), start, end, spanFlags);
                strikethrough = false;
            }
            if (underline) {
                spannable.setSpan(new UnderlineSpan(), start, end, spanFlags);
                underline = false;
            }
            if (superscript) {
                spannable.setSpan(new SuperscriptSpan(), start, end, spanFlags);
                superscript = false;
            }
            if (subscript) {
                spannable.setSpan(new SubscriptSpan(), start, end, spanFlags);
                subscript = false;
            }
            if (bold) {
                spannable.setSpan(new StyleSpan(Typeface.BOLD), start, end, spanFlags);
                bold = false;
            }
            if (italic) {
                spannable.setSpan(new StyleSpan(Typeface.ITALIC), start, end, spanFlags);
                italic = false;
            }
            if (boldItalic) {
                spannable.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), start, end, spanFlags);
                boldItalic = false;
            }
            if (typeface != null) {
                spannable.setSpan(new TypefaceSpan(typeface), start, end, spanFlags);
                typeface = null;
            }
            if (alignment != null) {
                spannable.setSpan(new AlignmentSpan.Standard(alignment), start, end, spanFlags);
                alignment = null;
            }
            // The image kinds are checked in a fixed priority and only one is applied per call.
            // Only the chosen kind's fields are cleared here.
            if (hasBitmap || hasDrawable || hasUri || hasResId) {
                if (hasBitmap) {
                    spannable.setSpan(new ImageSpan(context, bitmap), start, end, spanFlags);
                    bitmap = null;
                    hasBitmap = false;
                } else if (hasDrawable) {
                    spannable.setSpan(new ImageSpan(drawable), start, end, spanFlags);
                    drawable = null;
                    hasDrawable = false;
                } else if (hasUri) {
                    spannable.setSpan(new ImageSpan(context, uri), start, end, spanFlags);
                    uri = null;
                    hasUri = false;
                } else {
                    spannable.setSpan(new ImageSpan(context, resId), start, end, spanFlags);
                    resId = 0;
                    hasResId = false;
                }
            }
            if (clickSpan != null) {
                spannable.setSpan(clickSpan, start, end, spanFlags);
                clickSpan = null;
            }
            if (url != null) {
                spannable.setSpan(new URLSpan(url), start, end, spanFlags);
                url = null;
            }
            if (hasBlur) {
                spannable.setSpan(
                        new MaskFilterSpan(new BlurMaskFilter(blurRadius, blurStyle)),
                        start,
                        end,
                        spanFlags
                );
                hasBlur = false;
            }
            // Resetting the flags last means a custom setFlags value covers every span of this
            // segment and none of the next.
            spanFlags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
        }
    }
}
