@file:JvmName("WebContainerSetup")

package com.cytavel.hb.web

import android.app.Application
import com.cytavel.hb.hybrid.ui.amap.AMapContainerFactory
import com.cytavel.hb.hybrid.ui.scan.ScanPlugin
import com.cytavel.hb.hybrid.ui.scan.const_.ScanConstants
import com.cytavel.hb.web.hybrid.service.HbHybridUiBridgeService
import com.cytavel.hb.web.hybridui.core.HybridContainer
import com.cytavel.hb.web.hybrid.service.OhoRealmHybridService
import com.dalbelio.hybrid.HybridServiceLoader
import com.sankuai.waimai.router.Router

/**
 * web容器业务集成配置
 *
 */
fun initialize(application: Application, block: WebConfigDsl.() -> Unit) {
    // The container's implementation behind HbWebFacade (WMRouter's generated table would hold this line).
    Router.registerService(WebApi::class.java, "oho", HbWebManager::class.java, true)
    // The native map inside a page (the generated table would hold this line too).
    Router.registerService(HybridContainer::class.java, "HbAMap", AMapContainerFactory::class.java, true)
    // The QR scanner inside a page (likewise).
    Router.registerService(HybridContainer::class.java, ScanConstants.pluginName, ScanPlugin::class.java, true)
    // The container's own JS bridges (the generated HybridServiceLoader table would hold these).
    HybridServiceLoader.register(OhoRealmHybridService::class.java)
    HybridServiceLoader.register(HbHybridUiBridgeService::class.java)
    // The block runs fully before the config is built, so setters may be called in any order
    // inside it.
    val dsl = WebConfigDsl()
    dsl.block()
    HbWebFacade.init(application, buildConfig(dsl))
}

/**
 * Server info is validated first, so a missing gateway, env or appName throws before any config
 * block runs.
 */
private fun buildConfig(dsl: WebConfigDsl): WebContainerConfig {
    val builder = WebContainerConfig.WebContainerConfigBuilder(dsl.info.build())
    // Blocks run in the order they were added; a later block overrides settings an earlier one
    // made.
    dsl.configBlocks.forEach { it(builder) }
    return builder.build()
}
