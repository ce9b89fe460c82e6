/*
 * Exposes one JavaScript-callable method that forwards the current web view and the call's model
 * to the facade's performance callback as a page-loaded event; with no callback set it does
 * nothing.
 */
package com.cytavel.hb.web.hybrid.service

import com.dalbelio.hybrid.BaseHybridService
import com.dalbelio.hybrid.JsCallProto
import com.carykey.hybrid.annotation.HybridMethod
import com.carykey.hybrid.annotation.HybridService
import com.cytavel.hb.web.HbWebFacade

@HybridService(name = "OhoRealmHybridService")
class OhoRealmHybridService : BaseHybridService() {
    @HybridMethod
    fun monitorWebContainerPerformance(jsCallProto: JsCallProto) {
        HbWebFacade.getPerformanceCallback()?.onPageLoaded(webView, jsCallProto.model)
    }

}
