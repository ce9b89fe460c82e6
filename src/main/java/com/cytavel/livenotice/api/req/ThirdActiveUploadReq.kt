/*
 * A mutable body whose two nullable fields start as null; the ActionValue annotation names the
 * action this body is sent for.
 */
package com.cytavel.livenotice.api.req

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseRequest

/**
 * Reports that the app is active on this device: its client id and the push channel token.
 */
@ActionValue("livenotice.third.active.upload")
class ThirdActiveUploadReq : BaseRequest() {
    var clientId: String? = null
    var channel: String? = null
}
