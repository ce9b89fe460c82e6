package com.cytavel.magiccube.v2.js.bridges.global

import com.quickjs.JSContext

/**
 * The "Wukong" global of a script context: the object that the page's native bridges are reached through.
 * It belongs to the context it was made for.
 */
class WukongBridge(val jsContext: JSContext)
