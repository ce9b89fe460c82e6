/*
 * Holds a required app id and an optional, mutable parameter map that starts as null.
 */
package com.cytavel.ads.library_ads_base.spi

class AdConfig(val appId: String) {
    var params: Map<String, Any>? = null
}
