/*
 * Connects a ValueBridge to a MagicBoxLayout. On each change notification it reads a URL and a
 * data map from the bridge and loads them into the layout it created. Method requests that come
 * back from the loaded content are passed to the bridge's callMethod. Both the bridge and the
 * layout live in fields, so bindValueBridge and createView or createLayout must run before
 * notifyChange can load anything.
 */
package com.cytavel.magiccube.widget

import android.content.Context
import com.cytavel.magiccube.v2.LoadCallback
import com.cytavel.magiccube.v2.contract.CallbackBinder
import com.cytavel.magiccube.v2.contract.EngineBinder
import com.cytavel.magiccube.v2.contract.ExtendedRenderer
import com.cytavel.magiccube.v2.contract.ValueBridge
import com.cytavel.magiccube.v2.click.ParamsListener
import com.cytavel.magiccube.v2.config.CubeConfig
import com.cytavel.magiccube.v2.js.bridges.handlers.BridgeProto

class MagicBoxPresenter : EngineBinder, CallbackBinder, ExtendedRenderer<MagicBoxLayout> {

    /**
     * Set by bindValueBridge. Until then, reads in notifyChange yield null and no method calls are
     * forwarded.
     */
    private var handler: ValueBridge? = null

    override fun bindValueBridge(valueBridge: ValueBridge) {
        handler = valueBridge
    }

    override fun createView(context: Context): MagicBoxLayout {
        return createLayout(context)
    }

    fun createLayout(context: Context): MagicBoxLayout {
        val layout = MagicBoxLayout(context)
        // Only the most recently created layout is kept; notifyChange and release act on that one.
        this.layout = layout
        return layout
    }

    override fun setCallback(proto: BridgeProto) {

    }

    /**
     * The three arguments are unused. Each call reloads the layout from the current "c-url" and
     * "c-data" values.
     */
    override fun notifyChange(nativeRef: Any?, patch: Any?, update: Int) {
        val url = handler?.getString("c-url")
        @Suppress("UNCHECKED_CAST")
        val data = handler?.getMap("c-data") as? Map<String, *>
        val conf = CubeConfig.Builder().withDataListener(object : ParamsListener.ParamsListenerAdapter() {
            override fun onParams(params: Map<String, Any?>) {
                super.onParams(params)
                // get from cube eg:{"method": "onClick", "params":{}}
                val methodName = params.get("method") as? String
                if (!methodName.isNullOrBlank()) {
                    val reqParams = params.get("params") as? Map<*, *>
                    // For {"method":"onClick","params":{"a":1}} this calls callMethod("onClick",
                    // [{"a":1}]). A missing or non-map "params" passes null, and a blank or absent
                    // method sends nothing.
                    handler?.callMethod(methodName!!, reqParams?.let { listOf(reqParams) })
                }
            }
        }).build()
        // Skipped when no layout was created. Load success or failure is ignored by the no-op
        // callback.
        layout?.loadWithListener(url, data, conf, NoopLayoutCallback(), null)
    }

    override fun release() {
        layout?.refreshAll()
    }

    private var layout: MagicBoxLayout? = null

    class NoopLayoutCallback : LoadCallback {
        override fun onSuccess() {
        }

        override fun onFailure(code: Int, msg: String?) {

        }

    }
}
