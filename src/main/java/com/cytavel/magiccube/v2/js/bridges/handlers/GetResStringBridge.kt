/*
 * Answers getResString synchronously by reading the first argument as a key and returning what
 * getString gives for it; the lifecycle hooks do nothing.
 */
package com.cytavel.magiccube.v2.js.bridges.handlers

/**
 * getResString：以第一个参数为 key 读取资源字符串。
 */
class GetResStringBridge : ExtendedBridgeHandler {

    override fun handleWithResult(proto: BridgeContext): Any? {
        // A null first argument returns null before getString is called.
        val stringId = proto.getStringAt(0) ?: return null
        return proto.getString(stringId)
    }

    override fun onShow() {
    }

    override fun onHide() {
    }

    override fun onDestroy() {
    }

    override fun isEnabled(): Boolean {
        return false
    }

    companion object {
        const val NAME = "getResString"
    }
}
