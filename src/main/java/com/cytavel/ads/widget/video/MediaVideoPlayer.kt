/*
 * Wraps a SimpleExoPlayer behind the VideoPlayer interface and turns its callbacks into integer
 * event codes for a player-event listener, an error listener and a buffering listener. Control
 * calls go through post, which runs work inline on the playback looper or queues it on handler,
 * while getters read cached fields or the player directly. setVideoData comes first: prepareSource
 * prepares the player paused and sets autoPlay, so the first READY moves state to 2. The state
 * field is written by setState along the prepare, play, pause, end, error, stop and release paths,
 * and pause, resume and seek tracking check it.
 */
package com.cytavel.ads.widget.video

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Surface
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.video.VideoListener
import com.cytavel.ads.util.SafeRunnable

class MediaVideoPlayer : VideoPlayer {
        private var videoHeight: Int = 0

        /**
         * Values written by setState: 1 in prepareSource, 2 on the first READY, 3 when
         * playWhenReady turns true or the first frame renders, 4 when playWhenReady turns false, 5
         * on stop, 6 on ENDED, -1 on error, -2 on release; it starts at 0.
         */
        private var state: Int = 0

        private var playerListener: PlayerEventListener? = null

        private var errorListener: ErrorEventListener? = null

        private var bufferingListener: BufferingListener? = null

        /**
         * Last bufferedPercentage reported when loading stopped; getBufferedPercent returns it.
         */
        private var bufferPercent: Int = 0

        private val appContext: Context

        private var audioEnabled: Boolean = false

        /**
         * Restored by runSetAudioEnabled when audio is enabled again.
         */
        private var lastVolume: Float = 1f

        /**
         * Set when BUFFERING arrives after the first READY, so the next READY or ENDED emits the
         * buffering-end event once.
         */
        private var buffering: Boolean = false

        /**
         * Set by runSeekMs only in an active state and cleared on the next READY, which emits
         * -99014.
         */
        private var seeking: Boolean = false

        private val player: SimpleExoPlayer

        private val bandwidthMeter: DefaultBandwidthMeter

        private val eventListener: PlayerListener

        private var videoWidth: Int = 0

        /**
         * -1 means nothing is pending; only values above 0 are applied, on the first READY after
         * prepare and only while duration is positive.
         */
        private var pendingSeekPosition = -1

        private val videoListener: VideoListener

        /**
         * The player is built on this looper and handler posts to it; post compares the current
         * looper with it to choose inline or queued execution.
         */
        private val playbackLooper: Looper

        private val handler: Handler

        /**
         * True from prepare, stop or release until the first READY; while it is true,
         * playWhenReady changes and BUFFERING or ENDED states emit no events.
         */
        private var autoPlay: Boolean = true

        /**
         * May be null, which gives the main looper, the default load control and volume 0.
         */
        private val config: PlayerOptions?

        constructor(context: Context, config: PlayerOptions?) {
                appContext = context.applicationContext
                eventListener = PlayerListener()
                this.config = config
                // A null or false backgroundThread selects the main looper; true shares the single
                // HandlerThread looper among all such players.
                playbackLooper = if (config?.backgroundThread == true) {
                        PlaybackLooperHolder.getLooper()
                } else {
                        // playback is handled on the main thread by default
                        Looper.getMainLooper()
                }
                handler = Handler(playbackLooper)
                val trackSelector: DefaultTrackSelector
                val renderersFactory =
                        DefaultRenderersFactory(appContext).setEnableDecoderFallback(true)
                trackSelector = DefaultTrackSelector(appContext)
                val builder = SimpleExoPlayer.Builder(appContext, renderersFactory).setLooper(playbackLooper)
                // The default load control is replaced only when bufferConfig is set, and time
                // thresholds then take priority over byte size.
                val bufferConfig = config?.bufferConfig
                if (bufferConfig != null) {
                        val loadControl =
                                DefaultLoadControl.Builder().setPrioritizeTimeOverSizeThresholds(true)
                                        .setBufferDurationsMs(
                                                bufferConfig.minBufferMs,
                                                bufferConfig.maxBufferMs,
                                                bufferConfig.bufferForPlaybackMs,
                                                bufferConfig.bufferForPlaybackAfterRebufferMs
                                        )
                                        .build()
                        builder.setLoadControl(loadControl)
                }
                builder.setTrackSelector(trackSelector)
                player = builder.build()
                // The getters below read player without post, so calls from threads other than
                // playbackLooper depend on this check being off.
                player.setThrowsWhenUsingWrongThread(false)
                bandwidthMeter =
                        DefaultBandwidthMeter.Builder(appContext).build()
                player.addListener(eventListener)
                // Created here but attached only in setVideoData and detached in release.
                videoListener =
                        object : VideoListener {
                                override fun onVideoSizeChanged(
                                        width: Int,
                                        height: Int,
                                        unappliedRotationDegrees: Int,
                                        pixelWidthHeightRatio: Float
                                ) {
                                        // The size is cached for getVideoWidth and getVideoHeight,
                                        // then sent as int_arg1 and int_arg2 with two zero
                                        // arguments.
                                        this@MediaVideoPlayer.videoWidth = width
                                        this@MediaVideoPlayer.videoHeight = height
                                        val data = EventBundle.create()
                                        data.putInt("int_arg1", videoWidth)
                                        data.putInt("int_arg2", videoHeight)
                                        data.putInt("int_arg3", 0)
                                        data.putInt("int_arg4", 0)
                                        notifyPlayerEvent(-99017, data)
                                }

                                // Sets state 3 unconditionally, even if playWhenReady is still
                                // false.
                                override fun onRenderedFirstFrame() {
                                        setState(3)
                                        notifyPlayerEvent(-99015, null)
                                }
                        }
        }

