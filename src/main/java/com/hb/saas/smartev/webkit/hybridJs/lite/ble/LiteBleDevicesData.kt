/*
 * Wraps a nullable list of LiteBleDeviceData items; it starts null when unset.
 */
package com.hb.saas.smartev.webkit.hybridJs.lite.ble

import com.cytavel.rm.lite.ble.bean.LiteBleDeviceData

data class LiteBleDevicesData(
    var devices: ArrayList<LiteBleDeviceData>? = null
)
