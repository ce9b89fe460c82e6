/*
 * Handles playLottie by finding the node named by params.nodeId. If that node's view is a
 * LottieWidget, it posts a call that sets the progress range to minProgress..maxProgress as
 * floats.
 */
package com.cytavel.magiccube.v2.js.bridges.handlers

import com.cytavel.magiccube.parser.widget.LottieWidget
import com.cytavel.magiccube.v2.method.BridgeHandler

/**
 * 播放 Lottie 动画的桥接。
 * 用于调整 Lottie 的播放区间，触发动画效果执行。
 */
class PlayLottieBridge : BridgeHandler {

    override fun dispatchCall(methodName: String, proto: BridgeProto) {
        val bridge = proto as? BridgeContext ?: return
        val params = proto.params?.optJSONObject("params") ?: return
        val nodeId = params.optString("nodeId") ?: return
        val node = bridge.getNode(nodeId) ?: return
        val lottie = node.view as? LottieWidget ?: return

        // Both bounds default to -1.0, so an absent or negative value on either side cancels the
        // call. For example, minProgress 0.2 with no maxProgress does nothing.
        val min = params.optDouble("minProgress", -1.0)
        val max = params.optDouble("maxProgress", -1.0)
        if (min < 0 || max < 0) {
            return
        }
        bridge.post {
            setProgressRange(lottie, min, max)
        }
    }

    companion object {
        const val NAME = "playLottie"
    }

    private fun setProgressRange(lottie: LottieWidget, min: Double, max: Double) {
        lottie.setProgressRange(min.toFloat(), max.toFloat())
    }
}
