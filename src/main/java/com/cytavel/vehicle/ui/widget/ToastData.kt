/*
 * Holds toast text, empty by default, and an optional tag object.
 */
package com.cytavel.vehicle.ui.widget

class ToastData {
  var text: String = ""
  var tag: Any? = null
}
