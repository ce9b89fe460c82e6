/*
 * Each constant fixes its own wire number, so reordering the constants does not change the number
 * that goes to the page.
 */
package com.cytavel.fmap.protocol.map.listener

/**
 * Touch phases reported to the page; value is the number sent with "onMapTouch".
 */
enum class HBTouchAction(val value: Int) {
    ACTION_DOWN(0),
    ACTION_UP(1),
    ACTION_MOVE(2)
}
