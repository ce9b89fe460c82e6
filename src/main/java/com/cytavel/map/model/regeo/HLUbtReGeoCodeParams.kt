/*
 * Carries a search type and point as a data class with value equality.
 */
package com.cytavel.map.model.regeo

import com.cytavel.map.model.base.HLLatLonPoint

data class HLUbtReGeoCodeParams(var searchType: String = "", var point: HLLatLonPoint? = null) {

}
