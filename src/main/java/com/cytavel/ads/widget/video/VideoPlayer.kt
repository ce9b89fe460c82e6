/*
 * Declares the player contract the ad video views drive: they hand it data, a surface and
 * listeners, then control playback and read its state and position. The default members map
 * optional calls onto required ones, so a minimal implementation only has to supply the abstract
 * members.
 */
package com.cytavel.ads.widget.video

import android.view.Surface

/**
 * The player the ad video views drive. State codes: -2 released, -1 error, 0 idle, 1 preparing,
 * 2 prepared, 3 playing, 4 paused, 5 stopped, 6 completed. Events go to the listeners as codes
 * with a bundle made by EventBundle.
 */
interface VideoPlayer {
    fun post(run: Runnable)
    fun setVideoData(videoData: VideoData)
    fun setPlayerEventListener(onPlayerEventListener: PlayerEventListener)
    fun setErrorEventListener(onErrorEventListener: ErrorEventListener)
    fun setBufferingListener(onBufferingListener: BufferingListener)
    fun setSurface(surface: Surface?)
    fun setVolume(leftVolume: Float, rightVolume: Float)
    fun setSpeed(speed: Float)
    fun setMuted(isMuted: Boolean)
    fun isPlaying(): Boolean
    fun getDuration(): Int
    fun getCurrentPosition(): Int
    fun getVideoWidth(): Int
    fun getVideoHeight(): Int
    fun getBufferedPercent(): Int
    fun getBufferPosition(): Int
    fun getState(): Int
    fun start()
    fun seekTo(position: Int)
    fun pause()
    fun resume()
    fun stop()
    fun reset()
    fun release()

    // Players without these features keep the defaults below.
    fun seekToMs(position: Int) = seekTo(position)
    /**
     * Clearing only detaches the output by passing a null surface to setSurface. The player is not
     * reset or released.
     */
    fun clearPlayer() = setSurface(null)
    fun isLooping(): Boolean = false
    fun setLooping(isLooping: Boolean) {}
    fun setRepeatMode(repeatMode: Int) {}
    /**
     * By default the start position becomes a plain seekTo call, so no separate start offset is
     * kept.
     */
    fun setStartPosition(position: Int) = seekTo(position)
    /**
     * Muting sets both channels to zero and nothing stores the previous volume, so unmuting needs
     * an explicit setVolume call.
     */
    fun mute() = setVolume(0f, 0f)
}
