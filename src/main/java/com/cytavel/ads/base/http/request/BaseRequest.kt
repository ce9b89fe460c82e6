/*
 * Common base of the ad server's request bodies. The init block hands each new request to
 * ApiModelFieldAutoWire.autoWire to fill in the shared action, app, device and token fields.
 */
package com.cytavel.ads.base.http.request

import com.cytavel.ads.base.http.request.impl.ActionImpl
import com.cytavel.ads.base.http.request.impl.AppInfoImpl
import com.cytavel.ads.base.http.request.impl.DeviceInfoImpl
import com.cytavel.ads.base.http.request.impl.TokenImpl
import com.cytavel.ads.base.http.request.info.AppInfo
import com.cytavel.ads.base.http.request.info.DeviceInfo

/**
 * Body of a request to the ad server: the action (from the class's ActionValue), the app and the device,
 * filled by [ApiModelFieldAutoWire] when the request is made.
 */
open class BaseRequest : ActionImpl, AppInfoImpl, DeviceInfoImpl, TokenImpl {
    override var action: String? = null
    override var app: AppInfo? = null
    override var device: DeviceInfo? = null
    override var token: String? = null

    /**
     * Runs in the base constructor, before any subclass property initialisers, so subclass fields
     * still hold their defaults at this point.
     */
    init {
        ApiModelFieldAutoWire.autoWire(this)
    }
}
