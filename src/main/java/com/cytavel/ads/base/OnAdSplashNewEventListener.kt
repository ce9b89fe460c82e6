package com.cytavel.ads.base

import android.view.View
import com.cytavel.ads.widget.splash.listener.SplashAd

interface OnAdSplashNewEventListener {
    /**
     * 开屏广告事件回调<BR/>
     * @param status 事件状态码
     * @param msg 事件信息描述
     */
    fun onSplashEvent(status: Int, msg: String)

    /**
     * @param status 事件状态码
     */
    fun onSplashEventWithFlag(status: Int,dsp: Boolean,hbAdCreativeBean: SplashAd?)

    /**
     * @param time 广告展示时长
     */
    fun onSplashTimeEvent(time: Long, dsp: Boolean, hbAdCreativeBean: SplashAd?)

    /**
     * eventType is a Boolean flag, and source is an int that is passed through as given.
     */
    fun onSplashViewEvent(view: View, eventType: Boolean, hbAdCreativeBean: SplashAd?, source: Int)
}
