/*
 * Ad lifecycle: request info plus expose, click and close events on top of AdEventHandler.
 */
package com.cytavel.ads.library_ads_base.adapter.commons

import com.cytavel.ads.library_ads_base.core.AdRequestInfo

interface AdLifecycle : AdEventHandler {
    val reqInfo: AdRequestInfo

    fun onExpose()

    fun onClick()

    fun onClose()
}
