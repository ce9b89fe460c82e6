/*
 * Wraps a MediaVideoPlayer built from the given context and options, forwards every playback call
 * to it, and remembers the last VideoData handed over. Callers' listeners are registered through
 * holder objects, so release can drop the references to them by nulling one field each before
 * releasing the inner player. loadVideo and its suspending form turn the inner player's first
 * preload-success or error event into a single success or failure result.
 */
package com.cytavel.ads.widget.video

import android.content.Context
import android.os.Bundle
import android.view.Surface
import com.cytavel.ads.ext.AdDebugger
import com.cytavel.ads.ext.logd
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * 播放器代理，所有调用转发给内部播放器
 **/
class VideoPlayerProxy(context: Context, params: PlayerOptions) : VideoPlayer {
    /**
     * Created lazily on first use; each holder is what the inner player actually sees, and it
     * forwards to its nullable listener field, which release clears.
     */
    private val playerHolder by lazy {
        PlayerEventHolder()
    }
    private val errorHolder by lazy {
        ErrorEventHolder()
    }
    private val bufferingHolder by lazy {
        BufferingEventHolder()
    }
    /**
     * Created eagerly with the proxy; every overridden method below delegates to this one
     * instance.
     */
    private val player: VideoPlayer = MediaVideoPlayer(context, params)
    /**
     * Set by loadVideo and setVideoData and cleared by release, so isSameVideo is false for any
     * data after release.
     */
    private var videoData: VideoData? = null

    override fun isPlaying(): Boolean {
        return player.getState() == 2
    }

    fun isSameVideo(videoData: VideoData): Boolean {
        return videoData == this.videoData
    }

