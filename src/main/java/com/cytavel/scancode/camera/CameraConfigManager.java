/*
 * Holds the preview setup for the scan camera. initFromCamera measures the screen, works out the
 * display rotation and picks a preview size, and applyCameraParameters writes those choices into
 * each opened camera. The getters hand out the same values and are null, or 0, until
 * initFromCamera has run. The rotation is read only at init, so a later change of display rotation
 * is not picked up.
 */
package com.cytavel.scancode.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;

import java.util.List;

/**
 * Reads the screen size and the camera's preview sizes once, picks the preview size that best
 * fits the screen, and applies it (with the display orientation) each time the camera opens.
 */
final class CameraConfigManager {

    private final Context context;
    private Point screenResolution;
    private Point cameraResolution;
    private int orientation;

    CameraConfigManager(Context context) {
        this.context = context;
    }

    /**
     * Called once, the first time the camera opens.
     */
    void initFromCamera(Camera camera) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Screen size in pixels for the current orientation, so width and height swap with
        // rotation.
        screenResolution = new Point(metrics.widthPixels, metrics.heightPixels);
        orientation = displayOrientation();
        Camera.Parameters parameters = camera.getParameters();
        cameraResolution = findPreviewSize(parameters.getSupportedPreviewSizes(), screenResolution);
    }

    /**
     * Called on every open: sets the chosen preview size and turns the preview to the display.
     */
    void applyCameraParameters(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        // Null only before initFromCamera, and then the camera keeps its own preview size.
        if (cameraResolution != null) {
            parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
        }
        camera.setParameters(parameters);
        camera.setDisplayOrientation(orientation);
    }

    Point getScreenResolution() {
        return screenResolution;
    }

    Point getCameraResolution() {
        return cameraResolution;
    }

    int getOrientation() {
        return orientation;
    }

    private int displayOrientation() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Without a window manager the display counts as unrotated.
        int rotation = windowManager == null ? Surface.ROTATION_0 : windowManager.getDefaultDisplay().getRotation();
        // For example, an unrotated display turns the preview 90 degrees, and a display rotated 90
        // degrees turns it 0.
        switch (rotation) {
            case Surface.ROTATION_90:
                return 0;
            case Surface.ROTATION_180:
                return 270;
            case Surface.ROTATION_270:
                return 180;
            default:
                return 90;
        }
    }

    /**
     * The camera reports sizes in landscape (long side first); the screen is compared with its
     * long side first too. The size whose aspect ratio is closest wins, the larger one on a tie.
     */
    private static Point findPreviewSize(List<Camera.Size> sizes, Point screen) {
        if (sizes == null || sizes.isEmpty()) {
            // With no sizes reported, the screen size is swapped into landscape order; for
            // example, 1080x2340 becomes 2340x1080.
            return new Point(screen.y, screen.x);
        }
        int screenLong = Math.max(screen.x, screen.y);
        int screenShort = Math.min(screen.x, screen.y);
        // Long side over short side, so orientation does not matter: 1080x2340 gives about 2.167.
        float screenRatio = (float) screenLong / screenShort;
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            int sizeLong = Math.max(size.width, size.height);
            int sizeShort = Math.min(size.width, size.height);
            // A size with a zero side would divide by zero and is skipped.
            if (sizeShort == 0) {
                continue;
            }
            // For that screen, 1920x1080 differs by about 0.389 and 2160x1080 by about 0.167, so
            // 2160x1080 wins; 1280x720 and 1920x1080 tie exactly, and the larger 1920x1080 is
            // kept.
            float diff = Math.abs((float) sizeLong / sizeShort - screenRatio);
            if (best == null || diff < bestDiff
                    || (diff == bestDiff && size.width * size.height > best.width * best.height)) {
                best = size;
                bestDiff = diff;
            }
        }
        // best is null only when every size had a zero side; the winner is returned in the
        // camera's own width and height order.
        return best == null ? new Point(screen.y, screen.x) : new Point(best.width, best.height);
    }
}
