/*
 * Builds a styled SpannableStringBuilder one text segment at a time through a fluent chain. from()
 * starts a RichTextBuilderImpl holding the first segment, and each setter records a pending style.
 * append() or build() then writes the pending segment into the shared builder and attaches a span
 * for every recorded style over just that segment's range. Each applied style is cleared
 * afterwards, so setters refer to the text most recently passed to from() or append(), not to text
 * appended later.
 */
package com.cytavel.allpay.utils.span;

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
 * <p>Title: RichTextBuilder</p>
 * <p>Description: 富文本构建器</p>
 */
public class RichTextBuilder {
    /**
     * Holds one pending text segment and the styles recorded for it; every call mutates this state
     * in place, so one instance serves one chain.
     */
    public static class RichTextBuilderImpl {

        /**
         * The segment waiting to be written; it enters builder only when append() or build() runs
         * applyPendingSpans().
         */
        private CharSequence text;
        /**
         * Collects every written segment with its spans; build() returns this same instance.
         */
        private SpannableStringBuilder builder;
        /**
         * Flags passed to setSpan for most spans of the pending segment. They are restored to
         * SPAN_EXCLUSIVE_EXCLUSIVE after each segment, so a custom value lasts for one segment
         * only.
         */
        private int spanFlags;

        /**
         * Marks the three color fields as not set; a color exactly equal to this value is
         * therefore treated as unset and adds no span.
         */
        private int unsetColor = 0x12000000;

        private int foregroundColor;
        private int backgroundColor;
        private int quoteColor;
        private int leadingFirst;
        private int leadingRest;
        private int bulletGap;
        private int bulletColor;
        /**
         * -1 marks relativeSize and scaleX as unset, the same way unsetColor does for colors.
         */
        private float relativeSize;
        private float scaleX;


        /**
         * Booleans record requests for styles whose values, such as 0 margins, leave no spare
         * marker value.
         */
        private boolean leadingFlag;
        private boolean bulletFlag;
        private boolean strikethroughFlag;
        private boolean underlineFlag;
        private boolean superscriptFlag;
        private boolean subscriptFlag;
        private boolean boldFlag;
        private boolean italicFlag;
        private boolean boldItalicFlag;

        private String typeface;
        private Layout.Alignment alignment;
        /**
         * Four image sources, each with its own flag; applyPendingSpans attaches at most one of
         * them per segment.
         */
        private Bitmap bitmap;
        private boolean bitmapFlag;
        private Drawable drawable;
        private boolean drawableFlag;
        /**
         * Context shared by the bitmap, uri and resource image kinds; the last setter that takes a
         * context wins.
         */
        private Context context;
        private Uri uri;
        private boolean uriFlag;
        private int resourceId;
        private boolean resourceFlag;
        /*++++++++++++++++++++++++++++++++++++++++++++++网址+++++++++++++++++++++++++++++++++++++++++++++++++++*/

        private ClickableSpan clickableSpan;
        private String url;

        private float blurRadius;
        private BlurMaskFilter.Blur blurStyle;
        /**
         * The blur is applied only when this flag is set by setBlur().
         */
        private boolean blurFlag;


        /**
         * 私有化构造器，添加的内容
         *
         * @param text 文本内容
         */
        private RichTextBuilderImpl(CharSequence text) {
            // Starts with every color and scale marked unset and an empty builder; nothing is
            // written until append() or build() is called.
            this.text = text;
            spanFlags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
            foregroundColor = unsetColor;
            backgroundColor = unsetColor;
            quoteColor = unsetColor;
            relativeSize = -1;
            scaleX = -1;
            builder = new SpannableStringBuilder();
        }

        /**
         * 设置标记
         *
         * @param flags 标记
         * @return RichTextBuilderImpl
         */
        public RichTextBuilderImpl setSpanFlags(int flags) {
            // Affects only the pending segment, since applyPendingSpans() restores the default
            // afterwards; QuoteSpan and BulletSpan do not use it.
            spanFlags = flags;
            return this;
        }

        /**
         * 设置前景色
         *
         * @param color 颜色
         * @return RichTextBuilderImpl
         */
        public RichTextBuilderImpl setForegroundColor(int color) {
            foregroundColor = color;
            return this;
        }

