/*
 * Single-method callback that delivers an integer error code to its implementer.
 */
package com.cytavel.helloscan

interface ScanErrorListener {
    fun onValue(error: Int)
}
