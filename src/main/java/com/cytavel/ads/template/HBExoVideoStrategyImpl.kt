/*
 * Plays an ad template's video through an HBVideoView. Player events go to a VideoListener, and
 * load results go to the callback passed to each load call. attach must run first: it puts the
 * cover image and the video view into the container and installs the event handlers. load then
 * prefers a cached player from CacheHolder, looked up first by the URL and then by the local cache
 * path; otherwise it plays the cached file once its surface is ready. The start handler mutes
 * before notifying the listener, so sound comes only from a later unmute call.
 */
package com.cytavel.ads.template

import android.content.Context
import android.widget.FrameLayout
import android.widget.ImageView
import com.cytavel.ads.dataservice.model.TemplateBean
import com.cytavel.ads.ext.AdDebugger
import com.cytavel.ads.ext.AdLog
import com.cytavel.ads.util.AdUrlCollector
import com.cytavel.ads.util.ImageCachePaths
import com.cytavel.ads.widget.splash.hotsplash.cache2.CacheHolder
import com.cytavel.ads.widget.video.AspectRatio
import com.cytavel.ads.widget.video.HBVideoView
import com.cytavel.ads.widget.video.PlayerOptions
import com.cytavel.ads.widget.video.ReadyCallback
import com.cytavel.ads.widget.video.VideoData

class HBExoVideoStrategyImpl(context: Context) : IHBVideoEngineStrategy {

    /**
     * Created lazily with short buffer limits in milliseconds and a volume of 0, so the video can
     * start quickly and silently.
     */
    private val videoView: HBVideoView by lazy {
        val config =
            PlayerOptions().apply {
                this.muted = false
                this.volume = 0f
                this.bufferConfig = PlayerOptions.BufferConfig().apply {
                    minBufferMs = 200    // 最小缓存
                    maxBufferMs = 2000    // 最大缓存
                    bufferForPlaybackMs = 100    // 播放前最小缓存
                    bufferForPlaybackAfterRebufferMs = 100    // 缓冲(卡顿)后最小缓存
                }
            }
        HBVideoView(context, options = config)
    }
    /**
     * Added to the container before the video view, so it sits underneath and holds the frame that
     * captureCover copies.
     */
    private val imageCoverView by lazy {
        ImageView(context)
    }

    private var videoUrl: String? = null
    /**
     * Nullable, so errors raised before setVideoListener is called reach only the load callback.
     */
    private var listener: HBAdVideoTemplate.VideoListener? = null

    override fun attach(context: Context, videoContainer: FrameLayout) {
        videoContainer.addView(imageCoverView)
        videoContainer.addView(videoView)

        videoView.setOnErrorEventListener { what, extra ->
            val error = "what=$what,extra=$extra"
            AdLog.log(error, "HBAndroidMobileAds_video")
            listener?.onVideoError(error)
        }
        // Only these three event codes are handled, and all others are ignored.
        videoView.setOnPlayerEventListener { what, extra ->
            when (what) {
                -99018 -> onVideoStart()
                -99015 -> {
                    AdLog.log("首帧开始渲染", "HBAndroidMobileAds_video")
                    onFirstFrame()
                }
                -99016 -> {
                    AdLog.log("播放完成", "HBAndroidMobileAds_video")
                    onPlayComplete()
                }
            }
        }
    }

    private fun onVideoStart() {
        mute()
        listener?.onVideoStart()
    }

    private fun onFirstFrame() {
        // The first-frame event is forwarded to the listener as onVideoPause.
        listener?.onVideoPause()
    }

    private fun onPlayComplete() {
        listener?.onVideoEnd()
    }

    /**
     * Returns true when CacheHolder hands over a player for the key. Playback and the start
     * notification then wait until the surface is ready, and exceptions there are only printed.
     */
    private fun playFromHotCache(url: String?): Boolean {
        val cachePlay = CacheHolder.getCache().takeCachedPlayer(url)
        if (cachePlay != null) {
            AdLog.log("使用 $url 进行播放", "HBAndroidMobileAds_video")
            videoView.setAspectRatio(AspectRatio.AspectRatio_MATCH_PARENT)
            videoView.setOnSurfaceListener(object : ReadyCallback {
                override fun onReady() {
                    try {
                        AdDebugger()
                        play()
                        onVideoStart()
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
            })
            videoView.setSharePlayer(cachePlay)
            return true
        }
        return false
    }

    override fun load(bean: TemplateBean?, callback: IHBVideoEngineStrategy.ITemplateLoadCallback) {
        val url = bean?.video?.videoUrl
        // Both the listener and the callback hear of the failure; for example, a bean with no
        // video gives a null url and stops here.
        if (url.isNullOrEmpty()) {
            listener?.onVideoError("Uri can not be null")
            callback.onFailure("Uri can not be null")
            return
        }
        videoUrl = url
        if (playFromHotCache(url)) {
            callback.onSuccess()
            return
        }

        // bean cannot be null here, because a non-empty url could only come from it.
        val useCustomName = bean!!.hasUseSafeCacheFileName()
        val segmentCacheFilePath = bean.getSegmentCacheFilePath()

        // The file key is derived from the url, optionally as a safe file name. It goes in the
        // segment cache directory when one is given, and in the default cache path otherwise.
        val cache = when {
            segmentCacheFilePath.isNullOrEmpty() -> {
                ImageCachePaths.cachePath(AdUrlCollector.getUrlKey(url, useCustomName))
            }
            else -> {
                ImageCachePaths.cachePathIn(AdUrlCollector.getUrlKey(url, useCustomName), segmentCacheFilePath)
            }
        }
        if (cache.isNullOrEmpty()) {
            listener?.onVideoError("Cache is null")
            callback.onFailure("Cache is null")
        } else {
            // A hot player may also be registered under the local path rather than the remote URL,
            // so the lookup is tried a second time.
            if (playFromHotCache(cache)) {
                callback.onSuccess()
                return
            }

            // Success is reported before the data is set, so it means a source was chosen, not
            // that playback began. play runs only once the surface is ready.
            callback.onSuccess()
            videoView.setAspectRatio(AspectRatio.AspectRatio_MATCH_PARENT)
            videoView.setOnSurfaceListener(object : ReadyCallback {
                override fun onReady() {
                    play()
                }
            })
            videoView.setVideoData(VideoData().apply {
                this.data = cache
            })
        }
    }

    override fun setVideoListener(videoListener: HBAdVideoTemplate.VideoListener?) {
        this.listener = videoListener
    }

    override fun unmute() {
        videoView.setVolume(1f, 1f)
    }

    override fun mute() {
        videoView.setVolume(0f, 0f)
    }

    override fun play() {
        AdLog.log("开始播放", "HBAndroidMobileAds_video")
        videoView.start()
    }

    override fun pause() {
        videoView.pause()
    }

    override fun clear() {

    }

    override fun release() {
        videoView.release()
    }

    /**
     * Works only while the video is playing. It copies the current rendered frame into the cover
     * image underneath, skips a missing or recycled bitmap, and only prints any exception.
     */
    override fun captureCover() {
        try {
            AdDebugger()
            if (videoView.isPlaying) {
                val bitmap = videoView.getRenderView()?.bitmap
                if (bitmap != null && !bitmap.isRecycled) {
                    imageCoverView.setImageBitmap(bitmap)
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}