        /**
         * 设置背景色
         *
         * @param color 颜色
         * @return RichTextBuilderImpl
         */
        public RichTextBuilderImpl setBackgroundColor(int color) {
            backgroundColor = color;
            return this;
        }

        /**
         * 设置引用线颜色
         *
         * @param color 颜色
         * @return RichTextBuilderImpl
         */
        public RichTextBuilderImpl setQuoteColor(int color) {
            quoteColor = color;
            return this;
        }

        /**
         * 设置行头缩进
         *
         * @param first 第一行缩进像素
         * @param rest  剩余缩进像素
         * @return RichTextBuilderImpl
         */
        public RichTextBuilderImpl setLeadingMargin(int first, int rest) {
            // Values are pixels: the first line of each paragraph in the segment is indented by
            // first, the other lines by rest.
            leadingFirst = first;
            leadingRest = rest;
            leadingFlag = true;
            return this;
        }

        /**
         * 设置段落头缩进
         *
         * @param gap   小元素和大元素偏移量
         * @param color 指定小元素的颜色
         * @return RichTextBuilderImpl
         */
        public RichTextBuilderImpl setBullet(int gap, int color) {
            // gap is the pixel space between bullet and text; color is passed straight to
            // BulletSpan as a color value, not a resource id.
            bulletGap = gap;
            bulletColor = color;
            bulletFlag = true;
            return this;
        }

        /**
         * 设置相对大小
         *
         * @param proportion 比例
         * @return RichTextBuilderImpl
         */
        public RichTextBuilderImpl setRelativeSize(float proportion) {
            // Scales the text size against the surrounding size, e.g. 1.5f draws the segment at
            // 150%; -1 cannot be requested because it means unset.
            relativeSize = proportion;
            return this;
        }

        /**
         * 设置横向比例
         *
         * @param proportion 比例
         * @return RichTextBuilderImpl
         */
        public RichTextBuilderImpl setScaleX(float proportion) {
            // Stretches glyph width only, e.g. 2f doubles the width at unchanged height; -1 again
            // means unset.
            scaleX = proportion;
            return this;
        }

        /**
         * 设置删除线
         *
         * @return RichTextBuilderImpl
         */
        public RichTextBuilderImpl strikethrough() {
            strikethroughFlag = true;
            return this;
        }

        /**
         * 设置下划线
         *
         * @return RichTextBuilderImpl
         */
        public RichTextBuilderImpl underline() {
            underlineFlag = true;
            return this;
        }

        /**
         * 设置上标
         *
         * @return RichTextBuilderImpl
         */
        public RichTextBuilderImpl superscript() {
            superscriptFlag = true;
            return this;
        }

        /**
         * 设置下标
         *
         * @return RichTextBuilderImpl
         */
        public RichTextBuilderImpl subscript() {
            subscriptFlag = true;
            return this;
        }

        /**
         * 设置粗体
         *
         * @return RichTextBuilderImpl
         */
        public RichTextBuilderImpl bold() {
            boldFlag = true;
            return this;
        }

        /**
         * 设置斜体
         *
         * @return RichTextBuilderImpl
         */
        public RichTextBuilderImpl italic() {
            italicFlag = true;
            return this;
        }

        /**
         * 设置粗斜体
         *
         * @return RichTextBuilderImpl
         */
        public RichTextBuilderImpl boldItalic() {
            // Adds a single BOLD_ITALIC StyleSpan, whereas bold() plus italic() adds two separate
            // StyleSpans.
            boldItalicFlag = true;
            return this;
        }

        /**
         * 设置字体
         *
         * @param typeface 字体类型
         * @return RichTextBuilderImpl
         */
        public RichTextBuilderImpl setTypeface(String typeface) {
            // The string is a font family name passed to TypefaceSpan, such as "monospace"; null
            // leaves the family unchanged.
            this.typeface = typeface;
            return this;
        }

        /**
         * 设置对齐
         *
         * @param alignment Layout.Alignment
         * @return RichTextBuilderImpl
         */
        public RichTextBuilderImpl setAlignment(Layout.Alignment alignment) {
            this.alignment = alignment;
            return this;
        }

