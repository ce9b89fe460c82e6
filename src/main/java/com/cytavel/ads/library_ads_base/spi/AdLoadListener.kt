/*
 * Reports that loading finished, or that it failed with a code and a message.
 */
package com.cytavel.ads.library_ads_base.spi

interface AdLoadListener {
    fun onLoaded()
    fun onError(code: Int, message: String)
}
