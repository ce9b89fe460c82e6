/*
 * Declares a nullable token string; AutoWireImpl does not fill it.
 */
package com.cytavel.ads.base.http.request.impl

interface TokenImpl {
    /**
     * 设备标识
     */
    var token: String?
}
