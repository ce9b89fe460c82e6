/*
 * Opens ad targets; as a fun interface, a lambda implements jumpAdsLink, while jumpAdsWebView does
 * nothing by default.
 */
package com.cytavel.ads.config

import android.content.Context

fun interface AdJumpListener {

    fun jumpAdsWebView(context: Context, url: String, title: String? = null) {

    }

    fun jumpAdsLink(context: Context, url: String)
}
