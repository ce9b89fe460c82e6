/*
 * Holds a device's name, id and bond flag; bonded defaults to false.
 */
package com.hb.saas.smartev.webkit.hybridJs.lite.ble

data class LiteBleBondStateData(
    var deviceName: String? = null,
    var deviceId: String? = null,
    var bonded: Boolean? = false
)
