/*
 * Routes a clicked url to the first available handler: the constructor callback, then the host's
 * eventListener, then RpxParser.defaultUrlHandler. The default handler is also called when the
 * eventListener's shouldOverrideUrl returns false. When the callback is set, no other handler
 * runs.
 */
package com.cytavel.magiccube.v2.click

import android.view.View
import com.cytavel.magiccube.parser.util.RpxParser
import com.cytavel.magiccube.parser.widget.BaseWidgetView
import com.cytavel.magiccube.v2.config.CubeConfig

class UrlClickHandler(private var host: CubeConfig?, private val urlCallback: ((String) -> Unit)?) :
    TextBinder {

    override fun bindText(baseWidget: BaseWidgetView<View>, url: String) {
        val urlCallback = urlCallback
        if (null != urlCallback) {
            urlCallback.invoke(url)
            return
        }
        if (null != host?.eventListener) {
            // Fall back to the global handler when the listener does not take the url
            if (!host!!.eventListener!!.shouldOverrideUrl(url)) {
                RpxParser.defaultUrlHandler?.invoke(url)
            }
        } else {
            RpxParser.defaultUrlHandler?.invoke(url)
        }
    }
}
