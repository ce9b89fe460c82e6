/*
 * Contract for attaching a ValueBridge to an implementation.
 */
package com.cytavel.magiccube.v2.contract

interface EngineBinder {
    fun bindValueBridge(bridge: ValueBridge)
}
