/*
 * Builds a vertical layout in code, in which the image fills the height the two text lines leave.
 * bindingData hides each text view whose field is null or empty, then loads the image.
 */
package com.cytavel.ads.template

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.cytavel.ads.dataservice.model.TemplateBean
import com.cytavel.ads.template.base.BaseTemplate
import com.cytavel.ads.template.type.TemplateType

/**
 * Image and text template ("temp_img_text"): the creative's image with its title and description
 * below it.
 */
class HBAdImageAndTextTemplate @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseTemplate(context, attrs, defStyleAttr) {

    /**
     * CENTER_CROP fills the image area and crops the overflow, keeping the aspect ratio.
     */
    private val imageView = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
    private val titleView = TextView(context)
    private val descView = TextView(context)

    init {
        addView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            // Height 0 with weight 1 gives the image all the height left after the wrap-content
            // texts are measured.
            addView(imageView, LinearLayout.LayoutParams(-1, 0, 1f))
            addView(titleView, LinearLayout.LayoutParams(-2, -2))
            addView(descView, LinearLayout.LayoutParams(-2, -2))
        }, LayoutParams(-1, -1))
    }

    override var templateType: TemplateType = TemplateType("temp_img_text")

    override val view: View
        get() = this

    override fun setInsertCLickListener(insertClickListener: ITemplate.InsertClickListener?) {
    }

    override fun bindingData(templateBean: TemplateBean?) {
        titleView.text = templateBean?.title
        // A null bean hides both texts, because title and desc are then null.
        titleView.visibility = if (templateBean?.title.isNullOrEmpty()) View.GONE else View.VISIBLE
        descView.text = templateBean?.desc
        descView.visibility = if (templateBean?.desc.isNullOrEmpty()) View.GONE else View.VISIBLE
        // No image listener is passed here, so only the base template's load callbacks learn the
        // result.
        loadTemplateImage(imageView, templateBean, null)
    }
}
