/*
 * Uses OpenCV's Aruco QR detector on Android images. cropToQrCode turns a Bitmap into a Mat and
 * finds the code's corners. cropAroundQr turns those corners into a padded, axis-aligned
 * rectangle, and the crop is turned back into a new Bitmap. If no code is found, cropping is off,
 * or anything throws, the original bitmap is returned. filterQrImage gives back its input Mat when
 * a code is located and null otherwise. The constructor is private because all members are static.
 */
package com.hb.ride.ocr;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.RotatedRect;
import org.opencv.imgproc.Imgproc;
import org.opencv.objdetect.QRCodeDetectorAruco;

/**
 *
 * 及二维码的裁减
 *
 */
public class QrCropper {

    private QrCropper() {

    }

    /**
     * The return value of detect is ignored; presence is judged only by whether any corner points
     * came back.
     */
    public static Mat filterQrImage(Mat mat) {
        try {
            QRCodeDetectorAruco detector = new QRCodeDetectorAruco();
            MatOfPoint points = new MatOfPoint();
            detector.detect(mat, points);
            if (points.empty()) {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
        return mat;
    }

    /**
     * 裁剪 qrcode
     *
     * @param source source
     * @param isQrCrop isQrCrop
     * @return bitmap
     */
    public static Bitmap cropToQrCode(Bitmap source, boolean isQrCrop) {
        try {
            Mat mat = null;
            // When isQrCrop is false, mat stays null and the untouched source bitmap is returned.
            if (isQrCrop) {
                // 转Mat
                Mat sourceMat = new Mat();
                Utils.bitmapToMat(source, sourceMat);

                // Aruco QR detection
                QRCodeDetectorAruco detector = new QRCodeDetectorAruco();
                MatOfPoint points = new MatOfPoint();
                detector.detect(sourceMat, points);

                // 从四点中裁剪出 QR
                if (!points.empty()) {
                    mat = cropAroundQr(sourceMat, points);
                }
            }

            // 输出 bitmap
            if (mat != null) {
                // The output bitmap takes the crop's size in ARGB_8888, the format matToBitmap
                // writes into.
                Bitmap output = Bitmap.createBitmap(mat.cols(), mat.rows(),
                        Bitmap.Config.ARGB_8888);
                Utils.matToBitmap(mat, output);
                return output;
            }
        } catch (Exception e) {
            return source;
        }
        return source;
    }


    /**
     * Returns a submatrix of mat around the detected code, or null if anything fails.
     */
    private static Mat cropAroundQr(Mat mat, MatOfPoint points) {
        try {
            // 1. 从 Aruco 的polygon转换成line
            List<Point> lineEndpoints = new ArrayList<>();
            // Each edge adds both of its endpoints, so every corner appears twice; the duplicates
            // do not change the minimum-area rectangle.
            for (int i = 0; i < points.rows(); i++) {
                for (int j = 0; j < points.cols(); j++) {
                    Point first = new Point(points.get(i, j));
                    Point second =
                            new Point(points.get(i, (j + 1) % 4));
                    lineEndpoints.add(first);
                    lineEndpoints.add(second);
                }
            }
            MatOfPoint linePoints = new MatOfPoint();
            linePoints.fromList(lineEndpoints);

            // 最小外接矩形
            MatOfPoint2f rotatedRectangle = new MatOfPoint2f(linePoints.toArray());

            // 使用轴对齐边界矩形
            RotatedRect roi = Imgproc.minAreaRect(rotatedRectangle);
            Rect boundingBox = roi.boundingRect();
            // Padding is 20% of the larger side: a 100x80 box gets 20 pixels, so x = 50 becomes 30
            // and the width grows to 140 unless that passes the image edge.
            int padding = (int) (Math.max(roi.boundingRect().width, roi.boundingRect().height) * 0.2f);  // 20% 填充
            // The left and top edges are clamped at 0, and the width and height at the image's
            // right and bottom, so the region stays inside mat.
            boundingBox.x = Math.max(0, boundingBox.x - padding);
            boundingBox.y = Math.max(0, boundingBox.y - padding);
            boundingBox.width = Math.min(mat.cols() - boundingBox.x, boundingBox.width + 2 * padding); // 宽
            boundingBox.height = Math.min(mat.rows() - boundingBox.y, boundingBox.height + 2 * padding); // 高

            // 获取边界矩形并裁剪
            return new Mat(mat, boundingBox);
        } catch (Exception e) {
            e.printStackTrace();
            // null makes cropToQrCode fall back to the source bitmap.
            return null;
        }
    }
}
