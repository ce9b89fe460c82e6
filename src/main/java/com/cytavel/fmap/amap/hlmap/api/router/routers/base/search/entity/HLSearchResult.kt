/*
 * Holds one route search answer and derives rounded-up whole minutes from its duration in seconds.
 */
package com.cytavel.fmap.amap.hlmap.api.router.routers.base.search.entity

/**
 * Result of a route search on the HL map: distance (m) and duration (s) of the first path, and
 * the duration in whole minutes, rounded up.
 */
class HLSearchResult(
    var distance: Float = 0f,
    var duration: Long = 0L
) {
    /**
     * Adding 59 before integer division rounds up: 61 s gives 120 / 60 = 2, 60 s gives 1, and 0 s
     * gives 0.
     */
    val durationMin: Long
        get() = (duration + 59) / 60
}
