/*
 * Process-wide registry of floating windows, keyed by FloatConfig.tag and kept in insertion order.
 * addFloat creates and binds a GlobalFloatWindow only for a tag it has not seen, and it logs and
 * ignores later calls with the same tag. show and hide switch the visibility of the window under a
 * tag, remove dismisses that window and drops it, and clearAll dismisses every window before
 * emptying the map.
 */
package com.cytavel.vehicle.ui.floatwindow

import android.util.Log
import android.view.View

import com.cytavel.vehicle.ui.floatwindow.global.GlobalFloatWindow

object FloatManager {

    private const val TAG = "VehicleFloatManager"

    private val floatLayouts = LinkedHashMap<String, GlobalFloatWindow>()

    fun addFloat(view: View, config: FloatConfig) {
        val tag = config.tag
        Log.e("dev"," --- "+tag)
        if (!floatLayouts.containsKey(tag)) {
            val layout = GlobalFloatWindow(view.context)
            layout.bind(view, config)
            floatLayouts[tag] = layout
        } else {
            Log.d(TAG, "repeat added")
        }
    }

    /**
     * True once a tag is registered, even while that window is hidden with GONE.
     */
    fun isShowing(tag: String = FloatConfig.DEFAULT_TAG) = floatLayouts[tag] != null

    fun hasFloats() = !floatLayouts.isEmpty()

    fun show(tag: String = FloatConfig.DEFAULT_TAG) {
        floatLayouts[tag]?.setVisibility(View.VISIBLE)
    }

    fun hide(tag: String = FloatConfig.DEFAULT_TAG) {
        floatLayouts[tag]?.setVisibility(View.GONE)
    }

    fun remove(tag: String = FloatConfig.DEFAULT_TAG) {
        floatLayouts[tag]?.dismiss()
        floatLayouts.remove(tag)
    }

    fun clearAll() {
        floatLayouts.values.forEach { it.dismiss() }
        floatLayouts.clear()
    }
}
