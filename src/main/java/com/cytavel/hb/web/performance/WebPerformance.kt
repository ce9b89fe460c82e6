/*
 * Returns the tracker only for OhoWebView instances, null for any other WebView.
 */
package com.cytavel.hb.web.performance

import android.webkit.WebView
import com.cytavel.hb.web.view.OhoWebView

fun WebView.getWebPerformance(): PerformanceTracker? {
    return if (this is OhoWebView) webPerformance else null
}
