/*
 * BridgeHandler variant in which handle is a no-op and handleWithResult returns the call's value.
 */
package com.cytavel.magiccube.v2.js.bridges.handlers

/**
 * 处理 Hybrid 调用的转发，并返回执行结果
 */
interface ExtendedBridgeHandler : BridgeHandler {
    override fun handle(proto: BridgeContext) {
    }

    fun handleWithResult(proto: BridgeContext): Any?
}
