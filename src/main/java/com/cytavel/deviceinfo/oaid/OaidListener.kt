/*
 * Single-method callback, usable as a lambda, receiving an OAID or null.
 */
package com.cytavel.deviceinfo.oaid

public fun interface OaidListener {
    public fun onOaidResult(oaid: String?)
}
