/*
 * Host bridge for native actions described as JSON objects. Both methods answer asynchronously
 * through a JSONObject callback.
 */
package com.cytavel.magiccube.v2.config

import android.content.Context
import org.json.JSONObject

interface NativeActionHandler {

    fun handleAction(context: Context, action: JSONObject, callback: (JSONObject) -> Unit)

    fun handleActionResult(context: Context, action: JSONObject, callback: (JSONObject) -> Unit)

}
