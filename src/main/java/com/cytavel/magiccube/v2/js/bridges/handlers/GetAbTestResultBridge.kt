/*
 * Answers `getABTestResult` by passing the context and `params` to the global action handler's
 * handleActionResult and replying with its callback value. A missing `params` object fails with
 * -1, and a missing context or action handler leaves the call unanswered.
 */
package com.cytavel.magiccube.v2.js.bridges.handlers

import com.cytavel.magiccube.v2.config.CubeManager
import com.cytavel.magiccube.v2.method.BridgeHandler

class GetAbTestResultBridge : BridgeHandler {

    override fun dispatchCall(methodName: String, proto: BridgeProto) {
        val context = proto.context ?: return
        val params = proto.params?.optJSONObject("params")
        if (params == null) {
            proto.fail(-1, "params is empty!", null)
            return
        }

        CubeManager.getActionHandler()
            ?.handleActionResult(context, params) { proto.success(it) }
    }

    companion object {
        const val METHOD_NAME = "getABTestResult"
    }
}
