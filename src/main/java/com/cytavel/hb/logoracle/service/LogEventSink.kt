/*
 * Each sink receives the provider, the context and the event as nullable values, so an
 * implementation must handle null for each of them.
 */
package com.cytavel.hb.logoracle.service

import android.content.Context
import com.cytavel.hb.logoracle.service.model.LogEvent

/**
 * An output of the pipeline (file, UBT, log server).
 */
interface LogEventSink {
    fun send(infoProvider: InfoProvider?, context: Context?, event: LogEvent?)
}
