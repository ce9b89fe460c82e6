/*
 * Mutable holder pairing a fixed url with an untyped payload, its size and an optional page-load
 * tracker.
 */
package com.cytavel.magiccube

import com.cytavel.magiccube.v2.monitor.trace.PageLoadTracker

class CubeResource(
        val url: String
) {

    var payload: Any? = null

    var size: Long = 0

    var config: PageLoadTracker? = null
}
