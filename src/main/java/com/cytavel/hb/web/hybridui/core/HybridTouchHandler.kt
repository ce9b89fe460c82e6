/*
 * Converts a float array from the web page into a synthetic touchscreen MotionEvent: element 0 is
 * the action and each following triple is x, y in dp and a pointer id. Last position, pointer
 * count and per-id coordinates persist between calls, so events must arrive in gesture order; this
 * lets a plain DOWN or UP become a pointer down or up.
 */
package com.cytavel.hb.web.hybridui.core

import android.content.Context
import android.os.SystemClock
import android.view.InputDevice
import android.view.MotionEvent

internal class HybridTouchHandler(private val context: Context) {

    @JvmField
    val TAG = "HbHybridTouchHandler"

    private var lastX = 0f
    private var lastY = 0f
    private var pointerCount = 0 // 全局多点触摸点数量
    private var lastAction = MotionEvent.ACTION_UP
    private var lastTouchMap = HashMap<Int, Pair<Float, Float>>()

    fun toMotionEvent(eventArray: FloatArray): MotionEvent? {
        if (eventArray.isEmpty()) {
            return null
        }
        var action = eventArray[0].toInt()
        // Pointer triples after the action; e.g. 7 floats give 2.
        var moveSize = (eventArray.size - 1) / 3
        var realArray = eventArray

        when (action) {
            MotionEvent.ACTION_DOWN -> {
                lastX = eventArray[1]
                lastY = eventArray[2]

                //new point
                if (pointerCount != 0 && moveSize - pointerCount == 1) {
                    // One more pointer than last time makes this ACTION_POINTER_DOWN, with the new
                    // id's index packed in; e.g. ids {0} then {0,1} give index 1.
                    val newIndex = findNewPointerId(eventArray)

                    action = MotionEvent.ACTION_POINTER_DOWN or (pointerIndexOf(eventArray, newIndex) shl MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                }
            }
            MotionEvent.ACTION_UP -> {
                //old point up
                if (moveSize > 0) {
                    // An UP still listing pointers becomes a pointer up at index 0, and the first
                    // pointer becomes the last position.
                    lastX = eventArray[1]
                    lastY = eventArray[2]
                    action = MotionEvent.ACTION_POINTER_UP
                }

                //new point up
                if (moveSize != 0 && pointerCount - moveSize == 1) {
                    // One pointer fewer than last time: the vanished id is appended with its
                    // previous coordinates and the action index points at it; e.g. ids {0,1} then
                    // {0} append id 1 at index 1.
                    val newIndex = findNewPointerId(eventArray)

                    action = MotionEvent.ACTION_POINTER_UP or (moveSize shl MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    val newEventArray = FloatArray(eventArray.size + 3)
                    eventArray.forEachIndexed { index, fl ->
                        newEventArray[index] = fl
                    }

                    newEventArray[eventArray.size] = lastTouchMap[newIndex]?.first ?: 0f
                    newEventArray[eventArray.size + 1] = lastTouchMap[newIndex]?.second ?: 0f
                    newEventArray[eventArray.size + 2] = newIndex.toFloat()
                    realArray = newEventArray

                    moveSize += 1
                }
            }
            MotionEvent.ACTION_MOVE -> {
                lastX = eventArray[1]
                lastY = eventArray[2]
            }
        }

        // No pointers listed: a single id-0 pointer at the last position is used; the leading 1f
        // is never read.
        if (moveSize == 0) {
            realArray = floatArrayOf(1f, lastX, lastY, 0f)
            moveSize = 1
        }

        val pointerCoords = Array(moveSize) { MotionEvent.PointerCoords() }
        val pointerProps = Array(moveSize) { MotionEvent.PointerProperties() }

        // Rebuilt from this event so the next call compares against these ids.
        lastTouchMap.clear()
        for (i in 1 until realArray.size step 3) {
            val px = i
            val py = i + 1
            val pi = (i - 1) / 3
            // Dp to pixels: e.g. 10 at density 3 gives 30.5.
            pointerCoords[pi].x = realArray[px] * context.resources.displayMetrics.density + 0.5f
            pointerCoords[pi].y = realArray[py] * context.resources.displayMetrics.density + 0.5f
            pointerCoords[pi].pressure = 0.7f

            pointerProps[pi].id = realArray[2+px].toInt()
            pointerProps[pi].toolType = MotionEvent.TOOL_TYPE_FINGER
            lastTouchMap[realArray[2+px].toInt()] = Pair(realArray[px], realArray[py])
        }

        pointerCount = moveSize
        lastAction = action

        return MotionEvent.obtain(
                SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis() + 1,
                action,
                moveSize,
                pointerProps,
                pointerCoords,
                0,
                0,
                0f,
                0f,
                4,
                0,
                InputDevice.SOURCE_TOUCHSCREEN,
                0)
    }

    private fun findNewPointerId(eventArray: FloatArray): Int {
        if (lastTouchMap.isEmpty()) return 0

        val currentIds = mutableSetOf<Int>()
        for (i in 1 until eventArray.size step 3) {
            val pi = i + 2
            currentIds.add(eventArray[pi].toInt())
        }
        val newIndex = symmetricDifference(lastTouchMap.keys.toSet(), currentIds)
        // Only a single differing id counts; none or several, or no previous pointers, give 0.
        return if (newIndex.size == 1) newIndex.first() else 0
    }

    private fun pointerIndexOf(eventArray: FloatArray, pointerId: Int): Int {
        for (pi in 0 until (eventArray.size - 1) / 3) {
            if (eventArray[pi * 3 + 3].toInt() == pointerId) return pi
        }
        // Index 0 when the id is absent.
        return 0
    }

    private fun symmetricDifference(set1: Set<Int>, set2: Set<Int>): Set<Int> {
        return (set1 - set2) + (set2 - set1)
    }

    private fun dpToPx(dp: Float): Float {
        return dp * context.resources.displayMetrics.density + 0.5f
    }
}
