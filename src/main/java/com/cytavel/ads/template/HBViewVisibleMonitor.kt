/*
 * Scroll and global-layout events of the view tree each start a check. A check that finds the view
 * exposed schedules one delayed confirm on the view, and only a second positive check inside
 * confirm fires the listener. At most one confirm is pending at a time, and setMonitoring(false)
 * or destroy cancels it.
 */
package com.cytavel.ads.template

import android.view.View
import android.view.ViewTreeObserver
import com.cytavel.ads.util.ExposureChecker

/**
 * Watches one ad view and tells its listener once the view has been validly exposed: at least
 * [ExposureChecker.validExposePercent] percent of it visible for [ExposureChecker.validExposeTime]
 * ms. After telling, monitoring stops until [setMonitoring] arms it again (a new binding).
 */
class HBViewVisibleMonitor(private val view: View) {

    private var listener: IHBOnAdViewMonitorListener? = null
    private var monitoring = false
    private var observing = false
    /**
     * Non-null while a confirm is scheduled. It holds the strictness of the check that scheduled
     * it, so confirm applies the same rule.
     */
    private var pendingStrict: Boolean? = null

    private val scrollListener = ViewTreeObserver.OnScrollChangedListener { checkVisible() }
    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener { checkVisible() }

    private val confirm = Runnable {
        val strict = pendingStrict ?: return@Runnable
        pendingStrict = null
        // If the view left the screen in the meantime, monitoring stays on and the next scroll or
        // layout event starts a new wait.
        if (monitoring && isExposed(strict)) {
            monitoring = false
            listener?.onAdViewShow(view)
        }
    }

    fun setListener(listener: IHBOnAdViewMonitorListener?) {
        this.listener = listener
    }

    fun setMonitoring(monitoring: Boolean) {
        this.monitoring = monitoring
        if (!monitoring) {
            cancelPending()
        }
    }

    fun startMonitoring() {
        // Listeners are added only once; a second call does nothing.
        if (observing) return
        observing = true
        view.viewTreeObserver.addOnScrollChangedListener(scrollListener)
        view.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        checkVisible()
    }

    fun checkVisible() {
        checkValid(false)
    }

    /**
     * @param strict true needs the larger minimum size of [ExposureChecker.checkExposure]
     */
    fun checkValid(strict: Boolean) {
        // Returns early while a confirm is pending, so repeated scroll events neither restart nor
        // stack the delay.
        if (!monitoring || pendingStrict != null) return
        if (isExposed(strict)) {
            // Confirmed only if the view is still exposed after the valid exposure time.
            pendingStrict = strict
            view.postDelayed(confirm, ExposureChecker.validExposeTime)
        }
    }

    fun destroy() {
        cancelPending()
        // Listeners are removed only if startMonitoring added them.
        if (observing) {
            observing = false
            view.viewTreeObserver.removeOnScrollChangedListener(scrollListener)
            view.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
        }
    }

    private fun cancelPending() {
        pendingStrict = null
        view.removeCallbacks(confirm)
    }

    private fun isExposed(strict: Boolean): Boolean =
        ExposureChecker.checkExposure(view, ExposureChecker.validExposePercent, strict) ==
            ExposureChecker.RESULT_VISIBLE
}
