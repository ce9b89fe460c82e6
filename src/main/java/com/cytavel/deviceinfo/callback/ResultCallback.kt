/*
 * A one-method interface, so Java callers can supply it as a lambda.
 */
package com.cytavel.deviceinfo.callback

/**
 * Receives the OAID (null or empty when none could be had).
 */
interface ResultCallback {
    fun onResult(result: String?)
}