        /**
         * 设置BitMap图片
         *
         * @param context Context
         * @param bitmap  bitmap
         * @return RichTextBuilderImpl
         */
        @SuppressWarnings("unused")
        public RichTextBuilderImpl setImage(Context context, Bitmap bitmap) {
            // The ImageSpan covers the segment's characters and is drawn in their place, so the
            // segment's text is not shown.
            this.context = context;
            this.bitmap = bitmap;
            bitmapFlag = true;
            return this;
        }

        /**
         * 设置Drawable图片
         *
         * @param drawable Drawable
         * @return RichTextBuilderImpl
         */
        public RichTextBuilderImpl setImage(Drawable drawable) {
            this.drawable = drawable;
            drawableFlag = true;
            return this;
        }

        /**
         * 设置本地图片
         *
         * @param context Context
         * @param uri     Uri
         * @return RichTextBuilderImpl
         */
        public RichTextBuilderImpl setImage(Context context, Uri uri) {
            this.context = context;
            this.uri = uri;
            uriFlag = true;
            return this;
        }

        /**
         * 设置图片资源ID
         *
         * @param context    Context
         * @param resourceId resourceId
         * @return RichTextBuilderImpl
         */
        public RichTextBuilderImpl setImageResource(Context context, int resourceId) {
            this.context = context;
            this.resourceId = resourceId;
            resourceFlag = true;
            return this;
        }

        /**
         * 设置点击事件
         *
         * @param span ClickableSpan
         * @return RichTextBuilderImpl
         */
        public RichTextBuilderImpl setClickableSpan(ClickableSpan span) {
            // The given object itself is attached. Passing one instance to two segments leaves it
            // only on the later one, because a Spannable holds each span object once.
            clickableSpan = span;
            return this;
        }

        /**
         * 设置网页链接
         *
         * @param url url
         * @return RichTextBuilderImpl
         */
        public RichTextBuilderImpl setUrl(String url) {
            // Clicking the resulting URLSpan opens the URL only when the hosting TextView uses a
            // movement method that handles clicks, such as LinkMovementMethod.
            this.url = url;
            return this;
        }

        /**
         * 设置模糊效果
         *
         * @param radius radius
         * @param style  BlurMaskFilter.Blur
         * @return RichTextBuilderImpl
         */
        public RichTextBuilderImpl setBlur(float radius, BlurMaskFilter.Blur style) {
            // radius is in pixels and must be greater than 0 for BlurMaskFilter; style selects how
            // the blur spreads inside and outside the glyphs.
            blurRadius = radius;
            blurStyle = style;
            blurFlag = true;
            return this;
        }


        /**
         * 如果连续append，后边的一定要把前边的信息写入
         *
         * @param text 文本
         * @return RichTextBuilderImpl
         */
        public RichTextBuilderImpl append(CharSequence text) {
            // Order matters: the previous segment is written with its styles before text is
            // replaced. Example: from("Hi").bold().append(" you").underline().build() gives "Hi
            // you" with bold on 0–2 and underline on 2–6.
            applyPendingSpans();
            this.text = text;
            return this;
        }

        /**
         * 返回最终成型的富文本
         *
         * @return SpannableStringBuilder
         */
        public SpannableStringBuilder build() {
            // Writes the last pending segment, then returns the accumulated builder.
            applyPendingSpans();
            return builder;
        }

