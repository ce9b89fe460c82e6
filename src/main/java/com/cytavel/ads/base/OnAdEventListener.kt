/*
 * Base listener with no-op event hooks, so subclasses override only the hooks they need.
 */
package com.cytavel.ads.base

abstract class OnAdEventListener {
    open fun onAdEvent() {}

    open fun onAdEventWithMessage(eventType: Int, message: String?) {}
}
