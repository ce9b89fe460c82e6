/*
 * An interceptor must accept a null event as input, and it may return null to drop the event.
 */
package com.cytavel.hb.logoracle.service

import com.cytavel.hb.logoracle.service.model.LogEvent

/**
 * Changes or drops (null) an event before it reaches the sinks.
 */
interface EventInterceptor {
    fun intercept(config: LogOracleConfig, event: LogEvent?): LogEvent?
}
