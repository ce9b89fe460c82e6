/*
 * A fun interface, so a lambda can serve as the listener.
 */
package com.cytavel.ads.widget.video

import android.os.Bundle

/** Receives the player's error codes (-88xxx) with their data bundle. */
fun interface ErrorEventListener {
    fun onErrorEvent(eventCode: Int, bundle: Bundle?)
}
