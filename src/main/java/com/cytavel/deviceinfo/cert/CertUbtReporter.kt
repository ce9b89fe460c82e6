/*
 * Sends certificate-refresh analytics through HiUbtManager: each function builds an ExposeEvent
 * with the same first two arguments and its own event name, optionally attaches one business-info
 * field, and tracks it at once.
 */
package com.cytavel.deviceinfo.cert

import com.cytavel.hiubt.HiUbtManager
import com.cytavel.hiubt.event.ExposeEvent

object CertUbtReporter {

    fun reportDoRequest() {
        val event = ExposeEvent("platform", "app_home_new", "platform_net_certificate_do_request","platform_net_certificate_do_request",1)

        HiUbtManager.getInstance().trackEvent(event)
    }

    fun reportNewCert() {
        val event = ExposeEvent("platform", "app_home_new", "platform_net_certificate_new_cert","platform_net_certificate_new_cert",1)
        HiUbtManager.getInstance().trackEvent(event)
    }

    /**
     * The outcome is sent as the string "true" or "false" under isUpdateSuccess.
     */
    fun reportUpdateCert(isSuccess: Boolean) {
        val event = ExposeEvent("platform", "app_home_new", "platform_net_certificate_update_cert","platform_net_certificate_update_cert",1)
        event.putBusinessInfo("isUpdateSuccess", if (isSuccess) "true" else "false")
        HiUbtManager.getInstance().trackEvent(event)
    }

    /**
     * msg is passed through unchanged as free-form text.
     */
    fun reportStatus(msg: String) {
        val event = ExposeEvent("platform", "app_home_new", "platform_net_certificate_status","platform_net_certificate_status",1)
        event.putBusinessInfo("msg", msg)
        HiUbtManager.getInstance().trackEvent(event)
    }

    /**
     * A null argument is reported the same as false, because only an exact true yields "true".
     */
    fun reportException(isOAIDEmpty: Boolean?) {
        val event = ExposeEvent("platform", "app_home_new", "platform_net_certificate_exception","platform_net_certificate_exception",1)
        event.putBusinessInfo("isOAIDEmpty", if (isOAIDEmpty == true) "true" else "false")
        HiUbtManager.getInstance().trackEvent(event)
    }
}
