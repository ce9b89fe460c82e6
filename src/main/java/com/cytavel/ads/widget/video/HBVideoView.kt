/*
 * Hosts a video player inside a FrameLayout and connects it to a RenderTextureView that is rebuilt
 * each time a player or video is set. setVideoData and setSharePlayer first bind listener relays
 * to the player. They then tear down the old render view, clear the player's surface and add a
 * fresh view to the inner container. When that view's texture becomes available, onSizeChanged
 * stores the holder and attaches the player to it, and onAttached clears the holder when the
 * texture is destroyed. Player events return through relays that run inside runOnMainThread,
 * update size, sample aspect and rotation on the render view, and then reach the caller's
 * listeners.
 */
package com.cytavel.ads.widget.video

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.widget.FrameLayout
import com.cytavel.ads.ext.AdLog
import com.cytavel.ads.util.AdsManager

/**
 * options is used only when initPlayer has to build a MediaVideoPlayer because no player is set.
 */
class HBVideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, private val options: PlayerOptions? = null) : FrameLayout(context, attrs, defStyleAttr),
    VideoSurfaceCallback {

    /**
     * Either a MediaVideoPlayer created by initPlayer or a shared player passed to setSharePlayer;
     * every playback method does nothing while it is null.
     */
    private var player: VideoPlayer? = null
    private var renderView: RenderTextureView? = null
    /**
     * Set when the texture becomes available and cleared when it is destroyed, when a new render
     * view is built or on release, so -99018 events rebind only while a live surface exists.
     */
    private var renderHolder: PlayerAttachable? = null
    private var playerEventListener: PlayerEventListener? = null
    private var errorEventListener: ErrorEventListener? = null
    private var surfaceListener: ReadyCallback? = null

    /**
     * Every render view is added to this inner layout after it is emptied, so it holds at most one
     * render view.
     */
    private val container: FrameLayout = FrameLayout(context)

    fun setOnPlayerEventListener(listener: PlayerEventListener?) {
        this.playerEventListener = listener
    }

    fun setOnErrorEventListener(listener: ErrorEventListener?) {
        this.errorEventListener = listener
    }

    fun setOnSurfaceListener(listener: ReadyCallback?) {
        this.surfaceListener = listener
    }

    // internal states
    private var videoWidth: Int = 0
    private var videoHeight: Int = 0
    /**
     * Sample aspect pair read from -99017 events; the render view ignores it unless both values
     * are positive.
     */
    private var sarNum: Int = 0
    private var sarDen: Int = 0

    private var rotation: Int = 0

    private var renderEnabled: Boolean = false


    /**
     * Kept here so each newly created render view gets the same mode as the one it replaces.
     */
    private var aspectRatio = AspectRatio.AspectRatio_FIT_PARENT

    init {
        addContainer(context)
    }

    /**
     * The relays are set on every call, so a shared player from setSharePlayer is also rebound to
     * this view's relays; buffering events go to NoopInfoListener and are dropped.
     */
    private fun initPlayer() {
        if (player == null) {
            player = MediaVideoPlayer(context, options)
        }
        player?.setPlayerEventListener(PlayerEventRelay())
        player?.setBufferingListener(NoopInfoListener())
        player?.setErrorEventListener(ErrorEventRelay())
    }

    private fun addContainer(context: Context) {
        addView(container, generateDefaultLayoutParams())
    }

    /**
     * Take-over mode makes the view keep its SurfaceTexture when it is destroyed, and the callback
     * routes texture events back to this view.
     */
    private fun createRenderView(context: Context): RenderTextureView {
        renderView = RenderTextureView(context)
        renderView?.setTakeOverSurfaceTexture(true)
        renderView?.setRenderCallback(this)
        return renderView!!
    }

    private fun releaseRenderView() {
        // release frees the kept texture and surface and detaches the listener before the
        // reference is dropped.
        renderView?.apply {
            release()
            renderView = null
        }
    }

    fun setAspectRatio(aspectRatio: AspectRatio) {
        this.aspectRatio = aspectRatio
        renderView?.setAspectRatio(aspectRatio)
    }

    /**
     * player is assigned first, so initPlayer skips building a MediaVideoPlayer; the shared player
     * then has no surface until the new view's texture is available and onSizeChanged attaches it.
     */
    fun setSharePlayer(sharePlayer: VideoPlayerProxy) {
        player = sharePlayer
        initPlayer()
        releaseRenderView()

        container.removeAllViews()
        renderView = createRenderView(context)

        renderHolder = null
        player?.setSurface(null)

        renderView?.setAspectRatio(aspectRatio)
        val lp = FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        container.addView(renderView, lp)
    }

    fun setVideoData(data: VideoData) {
        initPlayer()
        releaseRenderView()

        container.removeAllViews()
        renderView = createRenderView(context)

        // The old holder belongs to the released view, so it is dropped and the player loses its
        // surface until onSizeChanged supplies a new one.
        renderHolder = null
        player?.setSurface(null)

        renderView?.setAspectRatio(aspectRatio)
        val lp = FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        container.addView(renderView, lp)

        // Data reaches the player only after the new view is in place, so the later surface
        // callback attaches a player that already has the video.
        player?.setVideoData(data)
    }

    fun getRenderView(): RenderTextureView? {
        return renderView
    }

    fun setVolume(left: Float, right: Float) {
        player?.setVolume(left, right)
    }

    fun setSpeed(speed: Float) {
        player?.setSpeed(speed)
    }

    fun setLooping(isLooping: Boolean) {
        player?.setLooping(isLooping)
    }

    // states -2, -1, 0, 1 and 5 count as not playing
    val isPlaying: Boolean
        get() {
            // getState yields 0 when no player exists, so isPlaying is false before a player is
            // set; a code such as 3 passes every check and counts as playing.
            val stateCode: Int = getState()
            if (stateCode == -2) {
                return false
            }
            if (stateCode == -1) {
                return false
            }
            if (stateCode == 0) {
                return false
            }
            if (stateCode == 1) {
                return false
            }
            if (stateCode != 5) {
                return true
            }
            return false
        }

    fun getState(): Int {
        return player?.getState() ?: 0
    }

    fun start() {
        player?.start()
    }

    fun seekTo(pos: Int) {
        player?.seekTo(pos)
    }

    fun pause() {
        player?.pause()
    }

    fun resume() {
        player?.resume()
    }

    fun setStartPosition(pos: Int) {
        player?.setStartPosition(pos)
    }

    fun stop() {
        player?.stop()
    }

    /**
     * The player is released but its reference is kept, so later playback calls still reach it.
     */
    fun release() {
        player?.release()
        renderHolder = null
        releaseRenderView()
    }

    /**
     * Called by the render view when its texture becomes available. It notifies the surface
     * listener inside runOnMainThread, then keeps the holder and hands the player a surface
     * through it.
     */
    override fun onSizeChanged(renderHolder: PlayerAttachable, width: Int, height: Int) {
        AdLog.b("surface created !", "HBAndroidMobileAds_video")
        AdsManager.instance.runOnMainThread {
            surfaceListener?.onReady()
        }
        this.renderHolder = renderHolder
        this.renderHolder?.attachPlayer(player)
    }

    /**
     * Called when the texture is destroyed, so the stale holder is dropped and later -99018 events
     * do not rebind to it.
     */
    override fun onAttached(renderHolder: PlayerAttachable) {
        this.renderHolder = null
    }

    override fun onLayoutChanged(renderHolder: PlayerAttachable, format: Int, width: Int, height: Int) {
    }

    private fun bindRenderHolder(renderHolder: PlayerAttachable?) {
        renderHolder?.attachPlayer(player)
    }

    internal inner class PlayerEventRelay : PlayerEventListener {
        override fun onPlayerEvent(eventCode: Int, bundle: Bundle?) {
            // Internal state and the render view are updated before the event is forwarded, so the
            // caller's listener sees a view that already reflects the new size or rotation.
            AdsManager.instance.runOnMainThread {
                when (eventCode) {
                    -99010 -> renderEnabled = true
                    -99011 -> renderEnabled = false

                    -99017 -> {
                        bundle?.also {
                            // Bundle keys int_arg1 to int_arg4 are read as width, height and the
                            // sample aspect pair.
                            videoWidth = it.getInt("int_arg1")
                            videoHeight = it.getInt("int_arg2")
                            sarNum = it.getInt("int_arg3")
                            sarDen = it.getInt("int_arg4")
                            renderView?.setVideoSize(videoWidth, videoHeight)
                            renderView?.setSampleAspect(sarNum, sarDen)
                        }
                    }

                    -99018 -> {
                        // Unlike -99017, only width and height are read here; the player is then
                        // reattached to the current holder even when no bundle arrived.
                        if (bundle != null && renderView != null) {
                            bundle.apply {
                                videoWidth = getInt("int_arg1")
                                videoHeight = getInt("int_arg2")
                                renderView?.also {
                                    it.setVideoSize(videoWidth, videoHeight)
                                }
                            }
                        }
                        bindRenderHolder(renderHolder)
                    }

                    -99020 -> {
                        bundle?.apply {
                            // The render view records this degree for measuring and also rotates
                            // itself by it.
                            rotation = getInt("int_data")
                            renderView?.also {
                                it.setVideoRotation(rotation)
                            }
                        }
                    }
                }
                playerEventListener?.onPlayerEvent(eventCode, bundle)
            }
        }
    }

    internal inner class NoopInfoListener : BufferingListener {
        override fun onBuffering(eventCode: Int, bundle: Bundle?) {
        }
    }

    internal inner class ErrorEventRelay : ErrorEventListener {
        override fun onErrorEvent(eventCode: Int, bundle: Bundle?) {
            // Errors are only forwarded, inside runOnMainThread, with no change to view state.
            AdsManager.instance.runOnMainThread {
                errorEventListener?.onErrorEvent(eventCode, bundle)
            }
        }
    }
}
