/*
 * Rebuild a LogEvent with one field changed. They keep timestamp and logId, so the copy still
 * names the same record, and they copy both maps so later edits do not reach the original.
 */
package com.cytavel.hb.logoracle.service.model

/**
 * A null argument keeps the current sourceFrom.
 */
fun LogEvent.copyWithSourceFrom(sourceFrom: Int? = null): LogEvent {
    return LogEvent(
        categoryId = this.categoryId,
        eventId = this.eventId,
        eventProperty = this.eventProperty?.toMutableMap(),
        businessInfo = this.businessInfo?.toMutableMap(),
        sourceFrom = sourceFrom ?: this.sourceFrom,
        timeStamp = this.timeStamp,
        logId = this.logId
    )
}

fun LogEvent.copyWithLogLevel(logLevel: Int): LogEvent {
    return LogEvent(
        categoryId = categoryId,
        eventId = eventId,
        eventProperty = eventProperty?.toMutableMap()?.apply {
            put("log_level", logLevel.toString())
        } ?: HashMap<String, String>().apply {
            put("log_level", logLevel.toString())
        },
        businessInfo = businessInfo?.toMutableMap(),
        sourceFrom = sourceFrom,
        timeStamp = timeStamp,
        logId = logId
    )
}
