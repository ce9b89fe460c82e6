/*
 * Reports the display outcome of a preloaded splash ad. onError marks the selected creative with
 * check state 1007 and then reports failure code 24 under the reporter's session id, both to
 * ReportManager and to the reporter itself.
 */
package com.cytavel.ads.widget.splash.hotsplash.loader

import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.reporter.ReportManager
import com.cytavel.ads.reporter.SplashReporter

class SplashShowCallback(
    val params: HotSplashPreloadApi.PreloadParams,
    val adSource: HBAdSourcesBean,
    val creativeBean: HBAdCreativeBean,
    val session: SplashReporter
) :
    HotSplashPreloadApi.ExposureListener {
    override fun onExposed() {

    }

    override fun onError(msg: String) {
        // 标记选中素材的校验状态
        ReportManager.setCreativeCheckState(session.sessionId, creativeBean,1007, msg)
        // 无法展示时按失败上报
        val errorCode = 24
        ReportManager.reportFailure(session.sessionId, errorCode, msg)
        session.reportShowFailure(errorCode, msg)
    }
}
