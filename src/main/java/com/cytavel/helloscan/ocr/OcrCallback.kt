/*
 * Single-method callback with no arguments, signalled on successful recognition.
 */
package com.cytavel.helloscan.ocr

interface OcrCallback {
    fun onSuccess()
}
