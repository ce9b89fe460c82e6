/*
 * Marks a request whose app field AutoWireImpl fills with the cached AppInfo.
 */
package com.cytavel.ads.base.http.request.impl

import com.cytavel.ads.base.http.request.info.AppInfo

/**
 * 是否自动填充APP相关信息
 */
interface AppInfoImpl {
    var app: AppInfo?
}
