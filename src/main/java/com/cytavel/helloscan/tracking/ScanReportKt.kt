/*
 * Sends analytics events under the scan process path. reportException wraps the point in a
 * scan-exception event, while reportPoint uses the point itself as the event name; both attach the
 * message only when it is non-null.
 */
package com.cytavel.helloscan.tracking

import com.cytavel.hiubt.HiUbtManager
import com.cytavel.hiubt.event.UbtEvent

fun reportException(exceptionPoint: String, message: String? = null) {
    HiUbtManager.getInstance().trackEvent(UbtEvent(ScanTracker.SCAN_EXCEPTION, ScanTracker.SCAN_PROCESS_PATH).apply {
        putBusinessInfo("point", exceptionPoint)
        message?.also { putBusinessInfo("message", it) }
    })
}

fun reportPoint(point: String, message: String? = null) {
    HiUbtManager.getInstance().trackEvent(UbtEvent(point, ScanTracker.SCAN_PROCESS_PATH).apply {
        message?.also { putBusinessInfo("message", it) }
    })
}