        /**
         * Running inline when already on playbackLooper keeps ordering: a run method that calls
         * another public method, as runSeekTo calls start and seekToMs, executes those steps at
         * once instead of queueing them behind other work.
         */
        override fun post(run: Runnable) {
                if (Looper.myLooper() === playbackLooper) {
                        SafeRunnable(run).run()
                } else {
                        handler.post(SafeRunnable(run))
                }
        }

        override fun setVideoData(videoData: VideoData) {
                // The listener is attached on the caller's thread, while preparation itself is
                // posted.
                player.addVideoListener(videoListener)
                post { prepareSource(videoData) }
        }

        private fun prepareSource(data: VideoData) {
                // Sequence: state 1, validate the URI, pick a data source factory, prepare paused,
                // apply the configured volume, then emit -99001 carrying the VideoData.
                setState(1)
                val source: String? = data.data
                // Uri.parse is reached only for non-empty data, so uri is null exactly when data
                // is null or empty.
                val uri: Uri? =
                        if (!source.isNullOrEmpty()) {
                                Uri.parse(source)
                        } else {
                                null
                        }
                // On bad data the error goes to errorListener, state stays 1 and nothing is
                // prepared.
                if (uri == null) {
                        val bundle = EventBundle.create()
                        bundle.putString(
                                "string_data",
                                "Incorrect setting of playback data!"
                        )
                        notifyError(-88015, bundle)
                        return
                }
                val scheme: String? = uri.scheme
                val extra = data.extra
                // A non-empty User-Agent entry in extra is used; a missing or empty one falls back
                // to Util.getUserAgent.
                var UA = extra?.get("User-Agent") ?: ""
                if (UA.isNullOrEmpty()) {
                        UA = Util.getUserAgent(appContext, "CytavelAds")
                }
                var ifactory: DataSource.Factory
                ifactory =
                        DefaultDataSourceFactory(
                                appContext,
                                UA,
                                bandwidthMeter
                        )
                // A plain HTTP factory replaces the default one only for http or https URIs with
                // at least one extra entry; every entry, User-Agent included, becomes a default
                // request header, with 8000 ms connect and read timeouts and cross-protocol
                // redirects allowed. Example: an https URI with one extra header uses this
                // factory; a file URI or an empty extra keeps the default.
                if (extra != null &&
                                extra.size > 0 &&
                                ("http".equals(scheme, true) ||
                                        "https".equals(scheme, true))
                ) {
                        ifactory = DefaultHttpDataSourceFactory(UA, 8000, 8000, true)
                        ifactory.defaultRequestProperties.set(extra)
                }
                // Reset before prepare so that the first READY from this source takes the autoPlay
                // branch in PlayerListener.
                autoPlay = true
                val mediaSource: MediaSource = createMediaSource(uri, ifactory)
                player.setMediaSource(mediaSource)
                player.prepare()
                // Prepared paused; playback waits until start, seekTo or resume raises
                // playWhenReady.
                player.playWhenReady = false
                val v = config?.volume
                // A null config gives volume 0; post runs this inline because prepareSource
                // already runs on the playback looper.
                setVolume(v ?: 0f, v ?: 0f)
                val bundle = EventBundle.create()
                bundle.putSerializable("serializable_data", data)
                notifyPlayerEvent(-99001, bundle)
        }

