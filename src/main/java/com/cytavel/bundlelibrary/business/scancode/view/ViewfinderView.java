/*
 * Draws the scan overlay. A translucent mask covers everything outside the framing rectangle taken
 * from the CameraManager singleton. Inside the rectangle it draws either a result bitmap or a
 * border, corner marks, a label and a moving laser line. While no result bitmap is set, every
 * onDraw schedules another redraw of the frame area after ANIMATION_DELAY_MS, so the laser steps
 * down and wraps back to the top. The laser position is held in static fields, so all instances
 * share it and it survives view recreation. setResultBitmap ends the animation loop and
 * clearResultBitmap starts it again.
 */
package com.cytavel.bundlelibrary.business.scancode.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.cytavel.bundlelibrary.R;
import com.cytavel.scancode.camera.CameraManager;
import com.cytavel.publicbundle.util.DensityUtils;

/**
 * 扫码取景框 View，绘制遮罩、边框、四角、提示文字和激光扫描动画。
 */
public final class ViewfinderView extends View {

    private static final String TAG = ViewfinderView.class.getSimpleName();
    /**
     * 激光扫描线当前Y轴坐标
     */
    private static int scanLineY = 0;

    /**
     * 激光扫描线Y轴坐标的最大值
     */
    private static int scanLineBottom = 0;

    /**
     * Pixels the laser moves down on each drawn frame. With the 10 ms delay this is at most about
     * 500 px per second.
     */
    private static final int SCAN_LINE_STEP = 5;
    private static final int SCAN_LINE_HEIGHT = 10;
    private static final long ANIMATION_DELAY_MS = 10L;

    /**
     * Set on the shared paint before drawing the result bitmap, so the alpha left by drawMask's
     * resultColor does not make the bitmap translucent.
     */
    private static final int OPAQUE_ALPHA = 0xFF;

    /**
     * Shared by mask, border, corners and laser. Each draw method sets its own color first, and
     * drawLaser clears its shader afterwards so later rectangles are not painted with the
     * gradient.
     */
    private final Paint paint;
    private TextPaint labelPaint;   // 标签字体画
    private Bitmap resultBitmap;
    private final int maskColor;
    private final int resultColor;
    private final int frameColor;
    private final int cornerColor;   // 取景框四个角的颜色
    private final int laserColor;
    private final int resultPointColor;
    private final int labelColor;   // 提示文字的颜色
    private final float labelTextSize; // 提示文字的大小
    private final String labelText; // 提示文字的内容
    private int scanState;
    private final int cornerThickness; // 取景框四个角的粗细
    private final int cornerLength; //  四个角开口处的竖向长度
    private final int labelOffset; // 四个角距离下提示文字的距离

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Colors are ARGB ints read from the ViewfinderView styleable. Each one falls back to the
        // literal shown when the layout omits the attribute.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ViewfinderView);
        laserColor = ta.getColor(R.styleable.ViewfinderView_laser_color, 0X00FF00);
        cornerColor = ta.getColor(R.styleable.ViewfinderView_corner_color, 0X00FF00);
        frameColor = ta.getColor(R.styleable.ViewfinderView_frame_color, 0XFFFFFF);
        resultPointColor = ta.getColor(R.styleable.ViewfinderView_result_point_color, 0xC0FFFF00);
        maskColor = ta.getColor(R.styleable.ViewfinderView_mask_color, 0x60000000);
        resultColor = ta.getColor(R.styleable.ViewfinderView_result_color, 0xB0000000);
        labelColor = ta.getColor(R.styleable.ViewfinderView_label_text_color, 0x90FFFFFF);
        labelText = ta.getString(R.styleable.ViewfinderView_label_text);
        // The default of 39 is in pixels, not dp.
        labelTextSize = ta.getDimensionPixelSize(R.styleable.ViewfinderView_label_text_size, 39);
        ta.recycle();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        scanState = 0;
        // The dp sizes are converted to pixels once, here, and are fixed for the life of the view.
        cornerThickness = DensityUtils.dp2px(context, 3.0F);
        cornerLength = DensityUtils.dp2px(context, 18.0F);
        labelOffset = DensityUtils.dp2px(context, 35.0F);

