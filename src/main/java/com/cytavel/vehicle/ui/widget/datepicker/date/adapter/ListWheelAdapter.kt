/*
 * Exposes a plain list to the wheel picker; count, positional lookup and index lookup all read
 * straight from the list.
 */
package com.cytavel.vehicle.ui.widget.datepicker.date.adapter

import com.cytavel.vehicle.ui.widget.datepicker.wheelview.adapter.WheelAdapter

class ListWheelAdapter<T>(var items: List<T>) : WheelAdapter<T> {

    override val itemCount: Int
        get() = items.size

    override fun getItem(index: Int): T {
        return items[index]
    }

    override fun indexOf(o: T): Int {
        return items.indexOf(o)
    }
}
