/*
 * A single-method listener that receives each new ToastData value.
 */
package com.cytavel.vehicle.ui.widget

/**
 * Callback that receives a ToastData value when it changes.
 */
interface ValueCallback {
  fun onValueChanged(value: ToastData)
}
