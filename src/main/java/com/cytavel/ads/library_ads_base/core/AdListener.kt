/*
 * Listener with no result type, for an ad's start, failure with code and message, and close.
 */
package com.cytavel.ads.library_ads_base.core

interface AdListener {
    fun onStart()

    fun onFailure(code: Int, msg: String)

    fun onClose()
}
