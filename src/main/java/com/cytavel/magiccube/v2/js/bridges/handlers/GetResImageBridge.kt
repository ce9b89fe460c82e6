/*
 * Answers getResImage synchronously by reading the first argument as a key and returning what
 * getStringOrEmpty gives for it; the lifecycle hooks do nothing.
 */
package com.cytavel.magiccube.v2.js.bridges.handlers

/**
 * getResImage：以第一个参数为 key 读取资源。
 */
class GetResImageBridge : ExtendedBridgeHandler {

    override fun handleWithResult(proto: BridgeContext): Any? {
        // A null first argument returns null before any lookup is made.
        val imageId = proto.getStringAt(0) ?: return null
        return proto.getStringOrEmpty(imageId)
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
        const val NAME = "getResImage"
    }
}
