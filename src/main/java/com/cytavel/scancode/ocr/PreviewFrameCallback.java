/*
 * Receives one raw camera preview frame with its pixel width and height.
 */
package com.cytavel.scancode.ocr;

public interface PreviewFrameCallback {

    void onPreviewFrame(byte[] data,int width,int height);
}
