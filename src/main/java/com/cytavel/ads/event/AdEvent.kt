/*
 * Ad event with a type taken from the constants below, an optional click URL and optional
 * parameters.
 */
package com.cytavel.ads.event

interface AdEvent {

    /**
     * ClickAdEvent compares against TYPE_CLICK, and MapAdEvent always reports TYPE_OTHER.
     */
    companion object {
        const val TYPE_CLICK = 0
        const val TYPE_EXPOSURE = 1
        const val TYPE_OTHER = 2
    }

    /**
     * 事件类型
     */
    val eventType: Int

    /**
     * 点击链接
     */
    val clickUrl: String?

    val params: Map<String, Any>?
}
