/*
 * Switches debug-only behaviour on with a static flag. whatIf passes the placeholder drawable id
 * to its block only while enabled is true.
 */
package com.cytavel.ads.ext

/**
 * Debug hook of the ads SDK: the calls mark the guarded spots; a release build does nothing there.
 * [whatIf] runs its block only when debugging is switched on, with the placeholder image it names.
 */
class AdDebugger {
    companion object {
        @JvmStatic
        var enabled = false

        /** The image a debug build shows in place of a missing creative. */
        @JvmStatic
        var placeholderRes = android.R.drawable.ic_menu_gallery

        @JvmStatic
        fun whatIf(block: (Int) -> Unit) {
            // While enabled is false the block never runs.
            if (enabled) block(placeholderRes)
        }
    }
}
