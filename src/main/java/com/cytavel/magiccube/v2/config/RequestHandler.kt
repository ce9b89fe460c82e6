/*
 * Host contract for a network request described by JSON. It reports a result map, or an error code
 * and message.
 */
package com.cytavel.magiccube.v2.config

import android.app.Activity
import org.json.JSONObject

interface RequestHandler{
    fun startRequest(context: Activity, action: JSONObject, callBack: (obj: HashMap<String, Any>) -> Unit,
                     error: (code: Int, msg: String) -> Unit)
}
