/*
 * Single-method callback that receives the decoded scan result as a string.
 */
package com.cytavel.helloscan

interface ScanSuccessListener {
    fun onScanResult(scanResult: String)
}
