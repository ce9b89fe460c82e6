/*
 * code starts at -1, so a reply whose code was never filled in never reads as success.
 */
package com.cytavel.hb.logoracle.strategy

/** The server's reply envelope: code 0 means success, data carries the payload. */
class ServerResp<T> {
    var code: Int = -1
    var data: T? = null
}
