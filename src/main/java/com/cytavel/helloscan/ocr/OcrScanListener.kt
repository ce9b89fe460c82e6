/*
 * Single-method callback that receives the recognized OCR text.
 */
package com.cytavel.helloscan.ocr

interface OcrScanListener {
    fun onResult(value: String)
}
