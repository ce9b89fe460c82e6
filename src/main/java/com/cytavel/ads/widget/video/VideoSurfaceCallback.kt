/*
 * Receives surface attach, size and layout changes, each with the PlayerAttachable concerned.
 */
package com.cytavel.ads.widget.video

interface VideoSurfaceCallback {
    fun onAttached(attachable: PlayerAttachable)
    fun onSizeChanged(attachable: PlayerAttachable, width: Int, height: Int)
    fun onLayoutChanged(attachable: PlayerAttachable, width: Int, height: Int, rotation: Int)
}
