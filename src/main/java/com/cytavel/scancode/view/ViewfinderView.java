/*
 * Draws the camera scan overlay and picks one of three modes on each onDraw; nothing is drawn
 * until CameraManager supplies a framing rectangle. With a result bitmap set, it fills the screen
 * and pulses a copy of the bitmap at every ScanResult center. Otherwise it draws either a masked
 * frame with corners and a stepping oval line or, in full-screen mode, a full background with a
 * bitmap laser swept by an AnimatorSet. While scanning, each draw posts the next redraw, which
 * keeps the animations moving. setResultPicture enters result mode, drawViewfinder leaves it,
 * stopAnimations cancels running animators, and taps on one of several results reach
 * ResultClickListener.
 */
package com.cytavel.scancode.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.google.zxing.ResultPoint;
import com.cytavel.scancode.R;
import com.cytavel.scancode.camera.CameraManager;
import com.cytavel.scancode.entity.ScanResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder rectangle and partial
 * transparency outside it, as well as the laser scanner animation and result picture animation.
 */
public final class ViewfinderView extends View {
    private static final long INVALIDATE_DELAY_MS = 10L;
    private static final int MAX_ALPHA = 255;
    /**
     * These two are static, so the current line position and its bottom limit are shared by every
     * instance. A value of 0 means not yet set, and onDraw then copies both from the framing
     * rectangle.
     */
    private static int scanLineTop;
    private static int scanLineBottom;
    private static final int SCAN_LINE_STEP = 5;
    private static final int SCAN_LINE_HEIGHT = 10;
    private static final int ANIMATION_DURATION = 2500;  // 扫描线动画总时长2500ms
    /**
     * The fade-out starts after 2500 - 200 = 2300 ms, so the laser is fully opaque between 200 and
     * 2300 ms.
     */
    private static final int FADE_DURATION = 200;        // 扫描线透明属性渐变时长，动画总时长的0.08
    /**
     * Keys accepted by setLaserImage; any other key leaves the laser bitmap unchanged.
     */
    private static final String PIC_TYPE = "pic";
    private static final String DEFAULT_TYPE = "default";

    private final Paint paint;
    private Bitmap resultBitmap;
    /**
     * Results currently shown in result mode. The list reference is stored as passed to
     * setResultPicture and is read by drawing, the scale animation and touch handling.
     */
    List<ScanResult> results;
    private final int maskColor;                        // 四周阴影区域颜色
    private final int resultMaskColor;                  // 四周阴影区域颜色
    private final int frameColor;                       // 扫描框颜色
    private final int cornerColor;                      // 角的颜色
    private final int laserColor;                       // 扫描线显示时模拟颜色
    private final int fullBgColor;                      // 全屏背景颜色
    private final int labelColor;                       // 文案标签颜色
    private final int cornerThickness;                  // 角的宽度
    private final int cornerLength;                     // 角的长度
    private final int labelMarginTop;                   // 文案Label与扫描框的距离
    private final int bottomMargin;                     // 文案Label与全屏底部距离
    private final float labelTextSize;                  // 文经Label字体大小
    private String labelText;                           // 文案Label文字
    private TextPaint labelPaint;
    private boolean showLabel;                          // 是否显示文案Label
    private float resultWidth;                          // 二维码识别结果源图片显示宽度
    private float resultHeight;                         // 二维码识别结果源图片显示高度
    private boolean fullScreen;                         // 是否全屏显示
    private final Paint bitmapPaint;
    /**
     * One matrix per result index, added while the scale animator is idle and rewritten by its
     * update listener; drawViewfinder clears them.
     */
    private final List<Matrix> resultMatrices;               // 二维码识别结果源图片动画矩阵
    private ResultClickListener resultClickListener;    // 二维码识别结果源图片点击响应回调
    /**
     * While it runs, result pictures are drawn; when it is null or stopped, the next result draw
     * creates and starts a new one.
     */
    private ValueAnimator scaleAnimator;                     // 二维码识别结果源图片放大动画
    private final float laserMarginX;                   // 扫描线左边边距
    private final float laserStartOffset;               // 扫描线动画起始位置微调
    private final float laserHeight;                    // 扫描线动画模拟图片高度
    /**
     * Rewritten on each translation update and used for every laser draw while the set runs.
     */
    private Matrix laserMatrix;                         // 扫描线动画矩阵
    private Bitmap laserBitmap;                         // 扫描线动画模拟图片资源
    private Bitmap defaultBitmap;                       // 扫描线动画默认模拟图片资源
    private Bitmap picBitmap;                           // 扫描线动画自定义模拟图片资源
    private final TimeInterpolator interpolator;        // 扫描线动画插值器
    /**
     * Recreated for every sweep; when no set is running, the next drawLaser starts a new one.
     */
    private AnimatorSet laserAnimatorSet;               // 扫描线动画Set
    /**
     * A value of 0 means not computed; drawLaser computes both once and reuses them for every
     * later sweep.
     */
    private float laserStartY;                          // 扫描线动画实际起始位置
    private float laserEndY;                            // 扫描线动画实际结束位置

