/*
 * A single-method interface, so Kotlin callers can pass a lambda; the point it receives may be
 * null.
 */
package com.cytavel.recommend.recommend

import com.cytavel.recommend.model.RecommendPoi

/**
 * Hears each recommended or geocoded point that the spot manager posts, besides its LiveData.
 */
fun interface RecommendSpotListener {
    fun onRecommendPoi(poi: RecommendPoi?)
}
