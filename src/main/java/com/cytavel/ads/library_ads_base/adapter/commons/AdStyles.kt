/*
 * Style codes; each value equals its image count, one or three.
 */
package com.cytavel.ads.library_ads_base.adapter.commons

object AdStyles {
    const val STYLE_SINGLE_IMAGE = 1

    const val STYLE_THREE_IMAGE = 3
}
