/*
 * Wraps a video playback strategy in an ad template view. Construction attaches the strategy to
 * this view. bindingData passes the bean to the strategy and turns its load callback into the base
 * template's success or failure signal. Play, pause, mute and release calls are forwarded to the
 * same strategy, and as a splash click-eye target it asks the strategy to capture a cover first.
 */
package com.cytavel.ads.template

import android.content.Context
import android.util.AttributeSet
import android.view.View

import com.cytavel.ads.dataservice.model.TemplateBean
import com.cytavel.ads.template.base.BaseTemplate
import com.cytavel.ads.template.type.TemplateType
import com.cytavel.ads.widget.splash.listener.SplashClickEye

class HBAdVideoTemplate @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                  defStyleAttr: Int = 0) : BaseTemplate(context, attrs, defStyleAttr), SplashClickEye {

    /**
     * The single engine instance that every playback call below delegates to; it is attached in
     * init, before any load or playback call can reach it.
     */
    private val strategy: IHBVideoEngineStrategy = HBExoVideoStrategyImpl(context)

    init {
        strategy.attach(context, this)
    }

    override var templateType: TemplateType = TemplateType("temp_video")

    override fun setInsertCLickListener(insertClickListener: ITemplate.InsertClickListener?) {

    }

    override val view: View get() = this

    override fun bindingData(templateBean: TemplateBean?) {
        // The bean is passed on as given, null included; the outcome reaches the base template
        // only through this callback.
        strategy.load(templateBean, object : IHBVideoEngineStrategy.ITemplateLoadCallback {
            override fun onSuccess() {
                this@HBAdVideoTemplate.onTemplateLoadSuccess()
            }

            override fun onFailure(message: String) {
                this@HBAdVideoTemplate.onTemplateLoadFailed(message)
            }

        })
    }

    fun setVideoListener(videoListener: VideoListener?) {
        strategy.setVideoListener(videoListener)
    }

    fun silentSwitchOn() {
        strategy.mute()
    }

    fun silentSwitchOff() {
        strategy.unmute()
    }

    fun start() {
        strategy.play()
    }

    fun pause() {
        strategy.pause()
    }

    private fun destroy() {
        strategy.release()
    }

    /**
     * Runs the base release first, then frees the engine, so the engine is released last.
     */
    override fun release() {
        super.release()
        destroy()
    }


    /**
     * Asks the engine for a cover before the click-eye view is shown.
     */
    override fun beforeDoSplashClickEyeReadyToShow() {
        strategy.captureCover()
    }

    override fun afterDoSplashClickEyeReadyToShow() {

    }

    /**
     * Playback events that the strategy reports to the listener set through setVideoListener.
     */
    interface VideoListener {

        fun onVideoStart()

        fun onVideoError(message: String)

        fun onVideoPause()

        fun onVideoEnd()
    }
}
