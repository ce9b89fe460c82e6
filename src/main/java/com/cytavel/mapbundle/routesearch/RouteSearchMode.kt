package com.cytavel.mapbundle.routesearch

/**
 * Chooses which branch MapRouteSearchStarter.build() takes.
 */
enum class RouteSearchMode {
    WALK,
    RIDE,
    DRIVE
}
