/*
 * A debounced click listener: onClick does the filtering and subclasses act in onViewClick.
 */
package com.cytavel.vehicle.ui.utils

import android.os.SystemClock
import android.view.View

/**
 * Click listener that passes a click on to onViewClick, dropping clicks that come within
 * CLICK_INTERVAL ms of the last one passed on.
 */
abstract class ViewClickHandler : View.OnClickListener {

    /**
     * Zero means no click has been passed on yet, so the first click always goes through.
     */
    private var lastClickTime = 0L

    abstract fun onViewClick(view: View)

    override fun onClick(view: View) {
        val now = SystemClock.elapsedRealtime()
        // The interval counts from the last click passed on. Clicks at 1000, 1300 and 1600 ms
        // pass, drop and pass, and a gap of exactly 500 ms is dropped. elapsedRealtime is
        // unaffected by wall-clock changes.
        if (lastClickTime == 0L || now - lastClickTime > CLICK_INTERVAL) {
            lastClickTime = now
            onViewClick(view)
        }
    }

    companion object {
        const val CLICK_INTERVAL = 500L
    }
}
