/*
 * Extends the success callback with a bitmap variant and gives the text-only method an empty
 * default body.
 */
package com.cytavel.helloscan

import android.graphics.Bitmap

/**
 * 识别成功后，把截取的二维码图片回调出来
 */
interface ScanSuccessListenerWithBitmap : ScanSuccessListener {
    override fun onScanResult(scanResult: String) {

    }

    fun onScanResultWithBitmap(scanResult: String, bitmap: Bitmap)
}
