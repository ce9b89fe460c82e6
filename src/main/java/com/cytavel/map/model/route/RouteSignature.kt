/*
 * Groups the timestamp, appKey, src and signature strings, each empty by default; toString prints
 * them under the label RouteByIdArg1.
 */
package com.cytavel.map.model.route

data class RouteSignature(
        var timestamp: String = "",
        var appKey: String = "",
        var src: String = "",
        var signature: String = ""
) {
    override fun toString(): String {
        return "RouteByIdArg1(timestamp=$timestamp, appKey=$appKey, src=$src, signature=$signature)"
    }
}
