/*
 * A fun interface, so Kotlin callers can pass a lambda; obj may be null.
 */
package com.cytavel.hb.logoracle.service

/**
 * Where gatherers hand their events: flags (LogFlags) and the event or raw object.
 */
fun interface ResultCallback {
    fun onResult(type: Int, obj: Any?)
}