    public ViewfinderView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ViewfinderView);
        // Defaults are ARGB ints, so 0x00FF00 and 0xFFFFFF carry an alpha byte of 0.
        laserColor = attributes.getColor(R.styleable.ViewfinderView_laser_color, 0x00FF00);
        cornerColor = attributes.getColor(R.styleable.ViewfinderView_corner_color, 0x00FF00);
        frameColor = attributes.getColor(R.styleable.ViewfinderView_frame_color, 0xFFFFFF);
        maskColor = attributes.getColor(R.styleable.ViewfinderView_mask_color, 0x60000000);
        resultMaskColor = attributes.getColor(R.styleable.ViewfinderView_result_color, 0xB0000000);
        fullBgColor = attributes.getColor(R.styleable.ViewfinderView_full_bg_color, 0x66000000);
        labelColor = attributes.getColor(R.styleable.ViewfinderView_label_text_color, 0x90FFFFFF);
        labelText = attributes.getString(R.styleable.ViewfinderView_label_text);
        // The fallback of 39 is used as pixels and is not scaled by density.
        labelTextSize = attributes.getDimensionPixelSize(R.styleable.ViewfinderView_label_text_size, 39);
        // Recycled only after every attribute is read, because the TypedArray can't be used after
        // this call.
        attributes.recycle();

        paint = new Paint();
        paint.setAntiAlias(true);
        // Sizes are fixed in dp and truncated to whole pixels by dpToPx.
        cornerThickness = dpToPx(context, 3);
        cornerLength = dpToPx(context, 18);
        labelMarginTop = dpToPx(context, 35);
        bottomMargin = dpToPx(context, 204);

        labelPaint = new TextPaint();
        labelPaint.setAntiAlias(true);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setAlpha(MAX_ALPHA);

        resultMatrices = new ArrayList<>();

        laserMarginX = dpToPx(context, 2);
        laserStartOffset = dpToPx(context, 44);
        laserHeight = dpToPx(context, 120);
        laserMatrix = new Matrix();
        // Both fields point to the same decoded resource, so a laser bitmap exists before
        // setLaserImage is ever called.
        laserBitmap = defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.scan_gird_bg_zip);
        // A factor of 0.8 gives a milder slowdown than the default factor of 1.
        interpolator = new DecelerateInterpolator(0.8f);
    }

    /**
     * Converts dp to pixels with the display density and drops the fraction; for example, 3 dp at
     * density 2.75 is 8.25, returned as 8.
     */
    public int dpToPx(Context context, float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    @Override
    public void onDraw(final Canvas canvas) {
        final Rect frame = CameraManager.getInstance().getFramingRect();
        // Without a framing rectangle nothing is drawn and no redraw is scheduled, so the scan
        // loop only begins on a later draw that finds one.
        if (frame == null) {
            return;
        }

        // Set lazily from the first frame seen. Because the fields are static, a later frame of a
        // different size changes them only if one of them is still 0.
        if (0 == scanLineTop || 0 == scanLineBottom) {
            scanLineTop = frame.top;
            scanLineBottom = frame.bottom;
        }
        final int width = canvas.getWidth();
        final int height = canvas.getHeight();

        // A result bitmap takes priority over both scanning modes and skips the redraw loop below;
        // the scale animator then triggers redraws itself.
        if (null != resultBitmap) {
            drawFullBackground(canvas, width, height);
            drawResultPictures(canvas);
        } else {
            // In framed mode each call advances the oval line one step, and the partial redraw
            // after INVALIDATE_DELAY_MS brings the next step. In full-screen mode, the laser's
            // animator invalidates the whole view.
            if (!fullScreen) {
                drawMask(canvas, frame, width, height);
                drawFrame(canvas, frame);
                drawCorners(canvas, frame);
                drawScanLine(canvas, frame);
            } else {
                drawFullBackground(canvas, width, height);
                drawLaser(canvas);
            }

            // Request another update at the animation interval, but only repaint the laser line,
            // not the entire viewfinder mask.
            postInvalidateDelayed(INVALIDATE_DELAY_MS, frame.left, frame.top, frame.right, frame.bottom);
        }

        // The label shows in both scanning modes, and in result mode only after showLabel(…,
        // true).
        if (showLabel || null == resultBitmap) {
            drawLabel(canvas, frame);
        }
    }

    //绘制二维码识别结果源图片，下面用到了矩阵Matrix做一些变换操作
    private void drawResultPictures(Canvas canvas) {
        // Restores full opacity because the laser fade animators share bitmapPaint and may have
        // left its alpha lower.
        bitmapPaint.setAlpha(MAX_ALPHA);
        if (results != null && !results.isEmpty()) {
            if (resultMatrices == null) {
                return;
            }
            // While the animator runs, each result that has a matrix is drawn. While it is idle,
            // this loop only adds one fresh matrix per result and draws nothing, so the first
            // result-mode frame shows no pictures.
            for (int index = 0; index < results.size(); index++) {
                if (scaleAnimator != null && scaleAnimator.isRunning()) {
                    if (resultMatrices.size() > index) {
                        canvas.drawBitmap(resultBitmap, resultMatrices.get(index), bitmapPaint);
                    }
                } else {
                    Matrix matrix = new Matrix();
                    resultMatrices.add(matrix);
                }
            }
            // Started once per idle period, it swings between 1.0 and 1.1 over 400 ms, reversing
            // each time, until drawViewfinder or stopAnimations cancels it.
            if (scaleAnimator == null || !scaleAnimator.isRunning()) {
                scaleAnimator = ValueAnimator.ofFloat(1.0f, 1.1f);
                scaleAnimator.setDuration(400);
                scaleAnimator.setRepeatCount(ValueAnimator.INFINITE);
                scaleAnimator.setRepeatMode(ValueAnimator.REVERSE);
                scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(final ValueAnimator animation) {
                        final float scale = (float) animation.getAnimatedValue();
                        if (resultMatrices.isEmpty()) {
                            return;
                        }
                        if (results == null || results.isEmpty()) {
                            return;
                        }
                        // Matrices and results are paired by index; matrices beyond the result
                        // count are left untouched.
                        for (int i = 0; i < resultMatrices.size(); i++) {
                            if (results.size() <= i) {
                                break;
                            }
                            ScanResult result = results.get(i);
                            // A null result stops the updates for the remaining results in this
                            // frame and also skips the invalidate.
                            if (result == null) {
                                return;
                            }
                            PointF point = result.getCenterPoint();

                            float left = point.x - resultWidth / 2;
                            float top = point.y - resultHeight / 2;

                            int bitmapWidth = resultBitmap.getWidth();
                            if (bitmapWidth <= 0) {
                                return;
                            }
                            int bitmapHeight = resultBitmap.getHeight();
                            if (bitmapHeight <= 0) {
                                return;
                            }

                            // Example: a 60 px display width and a 120 px bitmap give scaleX 0.5.
                            // With center (300,500) and a 60x60 size, the picture's top-left is
                            // (270,470), and the pulse then scales it about the center.
                            float scaleX = resultWidth / bitmapWidth;
                            float scaleY = resultHeight / bitmapHeight;

                            Matrix matrix = resultMatrices.get(i);
                            matrix.reset();
                            matrix.setScale(scaleX, scaleY);
                            matrix.postTranslate(left, top);
                            // Scaling about the center point keeps the picture centred on the code
                            // while it grows and shrinks.
                            matrix.postScale(scale, scale, point.x, point.y);
                        }
                        invalidate();
                    }
                });
                scaleAnimator.start();
            }
        }
    }

    //绘制文案Label
    private void drawLabel(Canvas canvas, Rect frame) {
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setColor(labelColor);
        labelPaint.setTextSize(labelTextSize);
        float labelY;
        // In full-screen mode the baseline sits bottomMargin above the view bottom; otherwise it
        // sits labelMarginTop below the frame. Either way the text is centred on the frame's
        // horizontal middle.
        if (fullScreen) {
            labelY = getHeight() - bottomMargin;
        } else {
            labelY = frame.bottom + labelMarginTop;
        }
        canvas.drawText(labelText,
                frame.left + frame.width() / 2f,
                labelY,
                labelPaint);
    }

    //绘制四个角
    private void drawCorners(Canvas canvas, Rect frame) {
        // Two overlapping bars per corner form an L with arms cornerLength long and
        // cornerThickness thick, drawn inside the frame edges.
        paint.setColor(cornerColor);
        canvas.drawRect(frame.left, frame.top, frame.left + cornerThickness,
                frame.top + cornerLength, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + cornerLength,
                frame.top + cornerThickness, paint);
        canvas.drawRect(frame.right - cornerThickness, frame.top, frame.right,
                frame.top + cornerLength, paint);
        canvas.drawRect(frame.right - cornerLength, frame.top, frame.right,
                frame.top + cornerThickness, paint);
        canvas.drawRect(frame.left, frame.bottom - cornerThickness, frame.left + cornerLength,
                frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - cornerLength, frame.left + cornerThickness,
                frame.bottom, paint);
        canvas.drawRect(frame.right - cornerThickness, frame.bottom - cornerLength, frame.right,
                frame.bottom, paint);
        canvas.drawRect(frame.right - cornerLength, frame.bottom - cornerThickness, frame.right,
                frame.bottom, paint);
    }

    //绘制扫描线动画
    private void drawLaser(final Canvas canvas) {
        // While a sweep runs, only the bitmap is drawn with the current matrix and alpha. Once the
        // set ends, the next draw starts a fresh sweep from laserStartY, so sweeps repeat as long
        // as redraws continue.
        if (laserAnimatorSet != null && laserAnimatorSet.isRunning()) {
            canvas.drawBitmap(laserBitmap, laserMatrix, bitmapPaint);
            return;
        }

        // The end point leaves bottomMargin, 30 dp and the laser height below it; at density 1 in
        // an 800 px view it is 800 - (204 + 30 + 120) = 446.
        if (0 == laserStartY || 0 == laserEndY) {
            laserStartY = laserStartOffset;
            laserEndY = getHeight() - (bottomMargin
                    + dpToPx(getContext(), 30)
                    + laserHeight);
        }

        // A view too short for that gap gets no laser sweep.
        if (laserEndY <= 0) {
            return;
        }

        ValueAnimator animatorTransY = ValueAnimator.ofFloat(laserStartY, laserEndY);
        animatorTransY.setDuration(ANIMATION_DURATION);
        animatorTransY.setInterpolator(interpolator);
        animatorTransY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Sizes are checked before dividing, so a zero-sized bitmap or a view narrower
                // than both margins never produces an infinite or negative scale.
                int bitmapHeight = laserBitmap.getHeight();
                if (bitmapHeight <= 0) {
                    return;
                }
                int bitmapWidth = laserBitmap.getWidth();
                if (bitmapWidth <= 0) {
                    return;
                }
                float screenWidth = getWidth() - laserMarginX * 2;
                if (screenWidth <= 0) {
                    return;
                }

                float tempY = (float) animation.getAnimatedValue();

                laserMatrix.reset();
                // Stretches the bitmap to the view width minus both margins and to laserHeight,
                // then moves it to the current Y.
                laserMatrix.setScale(screenWidth / bitmapWidth, laserHeight / bitmapHeight);
                laserMatrix.postTranslate(laserMarginX, tempY);

                invalidate();
            }
        });

        // All three animators start together, so the fade-in covers the first 200 ms of the 2500
        // ms move and the delayed fade-out covers the last 200 ms.
        ValueAnimator fadeInAnimator = ValueAnimator.ofInt(0, MAX_ALPHA);
        fadeInAnimator.setDuration(FADE_DURATION);
        fadeInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                bitmapPaint.setAlpha((Integer)animation.getAnimatedValue());
            }
        });

        ValueAnimator fadeOutAnimator = ValueAnimator.ofInt(MAX_ALPHA, 0);
        fadeOutAnimator.setDuration(FADE_DURATION);
        fadeOutAnimator.setStartDelay(ANIMATION_DURATION - FADE_DURATION);
        fadeOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                bitmapPaint.setAlpha((Integer)animation.getAnimatedValue());
            }
        });

        // A new set is made for each play, so only these fresh animators run in it.
        laserAnimatorSet = new AnimatorSet();
        //合并动画
        laserAnimatorSet.play(animatorTransY).with(fadeInAnimator).with(fadeOutAnimator);
        laserAnimatorSet.start();
    }

    //绘制水平扫描线
    private void drawScanLine(Canvas canvas, Rect frame) {
        paint.setColor(laserColor);
        // A 360 px radial gradient centred on the line fades laserColor into its dimmed form and
        // mirrors beyond that radius.
        RadialGradient radialGradient = new RadialGradient(frame.left + (frame.width() / 2), scanLineTop + SCAN_LINE_STEP,
                360, laserColor, toDimmedColor(laserColor), Shader.TileMode.MIRROR); //设置透明渐变
        paint.setShader(radialGradient);
        // Each draw moves the line down 5 px. Once it passes scanLineBottom, one draw is skipped
        // while it jumps back to frame.top, so a 500 px frame takes about 100 draws per pass.
        if (scanLineTop <= scanLineBottom) {
            canvas.drawOval(new RectF(frame.left + 20, scanLineTop,
                            frame.right - 20, scanLineTop + SCAN_LINE_HEIGHT),
                    paint);
            scanLineTop += SCAN_LINE_STEP;
        } else {
            scanLineTop = frame.top;
        }
        // Cleared so that later fills with the shared paint, such as the mask and corners, are not
        // shaded by the gradient.
        paint.setShader(null);
    }

    //渐变透明色
    public int toDimmedColor(int rgba) {
        // Takes the hex form of the color, drops its first two characters, puts 20 in front and
        // parses the result as base 16. For an eight-digit ARGB value such as 0xFF00FF00, this
        // gives 0x2000FF00, the same color at low alpha.
        String prefix = "20";
        String color = Integer.toHexString(rgba);
        return Integer.valueOf(prefix + color.substring(2), 16);
    }

    //绘制扫描框边框线
    private void drawFrame(Canvas canvas, Rect frame) {
        // The right and bottom edges reach frame.right + 1 and frame.bottom + 1, which is where
        // drawMask starts, so the border and the mask meet without a gap.
        paint.setColor(frameColor);
        canvas.drawRect(frame.left, frame.top, frame.right + 1, frame.top + 2, paint);
        canvas.drawRect(frame.left, frame.top + 2, frame.left + 2, frame.bottom - 1, paint);
        canvas.drawRect(frame.right - 1, frame.top, frame.right + 1, frame.bottom - 1, paint);
        canvas.drawRect(frame.left, frame.bottom - 1, frame.right + 1, frame.bottom + 1, paint);
    }

    //绘制遮罩背景色
    private void drawMask(Canvas canvas, Rect frame, int width, int height) {
        // Four rectangles surround the frame: full-width bands above and below it, and side bands
        // from frame.top to frame.bottom + 1.
        paint.setColor(null != resultBitmap ? resultMaskColor : maskColor);
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);
    }

    //绘制全屏背景色
    private void drawFullBackground(Canvas canvas, int width, int height) {
        // A single translucent fill shared by result mode and full-screen scanning.
        paint.setColor(fullBgColor);
        canvas.drawRect(0, 0, width, height, paint);
    }

    /**
     * Returns to scanning mode: clears the result state and its matrices, stops the pulse animator
     * and redraws, after which onDraw resumes its redraw loop. The laser set is left running.
     */
    public void drawViewfinder() {
        // 清理二维码识别结果数据
        resultBitmap = null;
        results = null;
        resultWidth = 0;
        resultHeight = 0;
        resultMatrices.clear();
        // 取消掉可能存在的放大动画
        cancelAnimator(scaleAnimator);
        // 强制刷新View
        invalidate();
    }

    /**
     * Cancels both the pulse and the laser sweep without clearing any state; the next onDraw in
     * the matching mode starts a new one.
     */
    public void stopAnimations() {
        cancelAnimator(scaleAnimator);
        cancelAnimator(laserAnimatorSet);
    }

    private void cancelAnimator(Animator animator) {
        if (null != animator) {
            animator.cancel();
        }
    }

    //设置二维码识别结果源图片
    public void setResultPicture(final Bitmap barcode, float width, float height, List<ScanResult> results) {
        // Width and height are given in dp and converted here. Result centers are used directly as
        // view pixel coordinates, and the next onDraw switches to result mode.
        resultBitmap = barcode;
        this.results = results;
        resultWidth = dpToPx(getContext(), width);
        resultHeight = dpToPx(getContext(), height);
        invalidate();
    }

    //设置文案显示内容
    public void showLabel(final String label, final boolean show) {
        labelText = label;
        showLabel = show;
        // Only a show request triggers a redraw; hiding takes effect at the next redraw from
        // elsewhere. postInvalidate allows this to be called off the UI thread.
        if (show) {
            postInvalidate();
        }
    }

    //设置文案内容
    public void setLabelText(final String label) {
        labelText = label;
        // Clears showLabel, so in result mode the new text stays hidden until showLabel(…, true);
        // in the scanning modes it shows anyway.
        showLabel = false;
    }

    //设置全屏展示
    public void setFullScreen(final boolean full) {
        // No redraw is requested; the mode applies at the next onDraw.
        this.fullScreen = full;
    }

    //设置二维码识别结果源图片点击回调
    public void setResultClickListener(final ResultClickListener listener) {
        this.resultClickListener = listener;
    }

    public void addPossibleResultPoint(final ResultPoint point) {

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // ACTION_DOWN passes false, so a press inside a result is consumed without firing
                // the listener. Consuming it lets this view receive the rest of the gesture,
                // including the ACTION_UP that passes true and fires it.
                if (onResultTouched(x, y, event.getAction() == MotionEvent.ACTION_UP)) {
                    return true;
                }
                break;
            // Moves are never consumed here and go to the default handling.
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                if (onResultTouched(x, y, event.getAction() == MotionEvent.ACTION_UP)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    public void setLaserImage(String url, Bitmap bitmap) {
        // The pic key uses the given bitmap, or the previously given one when null is passed, and
        // falls back to the default resource. The default key always selects the default. The
        // choice is read at the next laser draw, even in the middle of a sweep.
        if (Objects.equals(url, PIC_TYPE)) {
            if (null != bitmap) {
                picBitmap = bitmap;
            }
            if (null != picBitmap) {
                laserBitmap = picBitmap;
            } else {
                if (null == defaultBitmap) {
                    defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.scan_gird_bg_zip);
                }
                laserBitmap = defaultBitmap;
            }
        } else if (Objects.equals(url, DEFAULT_TYPE)) {
            if (null == defaultBitmap) {
                defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.scan_gird_bg_zip);
            }
            laserBitmap = defaultBitmap;
        }
    }

    private boolean onResultTouched(float x, float y, boolean isActionUp) {
        boolean isInResult = false;
        // Hit testing only runs when there are at least two results, so a single result never
        // consumes touches. Each box is resultWidth by resultHeight around the center with
        // inclusive edges, and the first match wins; for example, center (300,500) with a 60x60
        // box accepts x from 270 to 330 and y from 470 to 530.
        if (results != null && results.size() > 1) {
            for (ScanResult item : results) {
                float top = item.getCenterPoint().y - resultHeight / 2;
                float bottom = item.getCenterPoint().y + resultHeight / 2;

                float left = item.getCenterPoint().x - resultWidth / 2;
                float right = item.getCenterPoint().x + resultWidth / 2;
                if (y >= top && y <= bottom) {
                    if (x >= left && x <= right) {
                        isInResult = true;
                        if (resultClickListener != null && isActionUp) {
                            resultClickListener.onResultClick(item.getText());
                        }
                        break;
                    }
                }
            }
        }
        if (isInResult) {
            return true;
        }

        return false;
    }

    /**
     * Receives the decoded text of the tapped result, only on ACTION_UP.
     */
    public interface ResultClickListener {
        void onResultClick(String result);
    }
}
