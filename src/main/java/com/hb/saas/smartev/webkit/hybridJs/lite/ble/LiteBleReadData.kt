/*
 * Holds the device, service and characteristic ids plus a string value, all nullable.
 */
package com.hb.saas.smartev.webkit.hybridJs.lite.ble

data class LiteBleReadData(
    var deviceId: String? = null,
    var serviceId: String? = null,
    var characteristicId: String? = null,
    var value: String? = null
)
