/*
 * Single-method callback that passes one boolean value to its implementer.
 */
package com.cytavel.helloscan

interface ScanLightListener {
    fun onValue(value: Boolean)
}
