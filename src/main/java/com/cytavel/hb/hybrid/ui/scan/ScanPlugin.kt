/*
 * Declares the scan plugin for the hybrid web host and picks the client for each page: a matching
 * A/B test result gives ScanViewHybridClient, otherwise HmsScanViewHybridClient when the HMS scan
 * classes load, and ScanViewHybridClient as the fallback.
 */
package com.cytavel.hb.hybrid.ui.scan

import android.content.Context
import com.cytavel.hb.hybrid.ui.scan.a.ScanEngineChecker
import com.cytavel.hb.hybrid.ui.scan.const_.ScanConstants
import com.cytavel.hb.web.hybridui.core.HybridContainer
import com.cytavel.hb.web.hybridui.core.HybridViewFactory
import com.cytavel.hb.web.hybridui.core.HybridWebContainer

/**
 * 扫码插件实现类
 * 在HMSScanKit可用时提供HMSScanKit扫码能力
 */
class ScanPlugin : HybridContainer {

    override val containerId: String
        get() = ScanConstants.pluginName

    override fun createHandler(context: Context, channel: HybridWebContainer): HybridViewFactory {
        // The A/B check comes first, so a matching test result skips the HMS client even on
        // devices where its classes exist.
        return if (ScanEngineChecker.isAbVersionMatched(context)) {
            ScanViewHybridClient(channel)
        }else if(ScanEngineChecker.isHmsScanKitAvailable(context)){
            return HmsScanViewHybridClient(channel)
        }else {
            ScanViewHybridClient(channel)
        }

    }

    /**
     * Delegates to the interface's default implementation.
     */
    override fun canHandle(context: Context, url: String): Boolean = super.canHandle(context,url)
}
