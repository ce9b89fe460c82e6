/*
 * Hands a tracking event to HiUbtManager, optionally merging a string map into it first; the
 * shorter overload passes a null context.
 */
package com.cytavel.logger.ubt

import android.content.Context
import com.cytavel.hiubt.HiUbtManager

object LogRetrieveEventSender {
    @JvmStatic
    fun sendEvent(event: LogRetrievePointEvent, map: HashMap<String, String>? = null) {
        sendEvent(null, event, map)
    }

    @JvmStatic
    fun sendEvent(
        context: Context? = null,
        event: LogRetrievePointEvent,
        map: HashMap<String, String>? = null
    ) {
        // A null map skips the merge.
        map?.let { event.putAllBusinessInfo(it) }
        HiUbtManager.getInstance().trackEvent(event)
    }
}
