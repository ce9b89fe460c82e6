/*
 * A Kotlin extension that calls View's four-argument setPadding with one value.
 */
package com.cytavel.ui.util

import android.view.View

/** Sets the same padding, in pixels, on all four sides. */
fun View.setPadding(padding: Int) {
    setPadding(padding, padding, padding, padding)
}
