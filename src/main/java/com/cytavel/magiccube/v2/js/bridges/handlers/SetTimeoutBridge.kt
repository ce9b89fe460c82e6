/*
 * Schedules the script's callback to run after delayMillis on the card's session state, keyed by a
 * token taken from the bridge name's hash. That same token is cancelled on create, resume and
 * release, so a pending callback does not fire across those lifecycle changes.
 */
package com.cytavel.magiccube.v2.js.bridges.handlers

import android.app.Activity
import com.cytavel.magiccube.v2.js.model.JsArgs
import com.cytavel.magiccube.v2.js.model.JsCallParams

class SetTimeoutBridge : BaseBridge(), BridgeBase {

    override fun call(main: BridgeParams, callParams: JsCallParams?, args: JsArgs?) {
        if (!isAttached()) {
            return
        }
        // 执行动作首先得拿到传进来的 Activity
        val activity = context
        if (activity !is Activity) {
            return
        }
        // 拿到 config
        val config = renderConfig() ?: return
        // 拿到回调参数对象
        val params = args?.getObject(0) ?: return

        if (params.isEmpty() || params.isInvalid()) {
            return
        }
        // 没有callback 数据，那么调用这个API 啥都不做
        if (!params.hasKey("callback")) {
            return
        }
        // delayMillis is read as a string; a missing or non-numeric value, such as "abc", ends the
        // call without scheduling anything.
        val delayTime = params.getString("delayMillis")?.toLongOrNull() ?: return

        styleController()?.sessionState?.postDelayed(Runnable {
            // The runnable checks again when it fires, because the card may have detached or the
            // params been released during the delay.
            if (!isAttached() || main.isReleased) {
                cancelTimeout()
                return@Runnable
            }
            invokeCallback(params, "callback", null)
        }, getBridgeName().hashCode(), delayTime)
    }

    override fun onCreate() {
        super.onCreate()
        cancelTimeout()
    }

    override fun onResume() {
        super.onResume()
        cancelTimeout()
    }

    override fun onRelease() {
        super.onRelease()
        cancelTimeout()
    }

    override fun getBridgeName(): String {
        return "setTimeout"
    }

    /* 取消 Timeout 回调 */
    private fun cancelTimeout() {
        styleController()?.sessionState?.cancel(getBridgeName().hashCode())
    }
}
