/*
 * Holds four request strings, each empty until the caller sets it.
 */
package com.cytavel.map.model.poi

class PoiArg1 {
  var timestamp: String = ""
  var appKey: String = ""
  var src:String = ""
  var signature: String = ""
}
