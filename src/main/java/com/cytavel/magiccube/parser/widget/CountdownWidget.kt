/*
 * Handles visibility callbacks by reporting the bound template to the page service through
 * onAdapterAttached. onVisible reports with code 0 and then runs the model's action. onHidden
 * reports with code 3001 and runs nothing. Both do nothing when no template is bound.
 */
package com.cytavel.magiccube.parser.widget

import android.content.Context
import com.cytavel.magiccube.v2.click.TemplateData
import com.cytavel.magiccube.v2.click.VisibilityListener
import com.cytavel.magiccube.v2.log.debug

class CountdownWidget constructor(context: Context) : ContainerWidget(context), VisibilityListener {
    override fun onVisible() {
        debug("倒计时结束")
        template?.let {
            val templateData = TemplateData.TemplateDataImpl(it, 0)
            getPageContext()?.service?.onAdapterAttached(templateData)
            val action = it.viewModel.action
            runAction(action?.color, it)
        }
    }

    override fun onHidden() {
        debug("倒计时过期")
        template?.let {
            val templateData = TemplateData.TemplateDataImpl(it, 3001)
            getPageContext()?.service?.onAdapterAttached(templateData)
        }
    }
}
