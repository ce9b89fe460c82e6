/*
 * Pairs an optional suggestion with a POI list that starts empty.
 */
package com.cytavel.map.model.poi

class PoiSearchData {

  var suggestion: SuggestionData? = null
  var pois: List<PoiData> = arrayListOf()
}
