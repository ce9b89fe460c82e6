package com.cytavel.magiccube.v2.click

/**
 *  事件拦截器
 */
interface EventInterceptor {
    /**
     * 是否消费事件
     */
    fun shouldIntercept(eventName: String, params: MutableMap<*, *>): Boolean
}
