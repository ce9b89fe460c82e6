/*
 * Adds node lookup by name and the page's render config to BridgeProto.
 */
package com.cytavel.magiccube.v2.js.bridges.handlers

import com.cytavel.magiccube.v2.config.RenderConfig
import com.cytavel.magiccube.v2.log2.VNode

interface BridgeContext : BridgeProto {

    fun getNode(name: String): VNode?

    val pageView: RenderConfig?
}
