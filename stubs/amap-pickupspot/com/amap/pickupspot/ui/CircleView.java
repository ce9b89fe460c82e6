package com.amap.pickupspot.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * Stand-in for the AMap pickup-spot SDK's dot view (the SDK is not served by any registry): draws a
 * filled circle (draw mode 1) or the given bitmap (draw mode 0).
 */
public class CircleView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;
    private int drawMode = 1;
    private int radius = 6;

    public CircleView(Context context) {
        super(context);
    }

    public void setCircleColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setCircleFillColor(int color) {
        setCircleColor(color);
    }

    public void setCircleRadius(int radius) {
        this.radius = radius;
        requestLayout();
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        requestLayout();
    }

    public void setDrawMode(int drawMode) {
        this.drawMode = drawMode;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (drawMode == 0 && bitmap != null) {
            setMeasuredDimension(bitmap.getWidth(), bitmap.getHeight());
        } else {
            setMeasuredDimension(radius * 2, radius * 2);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawMode == 0 && bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        } else {
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
        }
    }
}
