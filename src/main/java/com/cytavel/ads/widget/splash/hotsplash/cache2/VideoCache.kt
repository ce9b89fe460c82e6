/*
 * Keeps at most one muted player with short buffering that preloads an ad video for reuse.
 * preloadVideo creates the player on demand and loads the URL; hasCachedVideo and takeCachedPlayer
 * accept it only when it holds that URL and is playing. Taking the player clears the field, so the
 * next preload builds a new one.
 */
package com.cytavel.ads.widget.splash.hotsplash.cache2

import android.content.Context

import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.widget.video.PlayerOptions
import com.cytavel.ads.widget.video.VideoData
import com.cytavel.ads.widget.video.VideoPlayerProxy

import kotlinx.coroutines.withTimeout

/**
 * 视频缓存管理类
 * 使用单例播放器（VideoPlayerProxy）缓存视频数据并支持状态判断
 */
class VideoCache {

    /**
     * Null until the first preload, and null again after takeCachedPlayer returns it.
     */
    private var player: VideoPlayerProxy? = null

    private fun getPlayer(context: Context): VideoPlayerProxy {
        synchronized(this) {
            // Under the lock, concurrent preloads share one player instead of each creating one.
            return player ?: createPlayer(context).also { player = it }
        }
    }

    private fun createPlayer(context: Context): VideoPlayerProxy {
        val options = PlayerOptions().apply {
            muted = true
            volume = 0f
            // 缓冲策略
            bufferConfig = PlayerOptions.BufferConfig().apply {
                minBufferMs = 200
                maxBufferMs = 2000
                bufferForPlaybackMs = 100
                bufferForPlaybackAfterRebufferMs = 100
            }
        }
        return VideoPlayerProxy(context.applicationContext, options)
    }

    /**
     * 预加载视频资源
     * @param context Context
     * @param videoUrl 视频地址
     */
    suspend fun preloadVideo(context: Context, videoUrl: String?) {
        if (videoUrl.isNullOrBlank()) return

        val videoData = VideoData().apply {
            data = videoUrl
        }

        // Loading happens outside the lock, so checks and takes are not blocked meanwhile.
        val playerToUse = getPlayer(context)
        // After 10000 ms the load is cancelled and TimeoutCancellationException reaches the
        // caller.
        withTimeout(10000) {
            playerToUse.loadVideoAwait(videoData)
        }
    }

    /**
     * 获取并清除当前已缓存的播放器
     * 仅当视频地址一致且播放器状态满足时返回，否则返回 null
     */
    fun takeCachedPlayer(videoUrl: String?): VideoPlayerProxy? {
        synchronized(this) {
            if (videoUrl.isNullOrBlank()) return null
            val cached = player ?: return null
            val videoData = VideoData().apply { data = videoUrl }
            // A player that holds the URL but is not playing stays cached, and the call yields
            // null.
            val isSame = cached.isSameVideo(videoData) && cached.isPlaying()
            return if (isSame) {
                // Clearing the field hands sole ownership to the caller.
                player = null
                cached
            } else {
                null
            }
        }
    }

    /**
     * 判断某个广告是否具备有效视频缓存
     * @param creative 广告数据
     */
    fun hasCachedVideo(creative: HBAdCreativeBean): Boolean {
        // Any template other than temp_video reports no cache.
        if (creative.templateId != "temp_video") return false
        val videoUrl = creative.modeSegment?.video?.videoUrl ?: return false
        return isCached(videoUrl)
    }

    /**
     * 判断视频是否已缓存
     */
    private fun isCached(videoUrl: String?): Boolean {
        synchronized(this) {
            if (videoUrl.isNullOrBlank()) return false
            val cached = player ?: return false
            val videoData = VideoData().apply { data = videoUrl }
            return cached.isSameVideo(videoData) && cached.isPlaying()
        }
    }
}
