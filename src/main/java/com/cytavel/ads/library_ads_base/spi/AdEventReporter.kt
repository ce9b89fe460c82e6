package com.cytavel.ads.library_ads_base.spi

/**
 * 广告事件上报接口
 */
interface AdEventReporter {
    
    /**
     * 上报广告事件
     * 
     * @param category 事件分类
     * @param action 事件动作
     * @param params 自定义参数
     */
    fun report(
        category: String,
        action: String,
        params: HashMap<String, String>?
    )
}
