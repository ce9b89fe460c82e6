/*
 * Settings that MediaVideoPlayer reads when it is built and prepared: thread choice, initial
 * volume and optional load-control durations in milliseconds.
 */
package com.cytavel.ads.widget.video

class PlayerOptions {
        var backgroundThread: Boolean? = null
        var muted: Boolean = false
        var volume: Float = 0f
        var bufferConfig: BufferConfig? = null

        class BufferConfig {
                var minBufferMs = 0
                var maxBufferMs = 0
                var bufferForPlaybackMs = 0
                var bufferForPlaybackAfterRebufferMs = 0
        }
}
