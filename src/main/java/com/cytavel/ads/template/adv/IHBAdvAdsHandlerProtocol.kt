/*
 * Callbacks a renderer uses to ask its host template to close the ad or report a render failure.
 */
package com.cytavel.ads.template.adv

import com.cytavel.ads.dataservice.model.HBAdCreativeBean

interface IHBAdvAdsHandlerProtocol {
    // 来自业务层的接口，执行关闭操作
    fun doCloseAd()
    fun onRenderFailed(creativeBean: HBAdCreativeBean, code: Int, msg: String)
}
