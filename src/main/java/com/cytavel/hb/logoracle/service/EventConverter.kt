/*
 * A null return means only that the object is not this converter's kind; it does not signal an
 * error.
 */
package com.cytavel.hb.logoracle.service

import com.cytavel.hb.logoracle.service.model.LogEvent

/**
 * Turns a raw object into a LogEvent, or null when it does not handle that object.
 */
interface EventConverter {
    fun convert(obj: Any): LogEvent?
}