    /**
     * Suspends until one outcome arrives and resumes with (0, "") on success, the player's code
     * and text on failure, or (-88021, its message) on cancellation. The shared flag, plus the
     * isCompleted checks, lets only the first of these three paths resume the continuation.
     */
    suspend fun loadVideoAwait(data: VideoData) = suspendCancellableCoroutine<Pair<Int, String>> { cont ->
        val resumed = Ref.BooleanRef()
        cont.invokeOnCancellation {
            if (!resumed.element) {
                resumed.element = true
                // Resuming is guarded so that an exception thrown by resume is only printed,
                // instead of escaping into the cancellation handler or a player callback.
                try {
                    AdDebugger()
                    cont.resume(-88021 to "取消加载")
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        }

        loadVideo(
            data = data,
            onSuccess = {
                if (!resumed.element && !cont.isCompleted) {
                    resumed.element = true
                    try {
                        AdDebugger()
                        cont.resume(0 to "")
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
            },
            onFailure = { code, errMsg ->
                if (!resumed.element && !cont.isCompleted) {
                    resumed.element = true
                    try {
                        AdDebugger()
                        cont.resume(code to errMsg)
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
            }
        )
    }

    /**
     * Installs one-shot listeners directly on the inner player and then hands it the data; only
     * the first preload-success or error event calls back, and later events are dropped via the
     * shared flag. These listeners replace any set earlier, including the holders, until a setter
     * below is called again.
     */
    fun loadVideo(
        data: VideoData,
        onSuccess: (() -> Unit)? = null,
        onFailure: ((Int, String) -> Unit)? = null
    ) {
        val resumed = Ref.BooleanRef()
        // Start time used only to log how long the preload took.
        val start = System.currentTimeMillis()
        player.setPlayerEventListener(PlayerEventListener { eventCode, _ ->
            // 预加载成功
            if (eventCode == -99018) {
                "preload success: ${Thread.currentThread().name} duration: ${System.currentTimeMillis() - start}".logd("HBAndroidMobileAds_Splash")
                if (resumed.element) return@PlayerEventListener
                resumed.element = true
                onSuccess?.invoke()
            }
        })

        player.setErrorEventListener(ErrorEventListener { eventCode, bundle ->
            "onErrorEventListener [$eventCode] : ${Thread.currentThread().name}".logd("HBAndroidMobileAds_Splash")
            if (resumed.element) return@ErrorEventListener
            resumed.element = true
            // The bundle reaches onFailure as its toString text, which is "null" when no bundle
            // was sent.
            onFailure?.invoke(eventCode, bundle.toString())
        })

        // Listeners are installed before the data is set, so an event raised during setVideoData
        // still finds them.
        videoData = data
        player.setVideoData(data)
    }

    /**
     * Clears the stored data and all three holder targets before releasing the inner player, so
     * the proxy no longer references the callers' listeners.
     */
    override fun release() {
        "destroy SharePlayer...".logd("HBAndroidMobileAds_Splash")
        videoData = null
        playerHolder.listener = null
        errorHolder.listener = null
        bufferingHolder.listener = null
        player.release()
    }

    override fun post(run: Runnable) {
        player.post(run)
    }

    override fun setSurface(surface: Surface?) {
        player.setSurface(surface)
    }

    override fun setVolume(leftVolume: Float, rightVolume: Float) {
        player.setVolume(leftVolume, rightVolume)
    }

    override fun setSpeed(speed: Float) {
        player.setSpeed(speed)
    }

    override fun setMuted(isMuted: Boolean) {
        player.setMuted(isMuted)
    }

    override fun getDuration(): Int {
        return player.getDuration()
    }

    override fun isLooping(): Boolean {
        return player.isLooping()
    }

    override fun getCurrentPosition(): Int {
        return player.getCurrentPosition()
    }

    override fun getVideoWidth() : Int{
        return player.getVideoWidth()
    }

    override fun getVideoHeight() : Int{
        return player.getVideoHeight()
    }

    override fun getBufferedPercent(): Int {
        return player.getBufferedPercent()
    }

    override fun getBufferPosition(): Int {
        return player.getBufferPosition()
    }

    override fun getState(): Int {
        return player.getState()
    }

    override fun start() {
        player.start()
    }

    override fun seekTo(position: Int) {
        player.seekTo(position)
    }

    override fun pause() {
        player.pause()
    }

    override fun stop() {
        player.stop()
    }

    override fun setRepeatMode(repeatMode: Int) {
        player.setRepeatMode(repeatMode)
    }

    override fun reset() {
        player.reset()
    }

    override fun mute() {
        player.mute()
    }

    override fun resume() {
        player.resume()
    }


    /**
     * Also records the data so isSameVideo can match against it.
     */
    override fun setVideoData(videoData: VideoData) {
        this.videoData = videoData
        player.setVideoData(videoData)
    }

    /**
     * The holder is registered instead of the caller's listener so release can detach it by
     * nulling one field; calling again only swaps the holder's target.
     */
    override fun setPlayerEventListener(onPlayerEventListener: PlayerEventListener) {
        playerHolder.listener = onPlayerEventListener
        player.setPlayerEventListener(playerHolder)
    }

    override fun setErrorEventListener(onErrorEventListener: ErrorEventListener) {
        errorHolder.listener = onErrorEventListener
        player.setErrorEventListener(errorHolder)
    }

    override fun setBufferingListener(onBufferingListener: BufferingListener) {
        bufferingHolder.listener = onBufferingListener
        player.setBufferingListener(bufferingHolder)
    }

    // 持有外部监听，释放时置空即可解除引用
    private class PlayerEventHolder : PlayerEventListener {
        var listener: PlayerEventListener? = null
        override fun onPlayerEvent(eventCode: Int, bundle: Bundle?) {
            listener?.onPlayerEvent(eventCode, bundle)
        }

    }

    private class ErrorEventHolder : ErrorEventListener {
        var listener: ErrorEventListener? = null
        override fun onErrorEvent(eventCode: Int, bundle: Bundle?) {
            listener?.onErrorEvent(eventCode, bundle)
        }
    }

    private class BufferingEventHolder : BufferingListener {
        var listener: BufferingListener? = null
        override fun onBuffering(eventCode: Int, bundle: Bundle?) {
            listener?.onBuffering(eventCode, bundle)
        }
    }
}
