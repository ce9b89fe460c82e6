/*
 * Callback told when a view's pressed state turns on or off.
 */
package com.cytavel.magiccube.widget

interface PressedStateListener {
    fun onPressedChanged(pressed: Boolean)
}
