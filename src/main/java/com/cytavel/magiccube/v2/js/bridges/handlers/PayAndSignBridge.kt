/*
 * Handles payAndSign by passing the call's nested params object and the context's Activity to the
 * request handler that CubeManager supplies for that Activity. Each failed precondition is
 * reported through proto.fail with code -1 and a fixed message. The handler's two callbacks map to
 * success with no data, or to fail with the handler's description.
 */
package com.cytavel.magiccube.v2.js.bridges.handlers

import com.cytavel.magiccube.util.ActivityUtils
import com.cytavel.magiccube.util.CommonUtils
import com.cytavel.magiccube.v2.config.CubeManager

/**
 * 委托 Native 实现 payAndSign 能力。
 * Native 未提供实现时直接返回 `暂不支持`。
 */
class PayAndSignBridge : BridgeHandler {

    override fun handle(proto: BridgeContext) {
        val params = proto.params?.optJSONObject("params")
        if (params == null) {
            proto.fail(-1, "\u5165\u53c2\u4e0d\u53ef\u7528", null)
            return
        }
        val activity = CommonUtils.getActivity(proto.context)
        if (activity == null) {
            proto.fail(-1, "\u4e0a\u4e0b\u6587\u9519\u8bef", null)
            return
        }
        val requestHandler = CubeManager.getRequestHandler(activity)
        if (requestHandler == null) {
            proto.fail(-1, "\u6682\u4e0d\u652f\u6301", null)
            return
        }
        requestHandler.startRequest(activity, params, { handle ->
            if (!ActivityUtils.isActivityValid(activity)) return@startRequest
            proto.success(null)
        }, { name, desc ->
            if (!ActivityUtils.isActivityValid(activity)) return@startRequest
            proto.fail(-1, desc, null)
        })
    }

    override fun onShow() = Unit

    override fun onHide() = Unit

    override fun onDestroy() = Unit

    companion object {
        const val NAME = "payAndSign"
    }
}
