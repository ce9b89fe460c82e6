/*
 * Drops repeated clicks on ad views. onClick passes a click to onItemClick only when accept allows
 * it, and safeClick wraps a lambda in such a listener.
 */
package com.cytavel.ads.ext

import android.os.SystemClock
import android.view.View

/**
 * Click listener of the ad views: a second click within [MIN_INTERVAL] ms of the last one is dropped.
 */
interface ClickListener : View.OnClickListener {
    fun onItemClick(view: View)

    override fun onClick(v: View) {
        if (accept()) onItemClick(v)
    }

    companion object {
        const val MIN_INTERVAL = 500L
        /**
         * Shared by every ClickListener in the process, so a click on one view also blocks clicks
         * on any other view for the interval.
         */
        private var lastClickTime = 0L

        fun accept(): Boolean {
            val now = SystemClock.elapsedRealtime()
            // Example: clicks at 1000 ms and 1300 ms are 300 ms apart, so the second is dropped
            // and the last time stays 1000. A click at 1600 ms is accepted.
            if (lastClickTime != 0L && now - lastClickTime < MIN_INTERVAL) return false
            lastClickTime = now
            return true
        }
    }
}

fun View.safeClick(action: (View) -> Unit) {
    setOnClickListener(object : ClickListener {
        override fun onItemClick(view: View) = action(view)
    })
}
