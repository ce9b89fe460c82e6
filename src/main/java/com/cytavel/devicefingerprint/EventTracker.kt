/*
 * track builds one ExposeEvent per call with the fixed strings "platform" and "app_home_new",
 * passing the event name twice. It copies every map entry, null values included, into business
 * info and hands the event to the HiUbtManager singleton. buildErrorMap shapes an exception into
 * such a map. It uses the exception's class name when the message is null, so "error" is never
 * null.
 */
package com.cytavel.devicefingerprint

import com.cytavel.hiubt.HiUbtManager
import com.cytavel.hiubt.event.ExposeEvent

/**
 * Sends the fingerprint module's events (Geetest token, mock location, running apps, risk windows) to UBT as
 * expose events of the platform, each field of the map as business info and the count given.
 */
object EventTracker {

    /** The tracker as Java callers reach it. */
    @JvmField
    val tracker: EventTracker = this

    /** Whether the collectors may gather and send device data. */
    var collectEnabled = true

    fun isCollectEnabled(): Boolean = collectEnabled

    fun track(map: Map<String, Any?>, count: Int, eventName: String?) {
        val event = ExposeEvent("platform", "app_home_new", eventName, eventName, count)
        map.forEach { (key, value) -> event.putBusinessInfo(key, value) }
        HiUbtManager.getInstance().trackEvent(event)
    }

    fun buildErrorMap(e: Throwable, description: String): HashMap<String, String> = hashMapOf(
        "description" to description,
        "error" to (e.message ?: e.javaClass.name)
    )
}
