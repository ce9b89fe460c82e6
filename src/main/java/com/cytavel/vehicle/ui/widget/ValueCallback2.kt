package com.cytavel.vehicle.ui.widget

/**
 * Callback that receives a ToastData value when it changes.
 */
interface ValueCallback2 {
  fun onValueChanged(value: ToastData)
}
