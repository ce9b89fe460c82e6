/*
 * Wraps a SplashAdapter as a SplashAd, passing view, readiness, size, skip-view, listener and
 * attach calls straight through to it. handleClickResult first runs the adapter's click-eye check
 * and reports the outcome through the adapter's resultListener. It then registers or unregisters
 * itself with the adapter and passes the click type on.
 */
package com.cytavel.ads.widget.splash.clickeye

import android.view.View
import android.view.ViewGroup
import com.cytavel.ads.dataservice.model.HBErrorCode
import com.cytavel.ads.widget.splash.adapter.SplashAdapter
import com.cytavel.ads.widget.splash.listener.SplashAd
import com.cytavel.ads.widget.splash.listener.SplashAdEventListener
import com.cytavel.ads.widget.splash.listener.SplashAdStateListener

/**
 * 小视窗广告包装类，负责处理点击结果和事件传达
 */
class ClickEyeAdapterWrapper(
    private val adapter: SplashAdapter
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

    override fun setCacheKey(msg: String) {
        // The message is not stored as a key; it is reported through the adapter's result listener
        // as an error with code CLICK_EYE_REASON_BY_CUSTOM.
        adapter.resultListener.onError(HBErrorCode.CLICK_EYE_REASON_BY_CUSTOM, msg)
    }
    
    /**
     * 处理点击结果
     */
    fun handleClickResult(type: Int) {
        // Only a check code of 0 counts as a pass. When the code equals CLICK_EYE_DISABLE nothing
        // is reported, but the registration steps and onClickResult below still run.
        val (checkResult, msg) = adapter.checkClickEye()
        val checkPass = checkResult == 0
        
        if (checkResult != HBErrorCode.CLICK_EYE_DISABLE) {
            adapter.resultListener.onComplete()
            
            // 检测未通过时回传检测结果
            if (!checkPass) {
                adapter.resultListener.onError(checkResult, msg)
            }
            
            // 检测通过但由点击触发时回传错误
            if (checkPass && type == 3) {
                adapter.resultListener.onError(
                    HBErrorCode.CLICK_EYE_REASON_BY_CLICK,
                    "点击广告不允许展示点睛"
                )
            }
        }
        
        // 处理不同类型的点击
        if (type == 3) {
            // Type 3 always unregisters, whatever the check returned. Other types register only on
            // a pass, so a failed check with type 1 leaves registration untouched.
            adapter.unregister(this)
        }
        
        if (type != 3 && checkPass) {
            adapter.register(this)
        }
        
        adapter.onClickResult(this, type)
    }
}
