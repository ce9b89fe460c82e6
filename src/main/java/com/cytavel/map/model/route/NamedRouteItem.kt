package com.cytavel.map.model.route

/**
 * Route item with a name.
 * */
class NamedRouteItem : HLDriveRouteResult() {
    /**
     * Null when the route has no name, and every other field comes from HLDriveRouteResult.
     */
    var name: String? = null
}
