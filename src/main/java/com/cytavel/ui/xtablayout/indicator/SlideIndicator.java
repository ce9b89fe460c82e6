/*
 * Draws a tab layout's indicator as a filled rounded bar along its bottom edge, with the left and
 * right ends moved by two linear ValueAnimators. The animators are seeked rather than started:
 * setRange loads both ends' start and end values, and setPlayTime seeks both animators to the same
 * time. Each seek fires onAnimationUpdate, which copies the animated values into left and right
 * and invalidates only the bar's strip. draw then rebuilds the rectangle from those fields, so it
 * always shows the last seeked position.
 */
package com.cytavel.ui.xtablayout.indicator;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.animation.LinearInterpolator;

import com.cytavel.ui.xtablayout.HMUITabLayout;

public class SlideIndicator implements ValueAnimator.AnimatorUpdateListener, Indicator {
    private LinearInterpolator interpolator;
    private ValueAnimator leftAnimator;
    private ValueAnimator rightAnimator;
    private HMUITabLayout tabLayout;
    private RectF indicatorRect;
    private Paint paint;
    private int height;
    //两端相对位置。
    private int left;
    private int right;
    private Rect invalidRect;
    /**
     * 当设置最大长度时，使用该变量绘制长度，否则使用left、right作为绘制长度
     */
    private int maxWidth;

    private int radius;

    public SlideIndicator(HMUITabLayout tabLayout){
        this(tabLayout,0);
    }

    public SlideIndicator(HMUITabLayout tabLayout,int maxWidth) {
        this.tabLayout = tabLayout;

        interpolator = new LinearInterpolator();

        // Both animators share one listener and one duration, so a single setPlayTime keeps the
        // two ends in step.
        leftAnimator = new ValueAnimator();
        leftAnimator.setDuration(DEFAULT_DURATION);
        leftAnimator.addUpdateListener(this);
        leftAnimator.setInterpolator(interpolator);

        rightAnimator = new ValueAnimator();
        rightAnimator.setDuration(DEFAULT_DURATION);
        rightAnimator.addUpdateListener(this);
        rightAnimator.setInterpolator(interpolator);

        indicatorRect = new RectF();
        invalidRect = new Rect();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        // Seeds the ends from the current tab, so a draw before any setRange still places the bar
        // under that tab.
        left = (int) tabLayout.getIndicatorLeft(tabLayout.getCurrentPosition());
        right = (int) tabLayout.getIndicatorRight(tabLayout.getCurrentPosition());

        this.maxWidth = maxWidth;
        // -1 means "not set"; setHeight then replaces it with the height, but only while it is
        // still -1, so a setRadius made earlier is kept.
        this.radius = -1;
    }

    public void setRadius(int r) {
        this.radius = r;
        tabLayout.invalidate();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Either one firing reads both current values; an edge not yet advanced keeps its position.
        left = (int) leftAnimator.getAnimatedValue();

        // If the right animator has no values yet, right keeps its earlier position.
        if (rightAnimator.getAnimatedValue() != null) {
            right = (int) rightAnimator.getAnimatedValue();
        }

        // Matches the rectangle built in draw, so only the strip the bar occupies is redrawn.
        invalidRect.top = tabLayout.getHeight() - height;
        // Each end is pulled in by half the height, e.g. left 100, right 200 and height 8 give a
        // bar from 104 to 196.
        invalidRect.left = left + height / 2;
        invalidRect.right = right - height / 2;
        invalidRect.bottom = tabLayout.getHeight();

        tabLayout.invalidate(invalidRect);
    }

    @Override
    public void setColor(int color) {
        paint.setColor(color);
    }

    @Override
    public void setHeight(int height) {
        this.height = height;
        if (radius == -1) {
            radius = height;
        }
    }

    @Override
    public void setRange(int fromLeft, int toLeft, int fromRight, int toRight, int fromRadius, int toRadius) {
        leftAnimator.setIntValues(fromLeft, toLeft);
        rightAnimator.setIntValues(fromRight, toRight);
    }

    @Override
    public void setPlayTime(long playTime) {
        leftAnimator.setCurrentPlayTime(playTime);
        rightAnimator.setCurrentPlayTime(playTime);
    }

    @Override
    public void draw(Canvas canvas) {
        indicatorRect.top = tabLayout.getHeight() - height;
        indicatorRect.left = left + height / 2;
        indicatorRect.right = right - height / 2;
        indicatorRect.bottom = tabLayout.getHeight();

        // Shrinks the bar about its centre to at most maxWidth, e.g. a width of 92 with maxWidth
        // 40 moves each side in by 26, giving 130 to 170; a maxWidth of 0 turns this off.
        if (maxWidth > 0) {
            float oldWidth = indicatorRect.width();
            float newWidth = Math.min(maxWidth, (indicatorRect.right - indicatorRect.left));
            indicatorRect.left += (oldWidth - newWidth) / 2;
            indicatorRect.right -= (oldWidth - newWidth) / 2;
        }

        canvas.drawRoundRect(indicatorRect, radius, radius, paint);
    }

    @Override
    public long getDuration() {
        // Both animators use DEFAULT_DURATION, so the left one's duration stands for both.
        return leftAnimator.getDuration();
    }
}
