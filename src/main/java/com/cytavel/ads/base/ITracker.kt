package com.cytavel.ads.base

import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.reporter.ReportPayload

interface ITracker {

    /**
     * ## 接收埋点事件
     *
     * @param creativeBean 创意实体
     * @param eventType 事件类型
     * @param source 事件来源(位置)
     * @param trackExtend 透传的拓展参数
     */
    fun trackEvent(creativeBean: HBAdCreativeBean, eventType: Int, source: String?, trackExtend:ReportPayload?)

    /**
     * * ## 展示事件
     */
    fun trackExposure(creativeBean: HBAdCreativeBean, extend: ReportPayload) {}

    /**
     * * ## 点击事件
     */
    fun trackClick(creativeBean: HBAdCreativeBean, trackExtend: ReportPayload?)

    /**
     * * ## 转化事件
     */
    fun trackConversion(creativeBean: HBAdCreativeBean, trackExtend: ReportPayload?)

    /**
     * * ## 关闭事件
     */
    fun trackClose(creativeBean: HBAdCreativeBean, trackExtend: ReportPayload?)

}
