/*
 * All fields are nullable and stay null until something sets them.
 */
package com.cytavel.deviceinfo.model

/**
 * The OAID SDK certificate from the server: PEM text, its MD5 and its expiry time.
 */
class TransferOAIDModel {
    var certificate: String? = null
    var certificateMd5: String? = null
    var expirationTime: Long? = null
}
