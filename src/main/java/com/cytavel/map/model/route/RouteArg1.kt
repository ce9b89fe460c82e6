/*
 * Holds a timestamp, app key, source and signature, each empty by default.
 */
package com.cytavel.map.model.route

data class RouteArg1(
    var timestamp: String = "",
    var appKey: String = "",
    var src:String = "",
    var signature:String = ""
)
