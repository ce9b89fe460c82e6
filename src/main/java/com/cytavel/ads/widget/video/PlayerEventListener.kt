/*
 * A fun interface, so a lambda can serve as the listener.
 */
package com.cytavel.ads.widget.video

import android.os.Bundle

/** Receives the player's event codes (-99xxx) with their data bundle. */
fun interface PlayerEventListener {
    fun onPlayerEvent(eventCode: Int, bundle: Bundle?)
}
