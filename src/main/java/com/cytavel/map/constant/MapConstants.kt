/*
 * Holds shared string and number constants for the map code: service version tags, page sizes,
 * search-mode keys, route-type keys, an empty string and the Chinese labels for traffic levels.
 */
package com.cytavel.map.constant

object MapConstants {

    const val VERSION_V2 = "V2"
    const val VERSION_V5 = "V5"
    const val VERSION_V4 = "V4"

    /**
     * Default number of items per page; SMALL_PAGE_SIZE gives half that, 10.
     */
    const val DEFAULT_PAGE_SIZE = 20

    const val SMALL_PAGE_SIZE = 10

    /**
     * By keywords
     */
    const val SEARCH_BY_KEYWORDS = "SEARCH_BY_KEYWORDS"

    /**
     * By periphery
     */
    const val SEARCH_BY_PERIPHERY = "SEARCH_BY_PERIPHERY"

    /**
     * By polygon
     */
    const val SEARCH_BY_POLYGON = "SEARCH_BY_POLYGON"

    /**
     * Search by county ( or adCode )
     */
    const val SEARCH_BY_COUNTY_ADCODE = "SEARCH_BY_COUNTY_ADCODE"

    /**
     * Search by geofence ID
     */
    const val SEARCH_BY_GEOFENCE_ID = "SEARCH_BY_GEOFENCE_ID"

    /**
     * Route-type keys whose string values are fixed, so they must match whatever reads them.
     */
    const val ROUTE_TYPE_ORIGIN = "ORIGIN"
    const val ROUTE_TYPE_FIT = "FIT"
    const val ROUTE_TYPE_BOTH = "BOTH"
    const val ROUTE_TYPE_QUICK_DELIVERY = "QUICK_DELIVERY"


    const val EMPTY = ""
    /**
     * Traffic labels, ordered from smooth (1) through slow and congested to severely congested
     * (4).
     */
    const val TRAFFIC_STATE_1 = "畅通"
    const val TRAFFIC_STATE_2 = "缓行"
    const val TRAFFIC_STATE_3 = "拥堵"
    const val TRAFFIC_STATE_4 = "严重拥堵"
}
