/*
 * Handles one bridge call from its context, with show, hide and destroy hooks.
 */
package com.cytavel.magiccube.v2.js.bridges.handlers

/**
 * 处理 Hybrid 调用的转发
 */
interface BridgeHandler {

    fun isEnabled() : Boolean = true

    fun handle(proto: BridgeContext)

    fun onShow()

    fun onHide()

    fun onDestroy()
}
