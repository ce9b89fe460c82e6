package com.huawei.hms.hmsscankit;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.huawei.hms.ml.scan.HmsScan;

/**
 * Stand-in for HMS ScanKit's decoder (not served; the app only looks for the class to tell that
 * ScanKit is there). Decoding is handed on to ZXing 3.3.3's MultiFormatReader, every format it
 * reads, over the luminance plane of an NV21 camera frame.
 */
public final class ScanUtil {

    private ScanUtil() {
    }

    /**
     * The codes in the {@code area} of a frame (no code: an empty array). The border is in frame
     * pixels; the bitmap, when asked for, is a grey picture of the area at half size.
     */
    static HmsScan[] decodeFrame(byte[] data, int width, int height, Rect area, boolean returnBitmap) {
        // ScanKit's ScanUtil has no such frame call; its public entries are startScan and
        // decodeWithBitmap, which this class does not offer.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(
                data, width, height, area.left, area.top, area.width(), area.height(), false);
        Result result;
        try {
            result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (NotFoundException e) {
            return new HmsScan[0];
        }
        Rect border = new Rect();
        ResultPoint[] points = result.getResultPoints();
        if (points != null) {
            for (ResultPoint point : points) {
                int x = area.left + (int) point.getX();
                int y = area.top + (int) point.getY();
                if (border.isEmpty()) {
                    border.set(x, y, x + 1, y + 1);
                } else {
                    border.union(x, y);
                }
            }
        }
        Bitmap bitmap = null;
        if (returnBitmap) {
            int[] pixels = source.renderThumbnail();
            bitmap = Bitmap.createBitmap(pixels, source.getThumbnailWidth(), source.getThumbnailHeight(),
                    Bitmap.Config.ARGB_8888);
        }
        return new HmsScan[]{new HmsScan(result.getText(), border, bitmap)};
    }

    /** The mean luminance (0-255) of the area, sampled every eighth pixel. */
    static int meanLuminance(byte[] data, int width, Rect area) {
        long sum = 0;
        int count = 0;
        for (int y = area.top; y < area.bottom; y += 8) {
            for (int x = area.left; x < area.right; x += 8) {
                sum += data[y * width + x] & 0xff;
                count++;
            }
        }
        return count == 0 ? 0 : (int) (sum / count);
    }
}
