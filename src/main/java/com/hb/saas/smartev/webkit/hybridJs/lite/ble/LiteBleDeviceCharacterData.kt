/*
 * Pairs a characteristic uuid with its property flags; both start null.
 */
package com.hb.saas.smartev.webkit.hybridJs.lite.ble

data class LiteBleDeviceCharacterData(
    var uuid: String? = null,
    var properties: LiteBleDeviceCharacterDataProperties? = null
)
