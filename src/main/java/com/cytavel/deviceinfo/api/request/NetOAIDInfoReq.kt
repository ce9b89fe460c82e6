/*
 * Query request body adding a nullable appType that defaults to "platform".
 */
package com.cytavel.deviceinfo.api.request

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseRequest

@ActionValue(
    value = "client.certificate.query"
)
public class NetOAIDInfoReq : BaseRequest() {
    public var appType: String? = "platform"
}
