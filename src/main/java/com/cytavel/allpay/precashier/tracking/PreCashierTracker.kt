/*
 * Reports page views, page exits and payment-method switch clicks to HiUbtManager, all under the
 * "platform" category.
 */
package com.cytavel.allpay.precashier.tracking

import com.cytavel.hiubt.HiUbtManager
import com.cytavel.hiubt.event.BaseUbtEvent
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.hiubt.event.PageViewEvent
import com.cytavel.hiubt.event.PageViewOutEvent

object PreCashierTracker {

    private const val CATEGORY = "platform"

    fun trackPageView(show: Boolean) {
        // Entry and exit use the same page key, so each page view can be matched with its exit.
        val event: BaseUbtEvent = if (show) {
            PageViewEvent(CATEGORY, "platform_Selectpaymentmethod")
        } else {
            PageViewOutEvent(CATEGORY, "platform_Selectpaymentmethod")
        }
        HiUbtManager.getInstance().trackEvent(event)
    }

    fun trackSwitchClick() {
        val event = ClickButtonEvent(
            CATEGORY, "platform_Selectpaymentmethod",
            "platform_Switchpaymentmethod"
        )
        // The cast only widens the static type and does not convert the event.
        HiUbtManager.getInstance().trackEvent(event as BaseUbtEvent)
    }
}
