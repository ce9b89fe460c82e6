/*
 * Receives a dispatch outcome: onResult on success, onError with a code and message otherwise.
 */
package com.cytavel.ads.loader

interface ResultCallback {
    fun onResult(status: LoadStatus)
    fun onError(code: Int, msg: String)
}
