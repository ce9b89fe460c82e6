/*
 * Supplies an ad identifier as a non-null string through one getter.
 */
package com.cytavel.ads.library_ads_base.adapter.callback

interface AdIdProvider {
    fun getAdId(): String
}
