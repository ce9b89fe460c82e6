/*
 * Serves the script's share call: it reads the share fields from the "params" map and may capture
 * a node as a bitmap. It then either saves that bitmap to the gallery (shareType "5") or hands
 * everything to an activity-scoped ShareHelper. Results go back to the script as "success" or
 * "error" callbacks carrying the share type, and each callback is skipped once the bridge params
 * are released.
 */
package com.cytavel.magiccube.v2.js.bridges.handlers

import android.graphics.Bitmap
import com.cytavel.magiccube.c.ActivityScopeCache
import com.cytavel.magiccube.c.ShareHelper
import com.cytavel.magiccube.util.CommonUtils
import com.cytavel.magiccube.util.runSafely
import com.cytavel.magiccube.v2.config.CubeConstants
import com.cytavel.magiccube.v2.js.model.JsArgs
import com.cytavel.magiccube.v2.js.model.JsCallParams

class ShareBridge : BaseBridge(), BridgeBase {

    /**
     * Set only inside the posted share block, and released in onRelease.
     */
    private var shareHelper: ShareHelper? = null

    override fun call(
        main: BridgeParams,
        callParams: JsCallParams?,
        args: JsArgs?
    ) {
        if (!isAttached()) {
            return
        }
        // 执行动作首先得拿到传进来的 Activity
        val context = getActivity() ?: return
        // 拿到 config
        val config = renderConfig() ?: return
        // 拿到回调参数对象
        val jsObject = args?.getObject(0) ?: return

        if (jsObject.isEmpty() || jsObject.isInvalid()) {
            return
        }

        if (!CommonUtils.isActivityAlive(context)) {
            return
        }
        val shareParamMap = jsObject.getMap("params")

        // Every field falls back to an empty string except shareType and the mini-program fields;
        // a missing or non-numeric miniProgramType becomes 0.
        val nodeId = shareParamMap?.get("nodeId")?.toString() ?: ""
        val shareType = shareParamMap?.get("shareType")?.toString() //若为5 代表是保存图片到本地的逻辑 不在这里分享
        val shareImageUrl = shareParamMap?.get("mediaType")?.toString() ?: ""
        val title = shareParamMap?.get("title")?.toString() ?: ""
        val desc = shareParamMap?.get("desc")?.toString() ?: ""
        val content = shareParamMap?.get("content")?.toString() ?: ""
        val shareUrl = shareParamMap?.get("shareUrl")?.toString() ?: ""
        val shareImageLinkUrl = shareParamMap?.get("shareImageUrl")?.toString() ?: ""

        val miniProgramUserName = shareParamMap?.get("miniProgramUserName")?.toString()
        val miniProgramPath = shareParamMap?.get("miniProgramPath")?.toString()
        val miniProgramType = shareParamMap?.get("miniProgramType")?.toString()?.toIntOrNull() ?: 0

        // 截屏
        val bitmap = loadShareImage(
            nodeId = nodeId, shareImageUrl = shareImageUrl,
            shareType = shareType
        )
        //保存图片到本地的逻辑 不涉及到分享
        if (shareType == "5") {
            CommonUtils.saveBitmapToGallery(context, bitmap) {
                if (!main.isReleased) {
                    if (it) {
                        invokeCallback(jsObject, "success", JsArgs(main.quickJs).add(shareType))
                    } else {
                        invokeCallback(jsObject, "error", JsArgs(main.quickJs).add(shareType))
                    }
                }
            }
            return
        }
        // The share fields travel in CubeConstants under different names: shareType goes into
        // title, mediaType into subtitle, title into content, desc into confirmText, content into
        // cancelText, shareUrl into imageUrl and shareImageUrl into linkUrl.
        val wkShareInfo = CubeConstants().apply {
            this.title = shareType
            this.subtitle = shareImageUrl
            this.content = title
            this.confirmText = desc
            this.cancelText = content
            this.imageUrl = shareUrl
            this.linkUrl = shareImageLinkUrl
            this.bitmap = bitmap
            //小程序
            this.extraInfo = miniProgramPath
            this.displayType = miniProgramType
            this.footerText = miniProgramUserName
        }

        post {
            if (!isAttached() || !CommonUtils.isActivityAlive(context)) {
                return@post
            }
            // The helper is cached per activity under a fixed key, so share calls from the same
            // activity reuse one instance.
            shareHelper = ActivityScopeCache.getOrCreateForActivity(context, "share_WKShareHelper") {
                ShareHelper()
            }
            shareHelper?.share(context, wkShareInfo) { jsShareType: String, success: Boolean ->
                runSafely {
                    if (main.isReleased || !CommonUtils.isActivityAlive(context)) {
                        return@runSafely
                    }
                    if (success) {
                        invokeCallback(jsObject, "success", JsArgs(main.quickJs).add(jsShareType))
                    } else {
                        invokeCallback(jsObject, "error", JsArgs(main.quickJs).add(jsShareType))
                    }
                }
            }
        }
    }


    private fun loadShareImage(nodeId: String?, shareImageUrl: String?, shareType: String?): Bitmap? {
        if (nodeId.isNullOrBlank()) {
            return null
        }
        // mediaType 为 2 或需要保存图片时，才截取节点图片
        if (shareImageUrl != "2" && shareType != "5") {
            return null
        }
        val bitmap = styleController()?.findNode(nodeId)?.captureBitmap()
        if (bitmap != null) {
            // The longer side is scaled down to 500 px and the aspect ratio is kept: 1000x600
            // gives a scale of 0.5 and a 500x300 bitmap, while 400x300 gives 1.25 and is returned
            // unscaled.
            val scale = 500.0 / maxOf(bitmap.width, bitmap.height)
            return if (scale >= 1.0) bitmap else Bitmap.createScaledBitmap(
                bitmap, (bitmap.width * scale).toInt().coerceAtLeast(1), (bitmap.height * scale).toInt().coerceAtLeast(1), true)
        }
        return bitmap
    }

    override fun getBridgeName(): String {
        return "share"
    }

    override fun onRelease() {
        super.onRelease()
        shareHelper?.release()
    }
}
