/*
 * Draws a tooltip background: a rounded rectangle inset from the drawable bounds by a margin, with
 * an optional triangular arrow that crosses the margin toward an anchor point. The constructor
 * reads corner radius, stroke width, colors and arrow ratio from the TooltipLayout styled
 * attributes. setArrow records gravity, margin and anchor, and updatePath rebuilds the cached path
 * when those change on non-empty bounds or when the bounds change. draw only fills and strokes
 * that cached path, so the arrow appears only after setArrow and a bounds change have both
 * happened. The fill and stroke paints are each optional and share one alpha.
 */
package com.cytavel.bundlelibrary.business.view.tipview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.cytavel.bundlelibrary.R;

class TooltipArrowDrawable extends Drawable {
    static final String TAG = "TooltipTextDrawable";
    public static final float MAX_ALPHA = 255.0f;
    /**
     * Divides the margin to give the arrow half-width, so a margin of 14 px gives a 10 px
     * half-width.
     */
    public static final float DEFAULT_ARROW_RATIO = 1.4f;
    /**
     * Scratch point reused on every path rebuild; buildArrowPath draws it offset from the inset
     * left and top edges.
     */
    private final Point arrowPoint = new Point();
    /**
     * Scratch rect reused by getOutline, so no new Rect is allocated for each outline query.
     */
    private final Rect outlineBounds = new Rect();
    private final Path path;
    private final RectF bounds;
    private final float cornerRadius;
    private final Paint fillPaint;
    private final Paint strokePaint;
    private final float arrowRatio;
    private Tooltip.Gravity gravity;
    private Point anchorPoint;
    /**
     * Inset applied on every side of the bounds; the arrow spike is drawn inside this band.
     */
    private int margin = 0;
    private int arrowHalfWidth = 0;

    public TooltipArrowDrawable(Context ctx, Tooltip.Builder builder) {
        // With a null AttributeSet, values come only from the builder's default style attribute,
        // the default style resource and the theme; the fallbacks are a 4 px radius and a 2 px
        // stroke.
        final TypedArray a = ctx.getTheme().obtainStyledAttributes(
                null, R.styleable.TooltipLayout, builder.defStyleAttr, builder.defStyleRes);
        cornerRadius = a.getDimensionPixelSize(R.styleable.TooltipLayout_ttlm_cornerRadius, 4);
        int strokeWeight = a.getDimensionPixelSize(R.styleable.TooltipLayout_ttlm_strokeWeight, 2);
        // A color of 0 (fully transparent) means the matching paint is never created.
        final int backgroundColor = a.getColor(R.styleable.TooltipLayout_ttlm_backgroundColor, 0);
        final int strokeColor = a.getColor(R.styleable.TooltipLayout_ttlm_strokeColor, 0);
        arrowRatio = a.getFloat(R.styleable.TooltipLayout_ttlm_arrowRatio, DEFAULT_ARROW_RATIO);
        a.recycle();
        bounds = new RectF();
        // Paint for the background fill.

        if (backgroundColor != 0) {
            final Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            fillPaint = p;
            p.setColor(backgroundColor);
            p.setStyle(Paint.Style.FILL);
        } else {
            fillPaint = null;
        }

        // Leaving strokePaint null makes draw skip the outline stroke.
        if (strokeColor != 0) {
            final Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint = p;
            p.setColor(strokeColor);
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(strokeWeight);
        } else {
            strokePaint = null;
        }

        path = new Path();
    }

