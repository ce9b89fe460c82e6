/*
 * Pairs a query with its resolved address or error, all three nullable.
 */
package com.cytavel.map.model.geocode

import com.cytavel.map.model.base.HLLBSErrorInfo

class GeoSearchResult {
    var query: GeoQuery? = null
    var address: GeoAddress? = null
    var error: HLLBSErrorInfo? = null
}
