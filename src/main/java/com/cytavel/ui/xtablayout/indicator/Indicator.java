/*
 * Declares an indicator whose colour, height and value ranges are set first. The caller then
 * advances it with setPlayTime, up to getDuration, and calls draw to paint the current frame.
 */
package com.cytavel.ui.xtablayout.indicator;

import android.graphics.Canvas;

/**
 * Contract for a tab indicator that is moved by play time instead of running on its own; draw
 * paints the current state.
 */
public interface Indicator {
    /**
     * Default animation length in milliseconds.
     */
    long DEFAULT_DURATION = 500;

    void setColor(int color);

    void setHeight(int height);

    /**
     * Each pair is a start and end value; SlideIndicator ignores the radius pair and keeps its own
     * radius.
     */
    void setRange(int fromLeft, int toLeft, int fromRight, int toRight, int fromRadius, int toRadius);

    /**
     * Sets how far into the animation the indicator is; draw shows the state for that point.
     */
    void setPlayTime(long playTime);

    long getDuration();

    void draw(Canvas canvas);
}
