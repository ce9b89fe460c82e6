/*
 * Routes a request by its URI scheme using SchemeRouter's sets. Unsupported schemes and plain http
 * or https end in error 403, other default schemes complete, and custom schemes go to
 * SchemeRouter.openUrl, whose result picks the callback.
 */
package com.cytavel.router

import android.text.TextUtils

class SchemeRequestHandler : RouteListener() {

    override fun handle(request: RouteRequest, callback: RouteCallback) {
        val uri = request.uri
        val scheme = uri.scheme
        if (SchemeRouter.isSupportedScheme(scheme)) {
            if (SchemeRouter.isCustomScheme(scheme)) {
                val showError = !SchemeRouter.openUrl(request.context, uri.toString())
                if (showError) {
                    callback.onComplete()
                } else {
                    callback.onError(200)
                }
            } else {
                //other supported scheme
                if (TextUtils.equals(scheme, "http") || TextUtils.equals(scheme, "https")) {
                    // dont support http or https
                    callback.onError(403)
                } else {
                    // Default schemes such as tel are accepted here, but this handler does not
                    // launch them.
                    callback.onComplete()
                }
            }
        } else {
            callback.onError(403)
        }
    }
}
