/*
 * Four nullable capability flags for one characteristic, each false unless set.
 */
package com.hb.saas.smartev.webkit.hybridJs.lite.ble

data class LiteBleDeviceCharacterDataProperties(
    var read: Boolean? = false,
    var write: Boolean? = false,
    var notify: Boolean? = false,
    var indicate: Boolean? = false
)
