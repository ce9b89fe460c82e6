/*
 * Receives one bitmap built from a captured camera preview frame.
 */
package com.cytavel.scancode.camera;

import android.graphics.Bitmap;

public interface BitmapCallback {
    
    void onBitmapCaptured(Bitmap bitmap);

}
