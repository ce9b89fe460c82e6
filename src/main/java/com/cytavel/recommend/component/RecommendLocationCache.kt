package com.cytavel.recommend.component

import com.cytavel.recommend.model.RecommendPoi

/**
 * The last location that the map module hands to the recommend module at start-up
 * (MapInitManager pushes the location that LocationManager cached).
 */
object RecommendLocationCache {

    @Volatile
    var location: RecommendPoi? = null
        private set

    fun updateLocation(poi: RecommendPoi) {
        location = poi
    }
}
