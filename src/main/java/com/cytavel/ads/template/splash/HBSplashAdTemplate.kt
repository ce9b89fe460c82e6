/*
 * Splash ad template that serves as its own view and reports the video template type. It accepts
 * template data and an insert-click listener but does nothing with either.
 */
package com.cytavel.ads.template.splash

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.cytavel.ads.dataservice.model.TemplateBean
import com.cytavel.ads.template.ITemplate
import com.cytavel.ads.template.base.BaseTemplate
import com.cytavel.ads.template.type.TemplateType

/**
 * splash模板化
 */
class HBSplashAdTemplate @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0
) : BaseTemplate(context, attributeSet, defStyle) {
    override val view: View
        get() = this

    /**
     * Each template holds its own TemplateType instance, and the setter lets callers replace it.
     */
    override var templateType: TemplateType = TemplateType(TemplateType.TEMP_VIDEO)

    override fun bindingData(templateBean: TemplateBean?) {

    }

    override fun setInsertCLickListener(insertClickListener: ITemplate.InsertClickListener?) {

    }


}
