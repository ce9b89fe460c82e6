/*
 * Single-method callback interface for signalling that something is ready.
 */
package com.cytavel.ads.widget.video

interface ReadyCallback {
    fun onReady()
}
