/*
 * Mutable holder of one scan's decoded value with an optional image and region; the no-argument
 * constructor leaves all three null.
 */
package com.cytavel.helloscan

import android.graphics.Bitmap
import android.graphics.Rect

class ScanResult {
    var bitmap: Bitmap? = null
    var value: String? = null
    var rect: Rect? = null

    /**
     * Sets only value; bitmap and rect stay null until assigned.
     */
    constructor(originalValue: String?) {
        this.value = originalValue
    }

    constructor()
}
