/*
 * Every method has a body, so an implementer overrides only what it uses and the rest are ignored.
 * The share and title arguments are nullable.
 */
package com.cytavel.bundlelibrary.web.callback

import com.cytavel.bundlelibrary.share.base.model.entity.EventSharePro
import com.cytavel.bundlelibrary.share.base.model.entity.RideSharePro

/**
 * What a page's host (activity, fragment or share handler) does for the page's share and
 * navigation-bar calls. Every callback has an empty default body; a host overrides what it shows.
 */
interface WebShareCallback {
    fun onSetLoading(flag: Boolean) {}

    fun onClose() {}

    fun onSetEnabled(flag: Boolean) {}

    fun onShowShareDialog() {}

    fun onDismiss() {}

    /**
     * The share object may arrive null, so an override must check it before reading it.
     */
    fun onEventShare(share: EventSharePro?) {}

    fun onRideShare(pro: RideSharePro?) {}

    fun onTitleChanged(title: String?) {}

    fun onFlagChanged(flag: Boolean) {}

    fun showNavigationBar(show: Boolean) {}

    fun showRightMenu(show: Boolean) {}

    fun showCustomerService() {}

    fun showDealHistory() {}
}
