/*
 * Tracking event type; its category defaults to "midware" for UbtEvent.
 */
package com.cytavel.logger.ubt

import com.cytavel.hiubt.event.UbtEvent

class LogRetrievePointEvent(eventId: String = "", categoryID: String = "midware") : UbtEvent(
    eventId, categoryID
)
