/*
 * Each call returns a new, empty Bundle, so listeners never share event data.
 */
package com.cytavel.ads.widget.video

import android.os.Bundle

/** Makes the data bundle that goes with a player event or error. */
object EventBundle {
    fun create(): Bundle = Bundle()
}
