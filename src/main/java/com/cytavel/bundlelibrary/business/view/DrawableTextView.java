/*
 * A TextView that draws up to four drawables, one per side, at explicit pixel sizes beside its
 * centered text, instead of using standard compound drawables. In onDraw the canvas is first
 * shifted by half the extra space the drawables need, so the whole group is centered. The
 * superclass then draws the text, and each non-null drawable is placed around the text's measured
 * half-size using compoundDrawablePadding as the gap. Drawables and sizes come from styled
 * attributes and can be replaced later through the setters.
 */
package com.cytavel.bundlelibrary.business.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.annotation.IntDef;
import androidx.appcompat.widget.AppCompatTextView;

import com.cytavel.bundlelibrary.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DrawableTextView extends AppCompatTextView {
    public static final int DRAWABLE_LEFT = 0;
    public static final int DRAWABLE_TOP = 1;
    public static final int DRAWABLE_RIGHT = 2;
    public static final int DRAWABLE_BOTTOM = 3;

    /**
     * Three parallel arrays indexed by the DRAWABLE_* constants. A null drawable means nothing is
     * drawn on that side.
     */
    private Drawable[] drawables = new Drawable[4];
    private int[] drawableWidths = new int[4];
    private int[] drawableHeights = new int[4];

    public DrawableTextView(Context context) {
        this(context, null);
    }

    public DrawableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public DrawableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Placement in onDraw is computed from the center of the padded area, so it only lines up
        // with the text because the gravity is forced to CENTER here.
        setGravity(Gravity.CENTER);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DrawableTextView);
        drawables[DRAWABLE_LEFT] = loadDrawable(a, R.styleable.DrawableTextView_leftDrawable);
        drawables[DRAWABLE_TOP] = loadDrawable(a, R.styleable.DrawableTextView_topDrawable);
        drawables[DRAWABLE_RIGHT] = loadDrawable(a, R.styleable.DrawableTextView_rightDrawable);
        drawables[DRAWABLE_BOTTOM] = loadDrawable(a, R.styleable.DrawableTextView_bottomDrawable);
        // Sizes are in pixels and default to 0. A drawable with no size set gets zero-size bounds.
        drawableWidths[DRAWABLE_LEFT] = a.getDimensionPixelSize(R.styleable.DrawableTextView_leftDrawableWidth, 0);
        drawableWidths[DRAWABLE_TOP] = a.getDimensionPixelSize(R.styleable.DrawableTextView_topDrawableWidth, 0);
        drawableWidths[DRAWABLE_RIGHT] = a.getDimensionPixelSize(R.styleable.DrawableTextView_rightDrawableWidth, 0);
        drawableWidths[DRAWABLE_BOTTOM] = a.getDimensionPixelSize(R.styleable.DrawableTextView_bottomDrawableWidth, 0);
        drawableHeights[DRAWABLE_LEFT] = a.getDimensionPixelSize(R.styleable.DrawableTextView_leftDrawableHeight, 0);
        drawableHeights[DRAWABLE_TOP] = a.getDimensionPixelSize(R.styleable.DrawableTextView_topDrawableHeight, 0);
        drawableHeights[DRAWABLE_RIGHT] = a.getDimensionPixelSize(R.styleable.DrawableTextView_rightDrawableHeight, 0);
        drawableHeights[DRAWABLE_BOTTOM] = a.getDimensionPixelSize(R.styleable.DrawableTextView_bottomDrawableHeight, 0);
        a.recycle();
    }

    private Drawable loadDrawable(TypedArray a, int resId) {
        return a.getDrawable(resId);
    }

    @IntDef({DRAWABLE_LEFT, DRAWABLE_TOP, DRAWABLE_RIGHT, DRAWABLE_BOTTOM})
    @Retention(RetentionPolicy.SOURCE)
    public @interface DrawGravity {
    }

    /**
     * The gravity must be 0 to 3. Any other value throws ArrayIndexOutOfBoundsException when the
     * array is written.
     */
    public void setDrawableWithSize(@DrawGravity int gravity, Drawable d, int width, int height) {
        drawables[gravity] = d;
        drawableWidths[gravity] = width;
        drawableHeights[gravity] = height;
        postInvalidate();
    }

    /**
     * Keeps that side's existing width and height, which may still be 0.
     */
    public void setDrawable(@DrawGravity int gravity, Drawable d) {
        this.drawables[gravity] = d;
        postInvalidate();
    }

    public void setDrawables(Drawable[] drawables, int[] widths, int[] heights) {
        // The input is ignored entirely unless all three arrays are non-null with at least 4
        // entries. Extra entries are never read.
        if (drawables != null && drawables.length >= 4 && widths != null && widths.length >= 4 && heights != null && heights.length >= 4) {
            // The caller's arrays are stored by reference, so later changes to them show on the
            // next draw.
            this.drawables = drawables;
            this.drawableWidths = widths;
            this.drawableHeights = heights;
            postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int drawablePadding = getCompoundDrawablePadding();
        // The translation is never restored, so both the text and the drawables below are drawn in
        // the shifted coordinates.
        applyDrawableOffset(canvas, drawablePadding);
        super.onDraw(canvas);
        // Center of the padded content area. The division is integer before widening to float, so
        // odd sums round down; for example, 301 gives 150.
        float textCenterX = (getWidth() + getPaddingLeft() - getPaddingRight()) / 2;
        float textCenterY = (getHeight() + getPaddingTop() - getPaddingBottom()) / 2;
        CharSequence str = (getText() == null ? "" : getText());
        CharSequence hint = (getHint() == null ? "" : getHint());
        // Half the width of the text, or of the hint when the text is empty. textMeasuredHeight is
        // likewise half of ascent to descent.
        float textMeasuredWidth = getPaint().measureText(str.toString().isEmpty() ? hint.toString() : getText().toString()) / 2;
        Paint.FontMetrics fontMetrics = getPaint().getFontMetrics();
        // 获取画笔中文字上坐标
        float textMeasuredHeight = (fontMetrics.descent - fontMetrics.ascent) / 2;

        if (drawables[DRAWABLE_LEFT] != null) {
            // The drawable's right edge sits drawablePadding before the text starts. For example,
            // center 150, half-width 40, padding 8 and width 24 give a span of 78 to 102, with the
            // text starting at 110.
            int leftOffset = (int) (textCenterX - drawablePadding - textMeasuredWidth - drawableWidths[DRAWABLE_LEFT]);
            int topOffset = (int) (textCenterY - (drawableHeights[DRAWABLE_LEFT]) / 2);
            drawables[DRAWABLE_LEFT].setBounds(leftOffset, topOffset, leftOffset + drawableWidths[DRAWABLE_LEFT], topOffset + drawableHeights[DRAWABLE_LEFT]);
            canvas.save();
            drawables[DRAWABLE_LEFT].draw(canvas);
            canvas.restore();
        }
        if (drawables[DRAWABLE_RIGHT] != null) {
            // The drawable starts drawablePadding after the text's right edge.
            int rightOffset = (int) (textCenterX + textMeasuredWidth + drawablePadding);
            int topOffset = (int) (textCenterY - (drawableHeights[DRAWABLE_RIGHT]) / 2);
            drawables[DRAWABLE_RIGHT].setBounds(rightOffset, topOffset, rightOffset + drawableWidths[DRAWABLE_RIGHT], topOffset + drawableHeights[DRAWABLE_RIGHT]);
            canvas.save();
            drawables[DRAWABLE_RIGHT].draw(canvas);
            canvas.restore();
        }
        if (drawables[DRAWABLE_TOP] != null) {
            int leftOffset = (int) (textCenterX - drawableWidths[DRAWABLE_TOP] / 2);
            // The top drawable's bottom edge is drawablePadding above the text's half-height. Its
            // bounds extend upward by its height from there.
            int topOffset = (int) (textCenterY - textMeasuredHeight - drawablePadding);
            drawables[DRAWABLE_TOP].setBounds(leftOffset, topOffset - drawableHeights[DRAWABLE_TOP], leftOffset + drawableWidths[DRAWABLE_TOP], topOffset);
            canvas.save();
            drawables[DRAWABLE_TOP].draw(canvas);
            canvas.restore();
        }

        if (drawables[DRAWABLE_BOTTOM] != null) {
            int leftOffset = (int) (textCenterX - drawableWidths[DRAWABLE_BOTTOM] / 2);
            // The bottom drawable's top edge is drawablePadding below the text's half-height.
            int topOffset = (int) (textCenterY + textMeasuredHeight + drawablePadding);
            drawables[DRAWABLE_BOTTOM].setBounds(leftOffset, topOffset, leftOffset + drawableWidths[DRAWABLE_BOTTOM], topOffset + drawableHeights[DRAWABLE_BOTTOM]);
            canvas.save();
            drawables[DRAWABLE_BOTTOM].draw(canvas);
            canvas.restore();
        }

    }

    /**
     * Centers the text-plus-drawables group. With only a left drawable of 24 px and padding 8, the
     * group shifts right by (24+8)/2 = 16. With both sides, it shifts by half the width
     * difference. Vertical offsets work the same way, and integer division drops odd pixels.
     */
    private void applyDrawableOffset(Canvas canvas, int drawablePadding) {
        int translateX;
        int translateY;
        if (drawables[DRAWABLE_LEFT] != null && drawables[DRAWABLE_RIGHT] != null) {
            translateX = (drawableWidths[DRAWABLE_LEFT] - drawableWidths[DRAWABLE_RIGHT]) / 2;
        } else if (drawables[DRAWABLE_LEFT] != null) {
            translateX = (drawableWidths[DRAWABLE_LEFT] + drawablePadding) / 2;
        } else if (drawables[DRAWABLE_RIGHT] != null) {
            translateX = -(drawableWidths[DRAWABLE_RIGHT] + drawablePadding) / 2;
        } else {
            translateX = 0;
        }

        if (drawables[DRAWABLE_TOP] != null && drawables[DRAWABLE_BOTTOM] != null) {
            translateY = (drawableHeights[DRAWABLE_TOP] - drawableHeights[DRAWABLE_BOTTOM]) / 2;
        } else if (drawables[DRAWABLE_TOP] != null) {
            translateY = (drawableHeights[DRAWABLE_TOP] + drawablePadding) / 2;
        } else if (drawables[DRAWABLE_BOTTOM] != null) {
            translateY = -(drawableHeights[DRAWABLE_BOTTOM] + drawablePadding) / 2;
        } else {
            translateY = 0;
        }
        canvas.translate(translateX, translateY);
    }


}