        /**
         * Builds a progressive media source for uri that reads through the given data source
         * factory.
         */
        private fun createMediaSource(
                uri: Uri,
                factory: DataSource.Factory
        ): MediaSource {
                val type = Util.inferContentType(uri)
                val media: MediaItem =
                        MediaItem.Builder()
                                .setUri(uri)
                                .setMimeType("application/dash+xml")
                                .build()
                val mediaSource: MediaSource
                mediaSource =
                        if (type == 3) {
                                ProgressiveMediaSource.Factory(factory)
                                        .createMediaSource(media)
                        } else {
                                ProgressiveMediaSource.Factory(factory)
                                        .createMediaSource(media)
                        }
                return mediaSource
        }

        private fun notifyBuffering(percent: Int, bundle: Bundle?) {
                // Cached before notifying so the getter matches the last callback.
                bufferPercent = percent
                bufferingListener?.onBuffering(percent, bundle)
        }

        // stores the new state and reports it to the player listener
        private fun setState(newState: Int) {
                state = newState
                val bundle = EventBundle.create()
                bundle.putInt("int_data", newState)
                // Callers such as onPlayWhenReadyChanged send their own event after this, so
                // listeners receive -99031 first.
                notifyPlayerEvent(-99031, bundle)
        }

        private fun notifyPlayerEvent(code: Int, bundle: Bundle?) {
                // Events and errors are dropped silently when no listener is set.
                playerListener?.onPlayerEvent(code, bundle)
        }

        private fun notifyError(code: Int, bundle: Bundle?) {
                errorListener?.onErrorEvent(code, bundle)
        }

        override fun setBufferingListener(onBufferingListener: BufferingListener) {
                bufferingListener = onBufferingListener
        }

        override fun setErrorEventListener(onErrorEventListener: ErrorEventListener) {
                errorListener = onErrorEventListener
        }

        override fun setPlayerEventListener(onPlayerEventListener: PlayerEventListener) {
                playerListener = onPlayerEventListener
        }

        override fun setSurface(surface: Surface?) {
                post { runSetSurface(surface) }
        }

        private fun runSetSurface(surface: Surface?) {
                player.setVideoSurface(surface)
                notifyPlayerEvent(-99003, null)
        }

        override fun setVolume(volume: Float, rightVolume: Float) {
                // Only the first argument is applied; rightVolume is not used.
                post { runSetVolume(volume) }
        }

        private fun runSetVolume(volume: Float) {
                // lastVolume is stored even while muted, so a later unmute restores this value.
                lastVolume = volume
                player.volume = volume
        }

        override fun setSpeed(speed: Float) {
                post { runSetSpeed(speed) }
        }

        private fun runSetSpeed(speed: Float) {
                // Pitch stays at 1 whatever the speed.
                val param = PlaybackParameters(speed, 1f)
                player.setPlaybackParameters(param)
        }

        fun isAudioEnabled(): Boolean {
                return audioEnabled
        }

        override fun setMuted(muted: Boolean) {
                post { runSetAudioEnabled(!muted) }
        }

        private fun runSetAudioEnabled(enabled: Boolean) {
                audioEnabled = enabled
                // Muting sets the player volume to 0 but keeps lastVolume; wake mode is 2 while
                // audio is enabled and 0 while muted.
                player.volume = if (enabled) lastVolume else 0f
                player.setWakeMode(if (enabled) 2 else 0)
        }

        override fun getBufferedPercent(): Int {
                return bufferPercent
        }

        override fun isPlaying(): Boolean {
                val exoplayerState = player.playbackState
                var isPlaying: Boolean
                // These are ExoPlayer states 1 IDLE, 2 BUFFERING and 3 READY; only BUFFERING or
                // READY with playWhenReady counts as playing, so IDLE and ENDED return false.
                if (exoplayerState == 1) {
                        isPlaying = false
                } else if (exoplayerState == 2 || exoplayerState == 3) {
                        isPlaying = player.playWhenReady
                } else {
                        isPlaying = false
                }
                return isPlaying
        }

        override fun getCurrentPosition(): Int {
                var position = 0
                // Milliseconds narrowed from Long to Int; values beyond Int.MAX_VALUE wrap.
                position = player.currentPosition.toInt()
                return position
        }

