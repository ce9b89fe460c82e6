/*
 * Draws a rounded track the full size of the view and a square thumb as wide as the view is tall,
 * shifted right by thumbOffset. onTouchEvent moves thumbOffset while a drag that began on the
 * thumb lasts, and onDraw repaints from it. A release with the thumb at maxOffset calls
 * LockListener.onLock and leaves the thumb at the end until reset is called. Any other release, or
 * a cancel, sends the thumb back to 0.
 */
package com.cytavel.bundlelibrary.business.scancode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Slide to unlock: a track with a thumb that the user drags from the left end; letting go at the
 * right end tells the listener to unlock, anywhere else the thumb slides back.
 */
public class SlideLockView extends View {

    public interface LockListener {
        void onLock();
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private LockListener lockListener;
    /**
     * Left edge of the thumb in pixels, kept between 0 and maxOffset by onTouchEvent.
     */
    private float thumbOffset;
    private boolean dragging;

    public SlideLockView(Context context) {
        this(context, null);
    }

    public SlideLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.parseColor("#FFDDE3EA"));
        thumbPaint.setColor(Color.parseColor("#FF2B6DE5"));
    }

    public void setLockListener(LockListener lockListener) {
        this.lockListener = lockListener;
    }

    /**
     * Puts the thumb back at the start.
     */
    public void reset() {
        thumbOffset = 0;
        dragging = false;
        invalidate();
    }

    /**
     * Farthest left edge the thumb can reach: 500 for a 600 by 100 view, and 0 for a view narrower
     * than it is tall.
     */
    private float maxOffset() {
        return Math.max(0, getWidth() - getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A radius of half the height makes both ends fully round, for the track and the thumb
        // alike.
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, radius, radius, trackPaint);
        rect.set(thumbOffset, 0, thumbOffset + getHeight(), getHeight());
        canvas.drawRoundRect(rect, radius, radius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch on the thumb starts a drag.
                dragging = event.getX() <= thumbOffset + getHeight();
                // Returning false for a down outside the thumb means this view gets no further
                // events from that gesture.
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // Centres the thumb under the finger and clamps it. In a 600 by 100 view, x
                    // 350 gives 300, x 30 gives 0 and x 580 gives 500.
                    thumbOffset = Math.min(maxOffset(), Math.max(0, event.getX() - getHeight() / 2f));
                    invalidate();
                }
                return dragging;
            case MotionEvent.ACTION_UP:
                // Unlock fires only at the very end. dragging is cleared but the thumb stays at
                // maxOffset, so the owner must call reset to make the view usable again.
                if (dragging && thumbOffset >= maxOffset()) {
                    dragging = false;
                    if (lockListener != null) {
                        lockListener.onLock();
                    }
                } else {
                    reset();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                reset();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
