/*
 * Mutable per-platform credentials: the platform name is fixed at construction, while appId,
 * appKey and an optional Bundle stay null until an init overload fills them.
 */
package com.cytavel.paycommon.init.config

import android.os.Bundle

/**
 * 初始化配置
 */
class PayPlatformConfig constructor(val platform : String) {
    var appId: String? = null
    var appKey: String? = null
    var bundle: Bundle? = null

    /**
     * Leaves any earlier bundle in place.
     */
    fun init(appId: String, appKey : String) {
        this.appId = appId
        this.appKey = appKey
    }

    fun init(appId: String, appKey : String, bundle: Bundle) {
        this.appId = appId
        this.appKey = appKey
        this.bundle = bundle
    }
}
