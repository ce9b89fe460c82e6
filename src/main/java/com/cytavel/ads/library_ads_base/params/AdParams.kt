/*
 * Groups a primary load state, an optional list of candidate states and a fallback state, plus
 * four string type constants.
 */
package com.cytavel.ads.library_ads_base.params

class AdParams {

    var primary: AdLoadState? = null

    var candidates: List<AdLoadState>? = null

    var fallback: AdLoadState? = null

    companion object {
        const val TYPE_1 = "1"

        const val TYPE_2 = "2"

        const val TYPE_3 = "3"

        const val TYPE_4 = "4"
    }
}
