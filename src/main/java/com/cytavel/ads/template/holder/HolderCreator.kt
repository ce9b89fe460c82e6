/*
 * Declares how ad templates are created, either by type or from a creative bean, and wired to
 * feedback and display objects. The last three hooks do nothing by default, so implementers
 * override only the ones they need.
 */
package com.cytavel.ads.template.holder

import android.content.Context
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.feedback.FeedbackPresenter
import com.cytavel.ads.template.ITemplate
import com.cytavel.ads.widget.CreativeDisplay

interface HolderCreator {

    fun createTemplate(context: Context, type: Int): ITemplate?

    fun createTemplateWithBean(
        context: Context, type: Int, any: Any,
        presenter: FeedbackPresenter?,
        display: CreativeDisplay?,
    ): ITemplate?

    fun bindTemplate(
        context: Context,
        template: ITemplate,
        data: HBAdCreativeBean,
        type: Int,
        presenter: FeedbackPresenter?,
        display: CreativeDisplay?,
    )

    fun onCreativeReceived(creativeBean: HBAdCreativeBean) {

    }

    fun reset() {

    }

    fun release() {

    }
}
