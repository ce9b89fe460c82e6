/*
 * Gives events that have no "log_level" property a level chosen by CkEventConsumer.resolveLevel,
 * keeps events that already have one, and passes null through.
 */
package com.cytavel.hb.logoracle.middleware

import com.cytavel.hb.logoracle.consumer.cklog.CkEventConsumer
import com.cytavel.hb.logoracle.service.EventInterceptor
import com.cytavel.hb.logoracle.service.LogOracleConfig
import com.cytavel.hb.logoracle.service.model.LogEvent
import com.cytavel.hb.logoracle.service.model.copyWithLogLevel

/**
 * 插入logLevel级别！
 */
class LogLevelMiddleware : EventInterceptor {

    override fun intercept(config: LogOracleConfig, event: LogEvent?): LogEvent? {
        if (event == null) {
            return null
        }

        // A level that is already set, even by an earlier interceptor, is never overwritten.
        if (event.getProperty("log_level") != null) {
            return event
        }

        return event.copyWithLogLevel(CkEventConsumer.resolveLevel(event))
    }

}
