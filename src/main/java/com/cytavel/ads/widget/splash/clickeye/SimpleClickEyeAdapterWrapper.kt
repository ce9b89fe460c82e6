/*
 * Wraps a SimpleSplashAdapter as a SplashAd, forwarding each SplashAd call to it without any
 * click-eye check or result reporting. Callers register the wrapper through attach, then pass
 * click types through showForType, which hands them directly to the adapter's onClickResult.
 */
package com.cytavel.ads.widget.splash.clickeye

import android.view.View
import android.view.ViewGroup
import com.cytavel.ads.widget.splash.adapter.SimpleSplashAdapter
import com.cytavel.ads.widget.splash.listener.SplashAd
import com.cytavel.ads.widget.splash.listener.SplashAdEventListener
import com.cytavel.ads.widget.splash.listener.SplashAdStateListener

/**
 * 小视窗广告包装类，用于支持小视窗功能（简单实现版本）
 */
class SimpleClickEyeAdapterWrapper(
    private val adapter: SimpleSplashAdapter
) : SplashAd {
    
    override fun getView(): View? = adapter.splashView

    override fun isReady(): Boolean = adapter.isReady

    override fun getSize(): IntArray? = adapter.splashSize

    override fun getSkipView(): View? = adapter.skipView

    override fun setEventListener(clickEyeListener: SplashAdEventListener) {
        adapter.setClickEyeListener(clickEyeListener)
    }
    
    override fun setListener(listener: SplashAdStateListener) {
        adapter.setListener(listener)
    }
    
    override fun attachTo(viewGroup: ViewGroup) {
        adapter.attachTo(viewGroup)
    }
    
    /**
     * Unlike ClickEyeAdapterWrapper, which reports this message as an error, this wrapper discards
     * it.
     */
    override fun setCacheKey(msg: String) {
        // 简单适配器不处理该消息
    }
    
    /**
     * 注册到适配器
     */
    fun attach() {
        adapter.register(this)
    }
    
    /**
     * 按类型通知点击结果
     */
    fun showForType(type: Int) {
        adapter.onClickResult(this, type)
    }
}
