/*
 * Pairs a load result holding an HBAdSourcesBean with the PreloadParams of its request.
 */
package com.cytavel.ads.widget.splash.hotsplash.loader

import com.cytavel.ads.dataservice.model.HBAdSourcesBean

class PreloadResult constructor(code: Int, msg: String, params: HotSplashPreloadApi.PreloadParams) :
    LoadResult<HBAdSourcesBean>(code, msg) {
    var params = params
        get() = field
}
