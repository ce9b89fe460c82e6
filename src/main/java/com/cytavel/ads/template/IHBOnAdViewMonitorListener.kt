/*
 * Called at most once per arming of the monitor, with the watched view.
 */
package com.cytavel.ads.template

import android.view.View

/**
 * Told by [HBViewVisibleMonitor] when the monitored ad view became validly visible.
 */
interface IHBOnAdViewMonitorListener {
    fun onAdViewShow(view: View)
}