        labelPaint = new TextPaint();
        labelPaint.setAntiAlias(true);

    }

    @Override
    public void onDraw(Canvas canvas) {
        // Before the camera provides a framing rect, nothing is drawn and no redraw is scheduled.
        // The animation loop only starts once something else invalidates the view.
        Rect frame = CameraManager.getInstance().getFramingRect();
        if (frame == null) {
            return;
        }
        //初始化中线电动位置
        if (scanLineY == 0 || scanLineBottom == 0) {
            // Seeds the laser range from the first non-null frame. Because both fields are static
            // and only reseeded while one is 0, later frames and later instances keep this top and
            // bottom.
            scanLineY = frame.top;
            scanLineBottom = frame.bottom;
        }
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        //绘制区域遮罩
        drawMask(canvas, frame, width, height);

        if (resultBitmap != null) {
            //绘制结果Bitmap
            paint.setAlpha(OPAQUE_ALPHA);
            canvas.drawBitmap(resultBitmap, frame.left, frame.top, paint);
        } else {
            //绘制边框
            drawFrame(canvas, frame);
            // 绘制取景框边角
            drawCorners(canvas, frame);
            //绘制下边的文字
            drawLabel(canvas, frame);
            //绘制扫描线
            drawLaser(canvas, frame);

            // Redraws only the frame rectangle, so the mask outside it is not repainted each tick.
            // This self-rescheduling drives the laser, and it stops once a result bitmap is set.
            postInvalidateDelayed(ANIMATION_DELAY_MS, frame.left, frame.top,
                    frame.right, frame.bottom);
        }
    }

    // 绘制底部文字
    private void drawLabel(Canvas canvas, Rect frame) {
        // The text is centered horizontally on the frame, with its baseline labelOffset below the
        // frame's bottom edge.
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setColor(labelColor);
        labelPaint.setTextSize(labelTextSize);
        canvas.drawText(labelText, (frame.left + frame.width() / 2), frame.bottom + labelOffset, labelPaint);
    }

    //绘制取景框四个角
    private void drawCorners(Canvas canvas, Rect frame) {
        // Each corner is two overlapping bars. For example, with 6 px thickness and 36 px length,
        // the top-left corner covers x left..left+6, y top..top+36 and x left..left+36, y
        // top..top+6.
        paint.setColor(cornerColor);
        // 左上角
        canvas.drawRect(frame.left, frame.top, frame.left + cornerThickness, frame.top +
                cornerLength, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + cornerLength, frame.top +
                cornerThickness, paint);
        //右上角
        canvas.drawRect(frame.right - cornerThickness, frame.top, frame.right, frame.top +
                cornerLength, paint);
        canvas.drawRect(frame.right - cornerLength, frame.top, frame.right, frame.top +
                cornerThickness, paint);
        //左下角
        canvas.drawRect(frame.left, frame.bottom - cornerThickness, frame.left +
                cornerLength, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - cornerLength, frame.left +
                cornerThickness, frame.bottom, paint);
        //右下角
        canvas.drawRect(frame.right - cornerThickness, frame.bottom - cornerLength, frame.right,
                frame.bottom, paint);
        canvas.drawRect(frame.right - cornerLength, frame.bottom - cornerThickness, frame.right,
                frame.bottom, paint);
    }

    /**
     * 绘制中间的线,每次刷新界面，中间的线往下移动5个像素
     */
    private void drawLaser(Canvas canvas, Rect frame) {
        paint.setColor(laserColor);
        // Radial gradient centered on the frame's horizontal middle, just below the current line,
        // with a 360 px radius. It fades from laserColor to the low-alpha fadeColor, and MIRROR
        // tiling repeats it beyond the radius.
        RadialGradient shader = new RadialGradient(frame.left + frame.width() / 2, scanLineY + SCAN_LINE_STEP,
                360, laserColor, fadeColor(laserColor),
                Shader.TileMode.MIRROR);
        paint.setShader(shader);
        // Example with top 100 and bottom 400: ovals are drawn at y = 100, 105, …, 400, which is
        // 61 frames. The next frame has y = 405, so it draws nothing and resets to 100.
        if (scanLineY <= scanLineBottom) {
            // The oval is inset 20 px from each side of the frame and is SCAN_LINE_HEIGHT tall.
            RectF oval = new RectF(frame.left + 20, scanLineY,
                    frame.right - 20, scanLineY + SCAN_LINE_HEIGHT);
            canvas.drawOval(oval, paint);

            scanLineY += SCAN_LINE_STEP;
        } else {
            scanLineY = frame.top;
        }

        paint.setShader(null);

    }

    //下端渐变色值处理
    public int fadeColor(int color) {
        // Replaces the alpha byte with 0x20 and keeps the RGB, working on the hex text. For
        // example, 0xFF00FF00 gives "ff00ff00", then "00ff00", then "2000ff00", which is
        // 0x2000FF00. The text form assumes 8 hex digits, which means an alpha of at least 0x10.
        String string = "20";
        string = string + Integer.toHexString(color).substring(2);
        return Integer.valueOf(string, 16);
    }

    // 画取景边框
    private void drawFrame(Canvas canvas, Rect frame) {
        // The top and left lines are 2 px thick inside the frame. The right and bottom lines
        // straddle the edge and reach 1 px past right and bottom. The left line starts at top+2
        // because the top line already covers that corner.
        paint.setColor(frameColor);
        //上
        canvas.drawRect(frame.left, frame.top, frame.right + 1, frame.top + 2, paint);
        // 左
        canvas.drawRect(frame.left, frame.top + 2, frame.left + 2, frame.bottom - 1, paint);
        // 右
        canvas.drawRect(frame.right - 1, frame.top, frame.right + 1, frame.bottom - 1, paint);
        // 下
        canvas.drawRect(frame.left, frame.bottom - 1, frame.right + 1, frame.bottom + 1, paint);
    }

    /**
     * 绘制遮罩
     *
     * @param canvas 画布
     * @param frame  取景框
     * @param width  宽
     * @param height 高
     */
    private void drawMask(Canvas canvas, Rect frame, int width, int height) {
        // While a result bitmap is shown, the darker resultColor replaces the usual mask color.
        paint.setColor(resultBitmap != null ? resultColor : maskColor);
        //整个View除去区域frame
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);
    }

    /**
     * Invalidates the whole view, so onDraw runs with no bitmap and restarts the laser loop.
     */
    public void clearResultBitmap() {
        resultBitmap = null;
        invalidate();
    }

    /**
     * The bitmap is drawn unscaled at the frame's top-left. No further redraws are posted while it
     * is set.
     */
    public void setResultBitmap(Bitmap invert) {
        resultBitmap = invert;
        invalidate();
    }

    /**
     * 用于增加结果点，当前未实现
     */
    public void addPossibleResultPoint(ResultPoint point) {

    }
}
