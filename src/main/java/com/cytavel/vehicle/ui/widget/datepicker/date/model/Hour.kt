/*
 * An hour wheel entry: TimeListBuilder uses flag FLAG_NOW with hour -1 for "now", otherwise flag
 * 0.
 */
package com.cytavel.vehicle.ui.widget.datepicker.date.model

data class Hour(var flag: Int = 0, var hour: Int = 0)
