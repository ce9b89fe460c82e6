package com.cytavel.hb.hybrid.ui.scan

import android.content.Context
import android.util.Log
import android.view.View
import androidx.lifecycle.Lifecycle
import com.cytavel.hb.web.hybridui.core.HybridViewFactory
import com.cytavel.hb.web.hybridui.core.HybridWebContainer

/**
 * The scanner client on HMS ScanKit, which ScanPlugin picks only when ScanEngineChecker finds the
 * ScanKit classes. ScanKit is not in this build (no registry serves it), so that check never passes
 * here; were the client asked, it shows no view, and the page gets no loaded event.
 */
class HmsScanViewHybridClient(private val channel: HybridWebContainer) : HybridViewFactory {

    override fun getViewType(): String = "OhoHybridScan"

    override fun createView(context: Context, lifecycle: Lifecycle, id: String): View? {
        Log.w("HmsScanViewHybridClient", "HMS ScanKit is not in this build: no scan view for page ${channel.getPageId()}")
        return null
    }

    override fun handleMessage(content: String, callback: HybridViewFactory.ResultCallback) {
    }

    override fun destroy() {
    }
}
