/*
 * A fun interface, so a lambda can serve as the listener.
 */
package com.cytavel.ads.widget.video

import android.os.Bundle

/** Receives the buffered percent each time the player stops loading. */
fun interface BufferingListener {
    fun onBuffering(percent: Int, bundle: Bundle?)
}
