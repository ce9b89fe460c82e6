/*
 * A date wheel entry: a day, plus a flag that is FLAG_NOW for the "now" entry.
 */
package com.cytavel.vehicle.ui.widget.datepicker.date.model

import org.joda.time.DateTime

data class Day(var flag: Int = 0, var dateTime: DateTime = DateTime())
