/*
 * Marks a request whose device field AutoWireImpl sets to the cached DeviceInfo.
 */
package com.cytavel.ads.base.http.request.impl

import com.cytavel.ads.base.http.request.info.DeviceInfo

/**
 * 是否自动填充设备信息
 */
interface DeviceInfoImpl {
    var device: DeviceInfo?
}
