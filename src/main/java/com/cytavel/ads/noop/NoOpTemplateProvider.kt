/*
 * Singleton AdvertiserConfig whose only override, createTemplate, ignores slotId and model and
 * never returns a TemplateBean.
 */
package com.cytavel.ads.noop

import com.cytavel.ads.dataservice.model.Model
import com.cytavel.ads.dataservice.model.TemplateBean
import com.cytavel.ads.provider.AdvertiserConfig

// 占位实现，调用即抛出 NotImplementedError
object NoOpTemplateProvider : AdvertiserConfig {
    override fun createTemplate(slotId: String?, model: Model?): TemplateBean {
        TODO("Not yet implemented")
    }
}
