/*
 * Holds the exposure thresholds, with defaults of 1000 ms and 50 percent when the config center
 * sends neither field. The two getters read them under clearer names.
 */
package com.cytavel.ads.dataservice.model

/**
 * The config center's rule for a valid ("precise") exposure: the creative stays on screen at least
 * [valid_time] ms with at least [thresholds] percent of its area visible.
 */
data class HBAdsValidExposeConfig(
    var valid_time: Long = 1000,
    var thresholds: Long = 50,
) {
    val adsValidExposeTime: Long get() = valid_time
    val adsValidExposePercent: Long get() = thresholds
}
