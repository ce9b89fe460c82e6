/*
 * Calls a named JS function through the bridge handle passed to handle, and sends any failure
 * reported through onError to the base class's error report.
 */
package com.cytavel.magiccube.v2.template.jsinvoke

import com.cytavel.magiccube.v2.js.JsCallback
import com.cytavel.magiccube.v2.js.model.BridgeArgs
import com.cytavel.magiccube.v2.log.logDebug

class JsMethodInvoker : JsMethodCallBase(), JsCallback {

    override fun onError(t: Throwable) {
        reportError(t)
    }

    override fun handle(objHandle: BridgeArgs) {
        val funcStart = System.currentTimeMillis()
        // If the function is undefined, the call is skipped without error, but the duration is
        // still logged.
        if (objHandle.hasFunction(methodName)) {
            val jsArgs = toJsArgs(objHandle.jsContext)
            objHandle.callFunction(methodName, jsArgs)
        }
        // The duration is in milliseconds and includes the hasFunction check and the argument
        // conversion.
        logDebug("Thread[${Thread.currentThread().name}] invokeMethod $methodName() >>  duration: ${System.currentTimeMillis() - funcStart}")
    }
}
