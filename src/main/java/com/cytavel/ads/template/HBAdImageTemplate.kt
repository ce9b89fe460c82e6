/*
 * An image view that fills the template and is bound through loadTemplateImage, the loader shared
 * with the GIF and image-and-text templates. That function chooses the source, starts the load and
 * forwards the outcome to an optional ImageLoadListener and to the base template's load result.
 */
package com.cytavel.ads.template

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.cytavel.ads.base.ImageLoadListener
import com.cytavel.ads.dataservice.model.TemplateBean
import com.cytavel.ads.template.base.BaseTemplate
import com.cytavel.ads.template.type.TemplateType
import com.cytavel.imageloader.ImageLoader
import com.cytavel.imageloader.ImageRequest
import java.io.File

/**
 * Image template ("temp_img"): shows the creative's image, from its downloaded cache file when
 * there is one, else from its url.
 */
class HBAdImageTemplate @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseTemplate(context, attrs, defStyleAttr) {

    private val imageView = ImageView(context).apply { scaleType = ImageView.ScaleType.FIT_XY }
    private var imageLoadListener: ImageLoadListener? = null

    init {
        addView(imageView, FrameLayout.LayoutParams(-1, -1))
    }

    override var templateType: TemplateType = TemplateType("temp_img")

    override val view: View
        get() = this

    override fun setInsertCLickListener(insertClickListener: ITemplate.InsertClickListener?) {
    }

    fun setImageLoadListener(listener: ImageLoadListener?) {
        imageLoadListener = listener
    }

    override fun bindingData(templateBean: TemplateBean?) {
        loadTemplateImage(imageView, templateBean, imageLoadListener)
    }
}

/**
 * Loads the template's image into [imageView]; the template load and the image listener are told
 * the result. A template without an image source fails at once.
 */
internal fun BaseTemplate.loadTemplateImage(
    imageView: ImageView,
    templateBean: TemplateBean?,
    listener: ImageLoadListener?
) {
    // A cache path counts only if it names an existing regular file; a path whose file was deleted
    // falls back to the image url.
    val source = templateBean?.getSegmentCacheFilePath()?.takeIf { File(it).isFile }
        ?: templateBean?.image?.url
    // Null, empty and whitespace-only sources all fail here before any load starts, and the
    // listener is told before the template.
    if (source.isNullOrBlank()) {
        listener?.onImageLoadError("图片地址为空")
        onTemplateLoadFailed("图片地址为空")
        return
    }
    // The first callback handles failure and the second handles success. Each tells the listener
    // first, then the base template.
    ImageLoader.loadStrategyWithCallbacks(ImageRequest.create(source), imageView, {
        listener?.onImageLoadError("图片加载失败: $source")
        onTemplateLoadFailed("图片加载失败")
    }, {
        listener?.onImageLoaded()
        onTemplateLoadSuccess()
    })
}
