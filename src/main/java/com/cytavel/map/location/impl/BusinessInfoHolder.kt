/*
 * Bundles one pending location request: its callback, held weakly so a queued request does not
 * keep it reachable, plus its business info, params and creation times.
 */
package com.cytavel.map.location.impl

import com.cytavel.map.location.HLLocationHandler
import java.lang.ref.WeakReference

data class BusinessInfoHolder(
    val listenerRef: WeakReference<HLLocationHandler.LocationCallback>,
    val businessInfo: HLLocationHandler.BusinessInfo,
    val params: HLLocationHandler.LocationParams,
    val timeRecord: TimeRecord
) {
    data class TimeRecord(
        val timeCreatedMs: Long,
        val monoTimeCreatedNs: Long,
        var remainingIntervalMs: Long,
    )
}
