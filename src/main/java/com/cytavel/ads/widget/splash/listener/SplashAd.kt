/*
 * Describes a splash ad that can be attached to a ViewGroup, report its readiness and size, and
 * expose its skip view. It also takes a state listener, an event listener and a click cache key.
 */
package com.cytavel.ads.widget.splash.listener

import android.view.View
import android.view.ViewGroup

interface SplashAd {

    fun getView(): View?

    fun attachTo(viewGroup: ViewGroup)

    /**
     * 监听 splash 内部的一些回调
     */
    fun setListener(listener: SplashAdStateListener)

    /**
     * 设置广告事件监听
     */
    fun setEventListener(adEventListener: SplashAdEventListener)

    /**
     * set 广告点击跳转标识 cacheKey
     */
    fun setCacheKey(key: String)

    fun isReady(): Boolean

    fun getSize(): IntArray?

    /**
     * 获取跳过按钮view
     */
    fun getSkipView(): View?

}
