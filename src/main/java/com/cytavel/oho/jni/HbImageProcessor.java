/*
 * Passes an OpenCV Mat's native handle and a threshold to a native routine that returns a boolean
 * result.
 */
package com.cytavel.oho.jni;

import org.opencv.core.Mat;

public class HbImageProcessor {
    private HbImageProcessor() {
    }

    public static boolean processImages(Mat image, double threshold) {
        return processImages(image.nativeObj, threshold);
    }

    private static native boolean processImages(long image, double threshold);
}
