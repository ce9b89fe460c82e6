/*
 * Single-method functional interface, so a Kotlin lambda can serve as a dismiss listener.
 */
package com.cytavel.ads.library_ads_base.spi

fun interface AdDismissListener {
    fun onDismiss()
}
