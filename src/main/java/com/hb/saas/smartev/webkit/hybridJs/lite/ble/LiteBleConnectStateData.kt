/*
 * Carries a device's name, id and connection flag; connected starts false.
 */
package com.hb.saas.smartev.webkit.hybridJs.lite.ble

data class LiteBleConnectStateData(
    var name: String? = null,
    var deviceId: String? = null,
    var connected: Boolean? = false
)
