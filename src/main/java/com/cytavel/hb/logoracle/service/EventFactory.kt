/*
 * Builds LogEvent values for page views, clicks, module exposure and network calls through one
 * private helper. That helper copies businessInfo into a new HashMap, so later changes made by the
 * caller do not reach the event. Each builder other than networkEvent puts its identifying fields
 * into properties; networkEvent puts its fields into businessInfo instead.
 */
package com.cytavel.hb.logoracle.service

import com.cytavel.hb.logoracle.service.model.EventKeys
import com.cytavel.hb.logoracle.service.model.LogEvent

/**
 * Builds the pipeline's standard events; flags (LogFlags) travel as the event's sourceFrom.
 */
object EventFactory {

    fun pageView(flags: Int, categoryId: String, pageId: String, businessInfo: Map<String, String>? = null) =
        event(flags, categoryId, EventKeys.PAGEVIEW, hashMapOf(EventKeys.PAGE_ID to pageId), businessInfo)

    fun pageViewOut(flags: Int, categoryId: String, pageId: String, businessInfo: Map<String, String>? = null) =
        event(flags, categoryId, EventKeys.PAGEVIEW_OUT, hashMapOf(EventKeys.PAGE_ID to pageId), businessInfo)

    fun clickButton(
        flags: Int, categoryId: String, pageId: String, buttonName: String = "",
        businessInfo: Map<String, String>? = null
    ) = event(
        flags, categoryId, EventKeys.CLICK_BUTTON,
        hashMapOf(EventKeys.PAGE_ID to pageId, EventKeys.BUTTON_NAME to buttonName), businessInfo
    )

    /**
     * A null exposureTimes is sent as "0"; the count becomes a string because properties hold only
     * strings.
     */
    fun moduleExpose(
        flags: Int, categoryId: String, pageId: String, moduleId: String, contentId: String,
        exposureTimes: Int?, businessInfo: Map<String, String>? = null
    ) = event(
        flags, categoryId, EventKeys.MODULE_EXPOSE,
        hashMapOf(
            EventKeys.PAGE_ID to pageId, EventKeys.MODULE_ID to moduleId, EventKeys.CONTENT_ID to contentId,
            EventKeys.EXPOSURE_TIMES to (exposureTimes ?: 0).toString()
        ),
        businessInfo
    )

    /** One API call: its URL, action, request and response bodies, headers, method, protocol and duration. */
    fun networkEvent(
        isSuccess: Boolean, url: String, action: String?, request: String?, headers: String?, method: String?,
        protocol: String?, response: String?, time: Long
    ) = event(
        0, EventKeys.APP_NETWORK, if (isSuccess) EventKeys.NETWORK else EventKeys.NETWORK_ERROR, HashMap(),
        hashMapOf(
            EventKeys.URL to url,
            EventKeys.ACTION to (action ?: ""),
            EventKeys.REQUEST to (request ?: ""),
            EventKeys.RESPONSE to (response ?: ""),
            EventKeys.HEADERS to (headers ?: ""),
            EventKeys.METHOD to (method ?: ""),
            EventKeys.PROTOCOL to (protocol ?: ""),
            EventKeys.TIME to time.toString()
        )
    )

    /**
     * Every builder ends here, and a null businessInfo stays null. networkEvent passes flags 0 and
     * an empty properties map, and chooses NETWORK or NETWORK_ERROR from isSuccess. Its null
     * strings become empty strings, and time becomes its decimal text, so 250 gives "250".
     */
    private fun event(
        flags: Int, categoryId: String, eventId: String, properties: HashMap<String, String>,
        businessInfo: Map<String, String>?
    ) = LogEvent(categoryId, eventId, properties, businessInfo?.let { HashMap(it) }, flags)
}
