/*
 * Host contract that runs a map request for an Activity and reports a result map or an error code
 * and message.
 */
package com.cytavel.magiccube.v2.config

import android.app.Activity

interface MapRequestHandler{
    fun startMapRequest(
        activity: Activity,
        params: Map<String, Any?>,
        onSuccess: (HashMap<String, Any>) -> Unit,
        onError: (Int, String) -> Unit
    )
}
