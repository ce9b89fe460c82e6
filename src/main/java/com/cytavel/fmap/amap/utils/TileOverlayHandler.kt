/*
 * Hides released tile overlays and queues them in an access-ordered map. Removal from the map
 * happens in batches rather than one at a time.
 */
package com.cytavel.fmap.amap.utils

import com.amap.api.maps.model.TileOverlay

class  TileOverlayHandler {


    private companion object {
        @Deprecated("")
        private const val DESTROY_COUNT = 50

        @Deprecated("")
        private const val MAX_SIZE = 100
    }

    // Access-ordered map, so iteration starts with the least recently used overlay
    private val toBeDestroyed = LinkedHashMap<TileOverlay, Boolean>(DESTROY_COUNT, 0.75f, true)

    fun release(item: TileOverlay) {
        item.isVisible = false
        // With 100 queued, the 50 oldest are removed first, leaving 51 after this add.
        if (toBeDestroyed.size >= MAX_SIZE) {
            destroyOldestObjects()
        }
        toBeDestroyed[item] = false
    }

    private fun destroyOldestObjects() {
        val count = DESTROY_COUNT.coerceAtMost(toBeDestroyed.size)
        for (i in 0 until count) {
            // Reads the head again on each pass, which is the next-oldest after the previous
            // removal.
            val entry = toBeDestroyed.entries.iterator().next()
            entry.key.remove()
            toBeDestroyed.remove(entry.key)
        }
    }
}