        override fun getDuration(): Int {
                var duration = 0
                // C.TIME_UNSET, reported while the duration is unknown, becomes 0.
                duration = if (player.duration == C.TIME_UNSET) 0 else player.duration.toInt()
                return duration
        }

        override fun getBufferPosition(): Int {
                return player.bufferedPosition.toInt()
        }

        override fun getVideoWidth(): Int {
                return videoWidth
        }

        override fun getVideoHeight(): Int {
                return videoHeight
        }

        override fun getState(): Int {
                return state
        }

        override fun start() {
                post { runResume() }
        }

        private fun runResume() {
                // Once autoPlay is cleared, this triggers onPlayWhenReadyChanged, which sets state
                // 3.
                player.playWhenReady = true
        }

        override fun seekTo(position: Int) {
                post { runSeekTo(position) }
        }

        /**
         * Example: seekTo(5000) in state 1 stores 5000 and starts; the first READY sets state 2
         * and seeks to 5000 if duration is positive. In state 2 the seek happens now, while
         * seekTo(0) stores 0, which the positive check never applies, and only starts.
         */
        private fun runSeekTo(position: Int) {
                if (getState() == 2 && position > 0) {
                        // start and seekToMs post, but this already runs on the playback looper,
                        // so both execute inline in this order.
                        this.start()
                        this.seekToMs(position)
                } else {
                        pendingSeekPosition = position
                        this.start()
                }
        }

        override fun seekToMs(position: Int) {
                post { runSeekMs(position) }
        }

        private fun runSeekMs(position: Int) {
                // In states -2, -1, 1 and 5 the seek still runs, but no -99014 follows because
                // seeking stays false.
                if (isActiveState()) {
                        seeking = true
                }
                player.seekTo(position.toLong())
                val bundle = EventBundle.create()
                bundle.putInt("int_data", position)
                notifyPlayerEvent(-99013, bundle)
        }

        override fun pause() {
                post { runPause() }
        }

        private fun runPause() {
                // Of the values setState uses, only 2, 3 and 6 pass; isActiveState already
                // excludes -2, -1, 1 and 5, so the repeated checks add only 0 and 4.
                val state = getState()
                if (isActiveState() &&
                                state != -2 &&
                                state != -1 &&
                                state != 0 &&
                                state != 1 &&
                                state != 4 &&
                                state != 5
                ) {
                        player.playWhenReady = false
                }
        }

        override fun resume() {
                post { runStart() }
        }

        private fun runStart() {
                // Acts only from state 4, which is set when playWhenReady goes false; start has no
                // such guard.
                if (isActiveState() && getState() == 4) {
                        player.playWhenReady = true
                }
        }

        override fun stop() {
                post { runStop() }
        }

        private fun runStop() {
                // autoPlay is set again so the first READY of a later prepare is handled; state 5
                // is set before player.stop, so listeners get -99031 before -99007.
                autoPlay = true
                buffering = false
                setState(5)
                player.stop()
                notifyPlayerEvent(-99007, null)
        }

        override fun reset() {
                stop()
        }

        override fun clearPlayer() {
                post { runClearPlayer() }
        }

        private fun runClearPlayer() {
                player.clearVideoSurface()
        }

        override fun release() {
                // These are cleared at once on the calling thread, but playerListener stays, so
                // runRelease still delivers state -2 and -99009 to it.
                bufferingListener = null
                player.removeListener(eventListener)
                player.removeVideoListener(videoListener)
                post { runRelease() }
        }

        private fun runRelease() {
                autoPlay = true
                buffering = false
                setState(-2)
                player.release()
                notifyPlayerEvent(-99009, null)
        }

        // false while released, in error, preparing or stopped
        private fun isActiveState(): Boolean {
                val state = getState()
                return (
                        state != -2 &&
                                state != -1 &&
                                state != 1 &&
                                state != 5
                )
        }

