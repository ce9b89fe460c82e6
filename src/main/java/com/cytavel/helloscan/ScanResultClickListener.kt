/*
 * Single-method callback that hands a result string to its implementer.
 */
package com.cytavel.helloscan

interface ScanResultClickListener {
    fun onValue(resultValue: String)
}
