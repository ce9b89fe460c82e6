/*
 * The template hands its container to attach, starts loading through load and learns the outcome
 * through ITemplateLoadCallback. The other methods control sound, playback and cleanup.
 */
package com.cytavel.ads.template

import android.content.Context
import android.widget.FrameLayout
import com.cytavel.ads.dataservice.model.TemplateBean

/**
 * Video playback behind [HBAdVideoTemplate] ([HBExoVideoStrategyImpl]): puts its views into the
 * template, loads the template's video and controls the player.
 */
interface IHBVideoEngineStrategy {

    fun attach(context: Context, videoContainer: FrameLayout)

    fun load(bean: TemplateBean?, callback: ITemplateLoadCallback)

    fun setVideoListener(videoListener: HBAdVideoTemplate.VideoListener?)

    fun unmute()

    fun mute()

    fun play()

    fun pause()

    fun clear()

    fun release()

    /** Shows the frame now playing as the cover under the video. */
    fun captureCover()

    /** Result of [load]. */
    interface ITemplateLoadCallback {
        fun onSuccess()

        // message says why the video could not be loaded.
        fun onFailure(message: String)
    }
}
