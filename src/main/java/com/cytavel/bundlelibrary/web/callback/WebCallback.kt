/*
 * Every member is abstract, so a host that implements it must answer all page-state, history and
 * share calls. The share calls take the page's request objects as non-null Kotlin types.
 */
package com.cytavel.bundlelibrary.web.callback

import com.cytavel.bundlelibrary.share.base.model.entity.DirectSharePro
import com.cytavel.bundlelibrary.share.base.model.entity.EventSharePro
import com.cytavel.bundlelibrary.share.base.model.entity.RideSharePro

/**
 * What the page's host does for the page's share and page-state calls (the Share bridge hands them to the host
 * when it implements this, else to its own share handler).
 */
interface WebCallback {
    fun onPageStart()

    /**
     * The URL may be null, unlike the share arguments below.
     */
    fun onUrlChanged(url: String?)

    fun onPageVisible(isVisible: Boolean)

    fun onLoadingChanged(isLoading: Boolean)

    fun onFullScreenChanged(isFullScreen: Boolean)

    fun handleRideShare(sharePro: RideSharePro)

    fun openRideHistory()

    fun openDealHistory()

    fun handleEventShare(sharePro: EventSharePro)

    fun handleDirectShare(sharePro: DirectSharePro)

    fun handleDirectTap(sharePro: DirectSharePro)
}
