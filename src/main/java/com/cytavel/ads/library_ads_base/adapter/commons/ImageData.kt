/*
 * Mutable image size and optional URL; width and height default to 0.
 */
package com.cytavel.ads.library_ads_base.adapter.commons

data class ImageData(
    var width: Float = 0f,
    var height: Float = 0f,
    var url: String? = null
)
