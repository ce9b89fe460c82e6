/*
 * Accepts ListEventHandler registrations; the default register does nothing, so implementers
 * override it.
 */
package com.cytavel.magiccube.v2.click

interface HandlerRegistry {
    fun register(handler: ListEventHandler) = Unit
}
