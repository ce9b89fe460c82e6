/*
 * Bundles an error code with its message into one value.
 */
package com.cytavel.map.model.poi

class HLPoiErrorInfo(code: Int, msg: String) {
    var errorCode: Int = code
    var errorMsg: String = msg
}
