/*
 * Describes one service by uuid and primary flag; isPrimary starts false.
 */
package com.hb.saas.smartev.webkit.hybridJs.lite.ble

data class LiteBleDeviceService(
    var uuid: String? = null,
    var isPrimary: Boolean? = false
)
