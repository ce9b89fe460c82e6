/*
 * A read-only source of a wheel's items: a count, lookup by position, and the reverse lookup.
 */
package com.cytavel.vehicle.ui.widget.datepicker.wheelview.adapter

/**
 * The items a WheelView shows, by position.
 */
interface WheelAdapter<T> {

    val itemCount: Int

    fun getItem(index: Int): T

    /** The position of [o], or -1. */
    fun indexOf(o: T): Int
}
