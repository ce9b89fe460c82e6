/*
 * Uses the same rendering path as the image template. bindingData hands the image view and the
 * optional listener to loadTemplateImage, which reports success or failure to both the listener
 * and the base template.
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

/**
 * GIF template ("temp_gif"): shows the creative's animated image like [HBAdImageTemplate].
 */
class HBAdGifTemplate @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseTemplate(context, attrs, defStyleAttr) {

    /**
     * FIT_XY stretches the frames to the template's full size, ignoring aspect ratio.
     */
    private val imageView = ImageView(context).apply { scaleType = ImageView.ScaleType.FIT_XY }
    private var imageLoadListener: ImageLoadListener? = null

    init {
        addView(imageView, FrameLayout.LayoutParams(-1, -1))
    }

    override var templateType: TemplateType = TemplateType("temp_gif")

    override val view: View
        get() = this

    override fun setInsertCLickListener(insertClickListener: ITemplate.InsertClickListener?) {
    }

    /**
     * Set this before bindingData; only the listener present at bind time is told the result.
     */
    fun setImageLoadListener(listener: ImageLoadListener?) {
        imageLoadListener = listener
    }

    override fun bindingData(templateBean: TemplateBean?) {
        loadTemplateImage(imageView, templateBean, imageLoadListener)
    }
}
