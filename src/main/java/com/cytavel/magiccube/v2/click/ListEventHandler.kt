/*
 * Handles a named event carrying an untyped list of items, which may contain nulls.
 */
package com.cytavel.magiccube.v2.click

interface ListEventHandler {
    /**
     * 事件处理
     */
    fun onEvent(eventName: String, items: List<Any?>)
}