        /**
         * Receives player callbacks on playbackLooper and turns state, playWhenReady and error
         * changes into events; the remaining overrides only call super.
         */
        inner class PlayerListener : Player.EventListener {
                constructor() : super() {}
                override fun onTracksChanged(
                        trackGroups: TrackGroupArray,
                        trackSelections: TrackSelectionArray
                ) {
                        super.onTracksChanged(trackGroups, trackSelections)
                }

                override fun onIsLoadingChanged(isLoading: Boolean) {
                        super.onIsLoadingChanged(isLoading)
                        val percent = player.bufferedPercentage
                        // The percentage is reported when loading stops, not while it is in
                        // progress.
                        if (!isLoading) {
                                notifyBuffering(percent, null)
                        }
                }

                override fun onPlaybackStateChanged(playbackState: Int) {
                        super.onPlaybackStateChanged(playbackState)
                        // On the first READY this block clears autoPlay, so the final block below
                        // also runs for the same READY but has no branch for it.
                        if (autoPlay && playbackState == Player.STATE_READY) {
                                autoPlay = false
                                setState(2)
                                notifyPlayerEvent(-99018, null)
                                // The pending seek also needs player.duration to be positive; otherwise
                                // it stays stored.
                                if (pendingSeekPosition > 0 && player.duration > 0) {
                                        player.seekTo(pendingSeekPosition.toLong())
                                        pendingSeekPosition = -1
                                }
                        }
                        // Closes a buffering period opened by the STATE_BUFFERING branch below and
                        // sends the bandwidth estimate in bits per second.
                        if (buffering &&
                                        (playbackState == Player.STATE_READY ||
                                                playbackState == Player.STATE_ENDED)
                        ) {
                                val speed: Long = bandwidthMeter.bitrateEstimate
                                buffering = false
                                val bundle = EventBundle.create()
                                bundle.putLong("long_data", speed)
                                notifyPlayerEvent(-99011, bundle)
                        }
                        if (seeking && playbackState == Player.STATE_READY) {
                                seeking = false
                                notifyPlayerEvent(-99014, null)
                        }
                        // Before the first READY, BUFFERING and ENDED are ignored, so the initial
                        // load emits no buffering events.
                        if (!autoPlay) {
                                when (playbackState) {
                                        Player.STATE_BUFFERING -> {
                                                val speed: Long = bandwidthMeter.bitrateEstimate
                                                buffering = true
                                                val bundle = EventBundle.create()
                                                bundle.putLong("long_data", speed)
                                                notifyPlayerEvent(
                                                        -99010,
                                                        bundle
                                                )
                                        }
                                        Player.STATE_ENDED -> {
                                                setState(6)
                                                notifyPlayerEvent(
                                                        -99016,
                                                        null
                                                )
                                        }
                                }
                        }
                }

                override fun onIsPlayingChanged(isLoading: Boolean) {
                        super.onIsPlayingChanged(isLoading)
                }

                override fun onPlayWhenReadyChanged(playWhenReady: Boolean, playbackState: Int) {
                        super.onPlayWhenReadyChanged(playWhenReady, playbackState)
                        // While autoPlay is true, including a start call before the first READY,
                        // nothing is emitted; READY then sets state 2 and it stays 2 while
                        // playing.
                        if (!autoPlay) {
                                if (playWhenReady) {
                                        // State 2 means the first play after preparation and gets
                                        // -99021; any other state gets -99006.
                                        if (getState() == 2) {
                                                setState(3)
                                                notifyPlayerEvent(
                                                        -99021,
                                                        null
                                                )
                                        } else {
                                                setState(3)
                                                notifyPlayerEvent(-99006, null)
                                        }
                                } else {
                                        setState(4)
                                        notifyPlayerEvent(-99005, null)
                                }
                        }
                }

                override fun onRepeatModeChanged(repeatMode: Int) {
                        super.onRepeatModeChanged(repeatMode)
                }

                override fun onPlayerError(error: ExoPlaybackException) {
                        super.onPlayerError(error)
                        // State -1 makes isActiveState false, which blocks runPause, runStart and
                        // seek tracking until another setState call.
                        setState(-1)
                        // A missing error message becomes an empty string, but a cause without a
                        // message still gives a null causeMessage.
                        val errorMsg: String? = error.message ?: ""
                        val cause = error.cause
                        val causeMsg: String? = if (cause != null) cause.message else ""
                        val bundle = EventBundle.create()
                        bundle.putString("errorMessage", errorMsg)
                        bundle.putString("causeMessage", causeMsg)

                        // ExoPlaybackException types 0 to 5 each map to their own error code; any
                        // other type gets -88011.
                        when (error.type) {
                                0 -> notifyError(-88015, bundle)
                                1 -> notifyError(-88010, bundle)
                                2 -> notifyError(-88012, bundle)
                                3 -> notifyError(-88020, bundle)
                                4 -> notifyError(-88019, bundle)
                                5 -> notifyError(-88018, bundle)
                                else -> notifyError(-88011, bundle)
                        }
                }

                override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
                        super.onPlaybackParametersChanged(playbackParameters)
                }
        }
}
