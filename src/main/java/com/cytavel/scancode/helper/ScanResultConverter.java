/*
 * Turns a ZXing decode result into a ScanResult placed in view coordinates. Result points are
 * rescaled from camera-resolution space into the given view size, and the midpoint of the first
 * and third points becomes the center. Blank text, a null size, or fewer than three points yields
 * null. Both entry points share this path: one lets exceptions propagate, while the other catches
 * them, reports them as an analytics event and returns null.
 */
package com.cytavel.scancode.helper;

import android.graphics.Point;
import android.graphics.PointF;
import android.text.TextUtils;

import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.cytavel.hiubt.HiUbtManager;
import com.cytavel.hiubt.event.CustomUbtEvent;
import com.cytavel.scancode.camera.CameraManager;
import com.cytavel.scancode.entity.ScanResult;

public class ScanResultConverter {

    /**
     * 将解码的结果转换为ScanResult对象
     *
     * @param rawResult 解码结果
     * @param point     点信息
     */
    public static ScanResult toScanResult(Result rawResult, Point point) {
        if (point == null) {
            return null;
        }

        final PointF center = calculateCenter(rawResult.getResultPoints(), point);

        // 校验一下数据，有问题就不用给回调了
        if (TextUtils.isEmpty(rawResult.getText()) || center == null) {
            return null;
        }

        final ScanResult scanResult = new ScanResult();
        scanResult.setText(rawResult.getText());
        scanResult.setCenterPoint(center);
        return scanResult;
    }

    /**
     * Runs the same checks and returns the same result as toScanResult, but any exception raised
     * during the conversion is caught and reported instead of thrown.
     */
    public static ScanResult toScanResultSafe(Result rawResult, Point point) {
        if (point == null) {
            return null;
        }
        try {
            final PointF center = calculateCenter(rawResult.getResultPoints(), point);

            // 校验一下数据，有问题就不用给回调了
            if (TextUtils.isEmpty(rawResult.getText()) || center == null) {
                return null;
            }

            ScanResult scanResult = new ScanResult();
            scanResult.setText(rawResult.getText());
            scanResult.setCenterPoint(center);
            return scanResult;
        } catch (Exception e) {
            // The event name carries the exception message, which becomes the text "null" when the
            // exception has no message.
            HiUbtManager.getInstance().trackEvent(
                    new CustomUbtEvent("transformToScanResultV2," + e.getMessage(), "scan_exception"));
        }

        return null;
    }


    private static PointF calculateCenter(ResultPoint[] points, Point point) {
        if (points != null && points.length >= 3) {
            PointF[] scalePoint = scalePoints(points, point);
            PointF lt = new PointF(scalePoint[0].x, scalePoint[0].y);
            PointF rb = new PointF(scalePoint[2].x, scalePoint[2].y);

            // Takes the midpoint of scaled points 0 and 2; for example, (100,200) and (300,400)
            // give (200,300).
            return new PointF((lt.x + rb.x) / 2, (lt.y + rb.y) / 2);
        } else {
            return null;
        }
    }

    private static PointF[] scalePoints(ResultPoint[] resultPoints, Point point) {
        if (point == null) {
            return null;
        }

        PointF[] scalePoint = new PointF[resultPoints.length];
        Point screenSize = CameraManager.getInstance().getCameraResolution();
        // The axes are swapped: view width is divided by the resolution's y and view height by its
        // x. With a 720x1280 view and a 1920x1080 resolution both ratios are 2/3, so a point
        // (300,600) maps to (200,400).
        float widthRatio =  (1.0f * point.x) / screenSize.y;
        float heightRatio = (1.0f * point.y) / screenSize.x;

        for (int i = 0; i < resultPoints.length; i++) {
            ResultPoint resultPoint = resultPoints[i];
            scalePoint[i] = new PointF(resultPoint.getX() * widthRatio, resultPoint.getY() * heightRatio);
        }
        return scalePoint;
    }
}
