package com.cytavel.map.model.route

/**
 * Route item with a name.
 * */
class NamedRouteItem : DriveRouteResult2() {
    /**
     * Null when the route has no name, and every other field comes from DriveRouteResult2.
     */
    var name: String? = null
}
