/*
 * bindingData picks the source, registers failure and composition listeners, then starts the load.
 * The animation only starts playing once its composition has loaded, and release stops it.
 */
package com.cytavel.ads.template

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.cytavel.ads.base.ImageLoadListener
import com.cytavel.ads.dataservice.model.TemplateBean
import com.cytavel.ads.template.base.BaseTemplate
import com.cytavel.ads.template.type.TemplateType
import java.io.File
import java.io.FileInputStream

/**
 * Lottie template ("temp_gif_json"): plays the creative's Lottie JSON animation in a loop, from
 * its downloaded cache file when there is one, else from its url.
 */
class HBAdLottieAnimationTemplate @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseTemplate(context, attrs, defStyleAttr) {

    private val animationView = LottieAnimationView(context).apply {
        // Loops until cancelAnimation is called in release.
        repeatCount = LottieDrawable.INFINITE
    }
    private var imageLoadListener: ImageLoadListener? = null

    init {
        addView(animationView, FrameLayout.LayoutParams(-1, -1))
    }

    override var templateType: TemplateType = TemplateType("temp_gif_json")

    override val view: View
        get() = this

    override fun setInsertCLickListener(insertClickListener: ITemplate.InsertClickListener?) {
    }

    fun setImageLoadListener(listener: ImageLoadListener?) {
        imageLoadListener = listener
    }

    override fun bindingData(templateBean: TemplateBean?) {
        val cacheFile = templateBean?.getSegmentCacheFilePath()?.takeIf { File(it).isFile }
        val url = templateBean?.image?.url
        // Fails only when both sources are missing; a cache path alone or a url alone is enough.
        if (cacheFile.isNullOrBlank() && url.isNullOrBlank()) {
            imageLoadListener?.onImageLoadError("动画地址为空")
            onTemplateLoadFailed("动画地址为空")
            return
        }
        // Registered before the load starts, so the load's result reaches it.
        animationView.setFailureListener {
            imageLoadListener?.onImageLoadError("动画加载失败: ${it.message}")
            onTemplateLoadFailed("动画加载失败")
        }
        // Playback starts here rather than at bind time, and success is reported only once a
        // composition exists.
        animationView.addLottieOnCompositionLoadedListener {
            animationView.playAnimation()
            imageLoadListener?.onImageLoaded()
            onTemplateLoadSuccess()
        }
        if (!cacheFile.isNullOrBlank()) {
            // The file path is passed as Lottie's cache key for this composition.
            animationView.setAnimation(FileInputStream(cacheFile), cacheFile)
        } else {
            // Without a usable cache file, Lottie fetches the url itself.
            animationView.setAnimationFromUrl(url)
        }
    }

    override fun release() {
        // Runs the base cleanup first, then stops the looping animation.
        super.release()
        animationView.cancelAnimation()
    }
}
