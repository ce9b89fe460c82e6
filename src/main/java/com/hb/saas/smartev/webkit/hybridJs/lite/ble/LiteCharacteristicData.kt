/*
 * Mutable record of device, service and characteristic ids plus a value, all null by default.
 */
package com.hb.saas.smartev.webkit.hybridJs.lite.ble

data class LiteCharacteristicData (
    var deviceId: String? = null,

    var serviceId: String? = null,

    var characteristicId: String? = null,

    var value: String? = null
)
