/*
 * Finds QR codes in an OpenCV Mat and can mark them on that same Mat. The constructor picks the
 * detector once: the Aruco-based QR detector or the standard one. Both public methods make a fresh
 * results list and point matrix, go through decodeOrDetect, and free the points afterwards.
 * scanAndDraw also outlines and labels what was found. Decoding happens only when the per-call
 * isAruco flag is true; the other paths only locate codes, so no text labels are drawn. The public
 * methods are synchronized, so calls on one instance use the shared detector one at a time.
 */
package com.hb.ride.ocr;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.objdetect.GraphicalCodeDetector;
import org.opencv.objdetect.QRCodeDetector;
import org.opencv.objdetect.QRCodeDetectorAruco;

/**
 *
 * 及二维码的扫码
 *
 */
public class QrCodeScanner {

    /**
     * Set only in the constructor; every call goes through the common GraphicalCodeDetector
     * methods, whichever detector was built.
     */
    private GraphicalCodeDetector detector;

    /**
     * Drawing colours: the box uses full intensity in the first channel, the label full intensity
     * in the third.
     */
    private Scalar boxColor = new Scalar(0xFF, 0x00, 0x00);
    private Scalar textColor = new Scalar(0x00, 0x00, 0xFF);

    public QrCodeScanner(boolean isAruco) {
        if (isAruco) {
            detector = new QRCodeDetectorAruco();
        } else {
            detector = new QRCodeDetector();
        }
    }

    /**
     * Fills points with the corners of each code, and fills results only on the decoding branches,
     * then returns whether anything was found. On the single Aruco branch, "found" depends on the
     * corners being non-empty, not on the decoded string. A code that is located but not read
     * still counts and adds its string.
     */
    private boolean decodeOrDetect(Mat mat, List<String> results, MatOfPoint points, boolean isAruco, boolean isMulti) {
        boolean found;
        if (isMulti) { // 多码识别与检测
            if (isAruco) {
                found = detector.detectAndDecodeMulti(mat, results, points);
            } else {
                found = detector.detectMulti(mat, points);
            }
        } else { // 单码非多码
            if (isAruco) {
                String result = detector.detectAndDecode(mat, points);
                found = !points.empty();
                if (found) {
                    results.add(result);
                }
            } else {
                // The standard detector only detects
                found = detector.detect(mat, points);
            }
        }
        return found;
    }

    /**
     * Each row of points is one code and each column one corner; (j + 1) % 4 joins the fourth
     * corner back to the first to close the box.
     */
    private void drawResults(Mat mat, List<String> results, MatOfPoint points) {
        // 遍历检测到的码
        for (int i = 0; i < points.rows(); i++) {
            // 绘制包围框
            for (int j = 0; j < points.cols(); j++) {
                Point first = new Point(points.get(i, j));
                Point second =
                        new Point(points.get(i, (j + 1) % 4));
                Imgproc.line(mat, first, second, boxColor, 3);
            }

            // 展示结果信息
            if (!results.isEmpty()) {
                // 挨个输出识别内容
                String displayText = results.get(i);
                // Long texts are cut to the same 15-character width: a 20-character result becomes
                // its first 12 characters plus "...".
                if (displayText.length() > 15) displayText = displayText.substring(0, 12) + "...";

                // 在中央位置放置标签
                Size textSize = Imgproc.getTextSize(displayText, 3, 0.95, 3, new int[]{0});
                // The label is centred on the code: half the text size is subtracted from the
                // channel-wise mean of its corners.
                Scalar QRcenter = Core.mean(points.row(i));
                // Font face 3, scale 0.95 and thickness 3 match the getTextSize call, so the
                // measured size fits the drawn text.
                Imgproc.putText(mat, displayText,
                        new Point(QRcenter.val[0] - textSize.width / 2,
                                QRcenter.val[1] - textSize.height / 2),
                        3, 0.95, textColor, 3);
            }
        }
    }

    /**
     * 扫码
     *
     * @param mat     mat
     * @param isAruco isAruco
     * @param isMulti isMulti
     * @return Mat
     */
    public synchronized Mat scanAndDraw(Mat mat, boolean isAruco, boolean isMulti) {
        ArrayList<String> results = new ArrayList<>();//decode data
        MatOfPoint points = new MatOfPoint();//点矩阵
        // Draws straight into the caller's Mat and returns that same object, not a copy.
        boolean found = decodeOrDetect(mat, results, points, isAruco, isMulti);
        if (found) {
            drawResults(mat, results, points);
        }
        // Frees the native corner buffer; the results list is left to garbage collection.
        points.release();
        return mat;
    }

    /**
     * 是否包含二维码
     *
     * @param mat     mat
     * @param isAruco isAruco
     * @param isMulti isMulti
     * @return true-包含 尽管有可能是误识别
     */
    public synchronized boolean containsCode(Mat mat, boolean isAruco, boolean isMulti) {
        ArrayList<String> results = new ArrayList<>();//decode data
        MatOfPoint points = new MatOfPoint();//点矩阵
        // Same detection as scanAndDraw but without drawing, so the Mat is left unchanged.
        boolean found = decodeOrDetect(mat, results, points, isAruco, isMulti);
        points.release();
        return found;
    }
}
