/*
 * Wraps a nullable list of characteristic entries, null when nothing is assigned.
 */
package com.hb.saas.smartev.webkit.hybridJs.lite.ble

data class LiteBleDeviceCharacters(
    var characteristics: ArrayList<LiteBleDeviceCharacterData>? = null
)
