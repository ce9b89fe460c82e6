/*
 * Optional hooks: attach and detach do nothing by default, and priority returns null.
 */
package com.cytavel.ads.library_ads_base.adapter.commons

import com.cytavel.ads.library_ads_base.params.AdParams

interface AdEventHandler {
    fun onAttach(paramsModel: AdParams) = Unit

    fun onDetach(paramsModel: AdParams) = Unit

    fun getPriority(): Int? = null
}
