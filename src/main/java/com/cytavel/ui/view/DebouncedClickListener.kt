package com.cytavel.ui.view

import android.os.SystemClock
import android.view.View

/**
 * Hands a click on to the wrapped listener unless it follows the last one passed on within
 * [CLICK_INTERVAL] milliseconds.
 */
open class DebouncedClickListener(private val clickListener: View.OnClickListener?) : View.OnClickListener {

    private var lastClickTime = 0L

    override fun onClick(v: View) {
        val now = SystemClock.elapsedRealtime()
        // lastClickTime 0 means there has been no click yet, so the first click always passes.
        // Example: with clicks at 1000 ms and 1300 ms, the second is dropped.
        if (lastClickTime != 0L && now - lastClickTime < CLICK_INTERVAL) {
            return
        }
        // Only clicks that pass reset the time, so a dropped click does not extend the window.
        lastClickTime = now
        clickListener?.onClick(v)
    }

    companion object {
        const val CLICK_INTERVAL = 500L
    }
}
