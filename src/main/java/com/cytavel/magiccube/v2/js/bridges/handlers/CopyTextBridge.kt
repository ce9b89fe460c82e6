/*
 * Copies the `content` parameter to the clipboard through the global starter context and reports
 * success, or fails with -1 when content is absent or blank.
 */
package com.cytavel.magiccube.v2.js.bridges.handlers

import com.cytavel.magiccube.util.CommonUtils
import com.cytavel.magiccube.v2.config.CubeManager
import com.cytavel.magiccube.v2.log.logError

class CopyTextBridge : BridgeHandler {

    override fun handle(proto: BridgeContext) {
        val content = proto.getParam("content")
        if (content.isNullOrBlank()) {
            logError("copyText() api 必须设置 content！")
            proto.fail(-1, "复制失败!", null)
            return
        }

        // Success is reported right after the copy call, without checking its outcome.
        CommonUtils.copyToClipboard(CubeManager.starter.context, content)
        proto.success(null)
    }

    override fun onShow() {}
    override fun onHide() {}
    override fun onDestroy() {}

    companion object {
        const val METHOD_NAME = "copyText"
    }
}
