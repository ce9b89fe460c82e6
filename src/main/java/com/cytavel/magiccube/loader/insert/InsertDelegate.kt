/*
 * Sits between the content's callbacks and the listeners stored in DialogParams, forwarding each
 * callback to the matching listener and returning false when none is set. Two cases close the
 * dialog itself through the controller given to setInsert: the close-popup URL and refresh(). Both
 * dismiss with result true. Until setInsert is called, those two cases leave the dialog untouched.
 */
package com.cytavel.magiccube.loader.insert

import com.cytavel.magiccube.loader.DialogParams
import com.cytavel.magiccube.v2.click.AdapterFilter
import com.cytavel.magiccube.v2.click.AdapterListener
import com.cytavel.magiccube.v2.click.EventSink
import com.cytavel.magiccube.v2.click.ParamsListener
import com.cytavel.magiccube.v2.click.Refresher
import com.cytavel.magiccube.v2.click.TemplateData
import com.cytavel.magiccube.v2.click.UrlInterceptor
import com.cytavel.magiccube.v2.report.ReportData

internal class InsertDelegate(private val param: DialogParams) : ParamsListener.ParamsListenerAdapter(),
    UrlInterceptor, AdapterListener, Refresher, AdapterFilter {

    private var insert: InsertController? = null

    fun setInsert(insert: InsertDialogController) {
        this.insert = insert
    }

    override fun shouldOverrideUrl(url: String): Boolean {
        // Only an exact match of this URL counts. It is always reported as handled, even when no
        // controller has been set yet.
        if (url == "cytavel://cytavel.com/closepop") {
            insert?.dismissWithFlag(true)
            return true
        }
        return param.urlListener?.shouldOverrideUrl(url) ?: false
    }

    override fun filter(adapter: ReportData): Boolean {
        return param.adapterListener?.filter(adapter) ?: false
    }

    override fun onParams(params: Map<String, Any?>) {
        param.paramsListener?.onParams(params)
    }

    /**
     * Forwarded only when the configured listener is a ParamsListenerAdapter; any other listener
     * type does not get this call.
     */
    override fun onParamsWithNotifier(params: Map<String, Any?>, notifier: EventSink) {
        (param.paramsListener as? ParamsListener.ParamsListenerAdapter)
                ?.onParamsWithNotifier(params, notifier)
    }

    override fun onAdapterAttached(adapter: TemplateData) {
        param.viewListener?.onAdapterAttached(adapter)
    }

    override fun refresh() {
        insert?.dismissWithFlag(true)
    }
}
