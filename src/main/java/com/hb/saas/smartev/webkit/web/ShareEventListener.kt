/*
 * Narrows WebShareCallback so implementers need to supply only onClose. All other share callbacks
 * and the extra top bar and status bar hooks default to empty bodies.
 */
package com.hb.saas.smartev.webkit.web

import com.cytavel.bundlelibrary.share.base.model.entity.EventSharePro
import com.cytavel.bundlelibrary.share.base.model.entity.RideSharePro
import com.cytavel.bundlelibrary.web.callback.WebShareCallback

interface ShareEventListener : WebShareCallback {
    override fun onSetLoading(flag: Boolean) {

    }
    /**
     * The only member without a default body, so every implementer must define it.
     */
    override fun onClose()
    override fun onSetEnabled(flag: Boolean) {
    }

    override fun onShowShareDialog() {

    }

    override fun onDismiss() {

    }

    override fun onEventShare(share: EventSharePro?) {

    }

    override fun onRideShare(pro: RideSharePro?) {

    }

    override fun onTitleChanged(title: String?) {

    }

    override fun onFlagChanged(flag: Boolean) {

    }
    /**
     * These added hooks do nothing unless overridden, so callers can invoke them on any
     * implementer.
     */
    fun setTitleVisible(flag: Boolean) {

    }

    fun setTopBarVisible(visible: Boolean) {}
    fun onPageAction() {}
    fun hideStatusBarAdjust() {}
    fun setStatusBarAdjustVisible(visible: Boolean) {}
    fun setTopBarAndAdjustVisible(visible: Boolean) {}
}