        /**
         * 添加文本到容器中
         */
        private void applyPendingSpans() {
            // start and end bound only the text added now, so every span below covers this segment
            // and nothing earlier; e.g. with 2 characters already written, appending "abc" gives
            // start 2 and end 5.
            int start = builder.length();
            builder.append(text);
            int end = builder.length();

            // Each block attaches one span and then resets its field, so a style reaches one
            // segment unless set again.
            if (foregroundColor != unsetColor) {
                builder.setSpan(new ForegroundColorSpan(foregroundColor), start, end, spanFlags);
                foregroundColor = unsetColor;
            }

            if (backgroundColor != unsetColor) {
                builder.setSpan(new BackgroundColorSpan(backgroundColor), start, end, spanFlags);
                backgroundColor = unsetColor;
            }

            if (leadingFlag) {
                builder.setSpan(new LeadingMarginSpan.Standard(leadingFirst, leadingRest), start, end, spanFlags);
                leadingFlag = false;
            }

            if (quoteColor != unsetColor) {
                // QuoteSpan and BulletSpan are paragraph spans and are set with flag 0 instead of
                // spanFlags.
                builder.setSpan(new QuoteSpan(quoteColor), start, end, 0);
                quoteColor = unsetColor;
            }

            if (bulletFlag) {
                builder.setSpan(new BulletSpan(bulletGap, bulletColor), start, end, 0);
                bulletFlag = false;
            }

            if (relativeSize != -1) {
                builder.setSpan(new RelativeSizeSpan(relativeSize), start, end, spanFlags);
                relativeSize = -1;
            }

            if (scaleX != -1) {
                builder.setSpan(new ScaleXSpan(scaleX), start, end, spanFlags);
                scaleX = -1;
            }

            if (strikethroughFlag) {
                builder.setSpan(new StrikethroughSpan(), start, end, spanFlags);
                strikethroughFlag = false;
            }

            if (underlineFlag) {
                builder.setSpan(new UnderlineSpan(), start, end, spanFlags);
                underlineFlag = false;
            }

            if (superscriptFlag) {
                builder.setSpan(new SuperscriptSpan(), start, end, spanFlags);
                superscriptFlag = false;
            }

            if (subscriptFlag) {
                builder.setSpan(new SubscriptSpan(), start, end, spanFlags);
                subscriptFlag = false;
            }

            if (boldFlag) {
                builder.setSpan(new StyleSpan(Typeface.BOLD), start, end, spanFlags);
                boldFlag = false;
            }

            if (italicFlag) {
                builder.setSpan(new StyleSpan(Typeface.ITALIC), start, end, spanFlags);
                italicFlag = false;
            }

            if (boldItalicFlag) {
                builder.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), start, end, spanFlags);
                boldItalicFlag = false;
            }

            if (typeface != null) {
                builder.setSpan(new TypefaceSpan(typeface), start, end, spanFlags);
                typeface = null;
            }

            if (alignment != null) {
                builder.setSpan(new AlignmentSpan.Standard(alignment), start, end, spanFlags);
                alignment = null;
            }

            // Only one ImageSpan is attached per segment, chosen in the order bitmap, drawable,
            // uri, then resource id; the final else is reached only through resourceFlag.
            if (getImageSpanFlag()) {
                if (bitmapFlag) {
                    builder.setSpan(new ImageSpan(context, bitmap), start, end, spanFlags);
                    bitmap = null;
                    bitmapFlag = false;
                } else if (drawableFlag) {
                    builder.setSpan(new ImageSpan(drawable), start, end, spanFlags);
                    drawable = null;
                    drawableFlag = false;
                } else if (uriFlag) {
                    builder.setSpan(new ImageSpan(context, uri), start, end, spanFlags);
                    uri = null;
                    uriFlag = false;
                } else {
                    builder.setSpan(new ImageSpan(context, resourceId), start, end, spanFlags);
                    resourceId = 0;
                    resourceFlag = false;
                }
            }

            if (clickableSpan != null) {
                builder.setSpan(clickableSpan, start, end, spanFlags);
                clickableSpan = null;
            }

            if (url != null) {
                builder.setSpan(new URLSpan(url), start, end, spanFlags);
                url = null;
            }

            if (blurFlag) {
                // A new BlurMaskFilter is built for each segment from the radius and style last
                // given to setBlur().
                builder.setSpan(new MaskFilterSpan(new BlurMaskFilter(blurRadius, blurStyle)), start, end, spanFlags);
                blurFlag = false;
            }

            // Restores the default flags so a setSpanFlags() call never reaches the next segment.
            spanFlags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
        }

        private boolean getImageSpanFlag() {
            // True when any of the four image kinds is pending.
            return bitmapFlag || drawableFlag || uriFlag || resourceFlag;
        }
    }

    /**
     * 私有化构造器，不能被实例化
     */
    private RichTextBuilder() {
        // Throws even when invoked by reflection, so from() is the only way into the builder.
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * 入口
     *
     * @param text 文本内容
     */
    public static RichTextBuilderImpl from(CharSequence text) {
        // The given text becomes the first pending segment, written once append() or build() is
        // called.
        return new RichTextBuilderImpl(text);
    }
}
