/*
 * Lets an implementer be handed a video player, or null.
 */
package com.cytavel.ads.widget.video

interface PlayerAttachable {
    fun attachPlayer(videoPlayer: VideoPlayer?)
}
