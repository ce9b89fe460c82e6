/*
 * Wraps a non-null service list that must be passed at construction.
 */
package com.hb.saas.smartev.webkit.hybridJs.lite.ble

data class LiteBleDeviceServices(
    var services: ArrayList<LiteBleDeviceService>
)
