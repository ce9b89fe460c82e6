/*
 * Route endpoint coordinates plus an icon resource; an iconRes at or below 0 keeps the overlay's
 * default icon.
 */
package com.cytavel.mapbundle.routesearch.entity

class RouteSearchPoint(var latitude: Double = 0.0, var longitude: Double = 0.0) {
    var iconRes = -1
}
