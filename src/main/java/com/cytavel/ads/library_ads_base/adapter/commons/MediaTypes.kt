/*
 * Media type codes for AdData.mediaType, which defaults to VIDEO.
 */
package com.cytavel.ads.library_ads_base.adapter.commons

object MediaTypes {
    const val IMAGE = 0
    const val VIDEO = 1
}