    @Override
    public void draw(Canvas canvas) {
        // The fill is drawn before the stroke, so the stroke stays visible over the edge of the
        // fill.
        if (fillPaint != null) {
            canvas.drawPath(path, fillPaint);
        }
        if (strokePaint != null) {
            canvas.drawPath(path, strokePaint);
        }
    }


    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Not supported.
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the corners and the margin band outside the arrow are
        // left uncovered.
        return PixelFormat.TRANSLUCENT;
    }

    public void setArrow(Tooltip.Gravity gravity, int margin, Point anchorPoint) {
        // Returns early when nothing changed, so no path rebuild or invalidation happens;
        // objectsEqual lets two null anchors compare equal.
        if (gravity == this.gravity
                && margin == this.margin
                && TooltipUtils.objectsEqual(this.anchorPoint, anchorPoint)) {
            return;
        }
        this.gravity = gravity;
        this.margin = margin;
        // The half-width truncates to an int, so a margin of 10 with ratio 1.4 gives 7, not 7.14.
        this.arrowHalfWidth = (int) (margin / arrowRatio);
        if (anchorPoint != null) {
            // Stores a copy, so later changes to the caller's Point do not move the arrow without
            // another setArrow call.
            this.anchorPoint = new Point(anchorPoint);
        } else {
            this.anchorPoint = null;
        }
        // Empty bounds mean the drawable is not sized yet; the path is built later in
        // onBoundsChange.
        if (!getBounds().isEmpty()) {
            updatePath(getBounds());
            invalidateSelf();
        }
    }

    /**
     * Insets the bounds by the margin and computes where the corner curves start. For example,
     * bounds 0,0,200,100 with margin 10 and radius 4 give a box of 10..190 by 10..90 and limits of
     * 14, 186, 14 and 86. An arrowed path is built only when both anchor and gravity are set;
     * otherwise a plain rounded rectangle is used.
     */
    void updatePath(Rect bounds) {
        final int left = bounds.left + margin;
        final int top = bounds.top + margin;
        final int right = bounds.right - margin;
        final int bottom = bounds.bottom - margin;
        final float bottomLimit = bottom - cornerRadius;
        final float rightLimit = right - cornerRadius;
        final float topLimit = top + cornerRadius;
        final float leftLimit = left + cornerRadius;
        if (anchorPoint != null && gravity != null) {
            buildArrowPath(bounds, left, top, right, bottom,
                    bottomLimit, rightLimit, topLimit, leftLimit);
        } else {
            this.bounds.set(left, top, right, bottom);
            path.reset();
            path.addRoundRect(this.bounds, cornerRadius, cornerRadius, Path.Direction.CW);
        }
    }

    /**
     * Traces the box clockwise from the end of the top-left corner. Each corner is a quadratic
     * curve with the corner point as control point. A spike is inserted on a side only when the
     * position is fixed and the gravity matches, and its tip reaches the un-inset bounds edge.
     */
    private void buildArrowPath(Rect bounds,
                                int left, int top, int right, int bottom,
                                float bottomLimit, float rightLimit,
                                float topLimit, float leftLimit) {
        final boolean fixed = computeArrowPosition(left, top, right, bottom,
                bottomLimit, rightLimit, topLimit, leftLimit,
                arrowPoint, anchorPoint, gravity, arrowHalfWidth);
        // Keeps the arrow point inside the inset box before it is used as an offset.
        clampPoint(left, top, right, bottom, arrowPoint);
        path.reset();
        path.moveTo(left + cornerRadius, top);
        // BOTTOM gravity puts the spike on the top edge.
        if (fixed && gravity == Tooltip.Gravity.BOTTOM) {
            path.lineTo(left + arrowPoint.x - arrowHalfWidth, top);
            path.lineTo(left + arrowPoint.x, bounds.top);
            path.lineTo(left + arrowPoint.x + arrowHalfWidth, top);
        }
        path.lineTo(right - cornerRadius, top);
        path.quadTo(right, top, right, top + cornerRadius);
        // LEFT gravity puts the spike on the right edge.
        if (fixed && gravity == Tooltip.Gravity.LEFT) {
            path.lineTo(right, top + arrowPoint.y - arrowHalfWidth);
            path.lineTo(bounds.right, top + arrowPoint.y);
            path.lineTo(right, top + arrowPoint.y + arrowHalfWidth);
        }
        path.lineTo(right, bottom - cornerRadius);
        path.quadTo(right, bottom, right - cornerRadius, bottom);
        // TOP gravity puts the spike on the bottom edge, traced right to left to keep the
        // clockwise order.
        if (fixed && gravity == Tooltip.Gravity.TOP) {
            path.lineTo(left + arrowPoint.x + arrowHalfWidth, bottom);
            path.lineTo(left + arrowPoint.x, bounds.bottom);
            path.lineTo(left + arrowPoint.x - arrowHalfWidth, bottom);
        }
        path.lineTo(left + cornerRadius, bottom);
        path.quadTo(left, bottom, left, bottom - cornerRadius);
        // RIGHT gravity puts the spike on the left edge, traced bottom to top.
        if (fixed && gravity == Tooltip.Gravity.RIGHT) {
            path.lineTo(left, top + arrowPoint.y + arrowHalfWidth);
            path.lineTo(bounds.left, top + arrowPoint.y);
            path.lineTo(left, top + arrowPoint.y - arrowHalfWidth);
        }
        path.lineTo(left, top + cornerRadius);
        path.quadTo(left, top, left + cornerRadius, top);
    }

    /**
     * Starts from the anchor and shifts only the coordinate along the arrow's side, so the arrow
     * base stays between the corner curves. For example, with top 10, bottomLimit 86, half-width
     * 10 and anchor y 80: 80+10+10 = 100 > 86, so y becomes 86-10-10 = 66, and the base ends
     * exactly at 86. It returns false when the anchor is outside the inset span, and then no spike
     * is drawn.
     */
    private static boolean computeArrowPosition(int left, int top, int right, int bottom,
                                                float bottomLimit, float rightLimit,
                                                float topLimit, float leftLimit,
                                                Point arrowPoint, Point anchorPoint,
                                                Tooltip.Gravity gravity, int arrowHalfWidth) {
        arrowPoint.set(anchorPoint.x, anchorPoint.y);
        if (gravity == Tooltip.Gravity.RIGHT || gravity == Tooltip.Gravity.LEFT) {
            if (arrowPoint.y >= top && arrowPoint.y <= bottom) {
                if (arrowPoint.y + top + arrowHalfWidth > bottomLimit) {
                    arrowPoint.y = (int) (bottomLimit - arrowHalfWidth - top);
                } else if (arrowPoint.y + top - arrowHalfWidth < topLimit) {
                    arrowPoint.y = (int) (topLimit + arrowHalfWidth - top);
                }
                return true;
            }
        } else {
            if (arrowPoint.x >= left && arrowPoint.x <= right && arrowPoint.x >= left && arrowPoint.x <= right) {
                if (arrowPoint.x + left + arrowHalfWidth > rightLimit) {
                    arrowPoint.x = (int) (rightLimit - arrowHalfWidth - left);
                } else if (arrowPoint.x + left - arrowHalfWidth < leftLimit) {
                    arrowPoint.x = (int) (leftLimit + arrowHalfWidth - left);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Clamps the point into the left..right by top..bottom box, one axis at a time.
     */
    private static void clampPoint(int left, int top, int right, int bottom, Point arrowPoint) {
        if (arrowPoint.y < top) {
            arrowPoint.y = top;
        } else if (arrowPoint.y > bottom) {
            arrowPoint.y = bottom;
        }
        if (arrowPoint.x < left) {
            arrowPoint.x = left;
        }
        if (arrowPoint.x > right) {
            arrowPoint.x = right;
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Every resize rebuilds the path, so the arrow follows the new size.
        updatePath(bounds);
    }

    public float getCornerRadius() {
        return this.cornerRadius;
    }

    @Override
    public int getAlpha() {
        // Reports the fill alpha first, then the stroke alpha, and 255 when neither paint exists.
        if (fillPaint != null) {
            return fillPaint.getAlpha();
        }
        return strokePaint != null ? strokePaint.getAlpha() : (int) MAX_ALPHA;
    }

    @Override
    public void setAlpha(int alpha) {
        if (fillPaint != null) {
            fillPaint.setAlpha(alpha);
        }
        if (strokePaint != null) {
            strokePaint.setAlpha(alpha);
        }
    }

    @Override
    public void getOutline(Outline outline) {
        // The outline is the inset rounded rectangle without the arrow. Its alpha is set to 0
        // whenever the drawable is partly transparent.
        copyBounds(outlineBounds);
        outlineBounds.inset(margin, margin);
        outline.setRoundRect(outlineBounds, getCornerRadius());

        if (getAlpha() < MAX_ALPHA) {
            outline.setAlpha(0.0f);
        }
    }

}
