/*
 * Carries one log record: its ids, a string property map, optional business info and a source
 * value, plus a timestamp and a random UUID logId that are both set at construction unless passed
 * in. The getters are shortcuts that look up fixed EventKeys in the property map.
 */
package com.cytavel.hb.logoracle.service.model

import java.util.UUID

open class LogEvent(
    val categoryId: String,
    val eventId: String,
    val eventProperty: MutableMap<String, String>?,
    val businessInfo: Map<String, String>?,
    val sourceFrom: Int = 0,
    val timeStamp: Long = System.currentTimeMillis(),
    val logId: String = UUID.randomUUID().toString()
) {
    /**
     * Returns null both when eventProperty itself is null and when the key is missing.
     */
    fun getProperty(key: String): String? {
        return eventProperty?.get(key)
    }

    fun getPageId(): String? {
        return getProperty(EventKeys.PAGE_ID)
    }

    fun getButtonName(): String? {
        return getProperty(EventKeys.BUTTON_NAME)
    }

    fun getModuleId(): String? {
        return getProperty(EventKeys.MODULE_ID)
    }

    fun getContentId(): String? {
        return getProperty(EventKeys.CONTENT_ID)
    }

    fun getExposureTimes(): String? {
        return getProperty(EventKeys.EXPOSURE_TIMES)
    }
}
