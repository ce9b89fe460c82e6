/*
 * Callback contract that receives AdEvent objects passed to onAdEvent by its callers.
 */
package com.cytavel.ads.widget

import com.cytavel.ads.event.AdEvent

interface AdEventListener {
    fun onAdEvent(event: AdEvent)
}
