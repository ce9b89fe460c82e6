/*
 * A process-wide holder whose only writer is updateLocation. @Volatile makes each new point
 * visible to other threads at once.
 */
package com.cytavel.recommend.component

import com.cytavel.recommend.model.RecommendPoi

/**
 * The last location that the map module pushed to the recommend module at start-up; a newer push
 * replaces it.
 */
object RecommendLocationCache {

    @Volatile
    var location: RecommendPoi? = null
        private set

    fun updateLocation(poi: RecommendPoi) {
        location = poi
    }
}
