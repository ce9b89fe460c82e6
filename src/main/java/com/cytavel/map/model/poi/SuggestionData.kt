/*
 * Holds a suggested keyword string and a city list that starts empty.
 */
package com.cytavel.map.model.poi

class SuggestionData {
  var keywords: String = ""
  var cities: List<String> = arrayListOf()
}
