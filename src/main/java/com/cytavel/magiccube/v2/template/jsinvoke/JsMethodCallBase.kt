/*
 * Holds the name and arguments of a JS method call. It gives subclasses two helpers: one converts
 * the arguments into JsArgs for a given context, and one reports a failure along with the
 * arguments serialized to JSON.
 */
package com.cytavel.magiccube.v2.template.jsinvoke

import com.alibaba.fastjson.JSONArray
import com.cytavel.magiccube.parser.core.ErrorCodes
import com.cytavel.magiccube.v2.monitor.trace.PageLoadTracker
import com.cytavel.magiccube.v2.js.JsValueConverter
import com.cytavel.magiccube.v2.js.model.JsArgs
import com.quickjs.JSContext

open class JsMethodCallBase {
    var methodName = ""
    var args: List<Any?>? = null
    var errorListener: PageLoadTracker? = null

    protected fun reportError(t: Throwable) {
        // Null or empty args, or args that fastjson fails to serialize, give an empty string, so
        // the error is still reported.
        val json = args?.takeIf { it.isNotEmpty() }?.let {
            runCatching {
                JSONArray.toJSONString(args)
            }.getOrNull()
        }.orEmpty()

        // Nothing is reported when errorListener is null.
        errorListener?.reportMethodError(
            ErrorCodes.StatusCodes.jsInvokeError(),
            t.toString(),
            methodName, json
        )
    }

    protected fun toJsArgs(jsContext: JSContext): JsArgs? {
        // Returns null for null or empty args, so the function is called with no arguments.
        return args?.takeIf { it.isNotEmpty() }?.let {
            JsArgs(jsContext, null, JsValueConverter.toJsArray(it, jsContext))
        }
    }
}
