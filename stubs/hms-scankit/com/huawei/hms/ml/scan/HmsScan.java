package com.huawei.hms.ml.scan;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * Stand-in for HMS ScanKit's scan result (Huawei's repository only, not served): the decoded text,
 * where the code lies in the frame, and, when the view was asked to return bitmaps, a picture of
 * the scanned area. Made by the RemoteView stand-in from a ZXing result.
 */
public class HmsScan {

    private final String originalValue;
    private final Rect borderRect;
    private final Bitmap originalBitmap;

    /**
     * Carries no barcode format, so there is no getScanType as on ScanKit's HmsScan.
     */
    public HmsScan(String originalValue, Rect borderRect, Bitmap originalBitmap) {
        this.originalValue = originalValue;
        this.borderRect = borderRect;
        this.originalBitmap = originalBitmap;
    }

    public String getOriginalValue() {
        return originalValue;
    }

    public Rect getBorderRect() {
        return borderRect;
    }

    public Bitmap getOriginalBitmap() {
        return originalBitmap;
    }
}
