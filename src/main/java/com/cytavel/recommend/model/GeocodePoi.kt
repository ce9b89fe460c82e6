package com.cytavel.recommend.model

/**
 * The point a reverse geocode gives back: the recommend module's general point under the name the
 * geocode manager uses for it.
 */
typealias GeocodePoi = RecommendPoint
