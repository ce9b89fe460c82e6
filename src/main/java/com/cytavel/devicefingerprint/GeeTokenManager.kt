/*
 * Drives the GeeGuard SDK. initGeeSDK registers it once and stores the config and callback;
 * startCheckAppEnvironment then polls submitReceipt on an Rx interval, and each receipt flows
 * through handleReceipt into the stored callback. The registered flag enforces this order: without
 * an earlier enabled registration, polling does nothing, which also keeps the lateinit config from
 * being read unset. Only one poller runs at a time through checkDisposable.
 * stopCheckAppEnvironment cancels it but keeps the registration.
 */
package com.cytavel.devicefingerprint

import android.content.Context
import android.util.Log
import com.geetest.core.GeeGuard
import com.geetest.core.GeeGuardReceipt
import com.cytavel.devicefingerprint.entity.GeeSDKConfig
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

object GeeTokenManager {
    //是否注册状态
    private var registered = false

    //么有收到极验help SDK返回的rpt事件
    private val NO_TOKEN_EVENT = "triggerExpose_geeguard_no_token_from_bos"
    //底层help SDK调用时出现异常
    private val COLLECT_FAIL_EVENT = "triggerExpose_geeguard_collect_fail_from_bos"

    //轮询器的取消句柄
    private var checkDisposable: Disposable? = null

    //获取到最新极验参数回调
    private var geeTokenCallback: ((geeToken: String?)->Unit)? = null
    //极验SDK相关参数
    private lateinit var mGeeSDKConfig: GeeSDKConfig

    /**
     * 注册极验SDK, 获取到最新极验参数回调
     * @param context: context
     * @param config: 极验SDK配置参数
     */
    fun initGeeSDK(context: Context, config: GeeSDKConfig, geeTokenCall: (String?)->Unit){
        try{
            // A disabled config leaves everything untouched, so a later call with an enabled
            // config can still register; once registered, a new callback or config is ignored.
            if(!registered && config.enable){
                geeTokenCallback = geeTokenCall
                mGeeSDKConfig = config
                GeeGuard.register(context, config.appId, config.serverUrl)
                registered = true
                Log.i("okhttp,xxxx/xx", "initGeeSDK/注册")
            } else if (registered){
                //已经注册过了
                Log.i("okhttp,xxxx/xx", "initGeeSDK/已注册")
            }
        }catch (e: Throwable){

        }
    }

    /**
     * 开启一个轮询定时器(Observable.interval), 定时触发极验提交检测
     * @param context: context
     * @param date: 极验相关属性
     */
    fun startCheckAppEnvironment(context: Context, date: String) {
        if(!registered){
            return
        }
        try{
            // Disposing the old subscription first means a repeated start restarts the schedule
            // instead of running two pollers.
            checkDisposable?.dispose()
            // Observable.interval emits 0, 1, 2... first after initialDelay and then every period;
            // take ends the polling after maxCount submitCheck calls.
            val disposable = Observable.interval(mGeeSDKConfig.initialDelay, mGeeSDKConfig.period, mGeeSDKConfig.unit)
            // With initialDelay 0, period 5, unit SECONDS and maxCount 3, submitCheck runs at 0 s,
            // 5 s and 10 s with numbers 0, 1 and 2, so the callback can fire up to three times.
            checkDisposable = disposable
                .take(mGeeSDKConfig.maxCount)
                .subscribe({ number: Long -> submitCheck(context, date, number) }, { e: Throwable ->
                    val map = EventTracker.buildErrorMap(e, "[极验]极验指纹submit异常埋点")
                    EventTracker.track(map, 0, COLLECT_FAIL_EVENT)
                    Log.i("okhttp,xxxx/", "startCheckAppEnvironment: e="+e.message)
                })
        } catch (e: Throwable) {
            val map = EventTracker.buildErrorMap(e, "[极验]极验指纹submit异常埋点")
            EventTracker.track(map, 0, COLLECT_FAIL_EVENT)
            Log.i("okhttp,xxxx/", "startCheckAppEnvironment: e="+e.message)
        }
    }

    /**
     * 提交检测, 注册处理结果回调
     * @param context: context
     * @param date: 极验相关属性
     * @param number: 检测次数
     */
    private fun submitCheck(context: Context, date: String, number: Long){
        Log.i("okhttp,xxxx/xx", "subscribe is called")
        GeeGuard.submitReceipt(context, date) { status, rpt -> handleReceipt(status, rpt) }
    }

    /**
     * 处理极验返回结果
     * @param status: 极验SDK返回状态
     * @param rpt: 极验SDK返回的rpt事件
     */
    private fun handleReceipt(status: Int?, rpt: GeeGuardReceipt?) {
        Log.i("okhttp,xxxx/xx", "RespondedGeeToken: ${rpt?.respondedGeeToken}/Status: $status")
        // Any status other than 200, including null, reports a null token to the callback and
        // tracks NO_TOKEN_EVENT with the SDK's raw response or a placeholder.
        if (status != 200) {
            //未采集到geeToken
            geeTokenCallback?.invoke(null)
            val map = HashMap<String, String>()
            map["description"] = "[极验]极验指纹token获取失败埋点"
            val response = rpt?.originalResponse ?: "无originalResponse"
            map["response"] = response
            EventTracker.track(map, 0, NO_TOKEN_EVENT)
        } else {
            // A 200 status can still pass null if the receipt itself is null.
            geeTokenCallback?.invoke(rpt?.respondedGeeToken)
        }
    }

    /**
     * 取消轮询定时器, 停止提交检测
     */
    fun stopCheckAppEnvironment(){
        try {
            checkDisposable?.dispose()
            checkDisposable = null
        } catch (e: Throwable) {
            Log.i("okhttp,xxxx/", "stopCheckAppEnvironment: e="+e.message)
        }
    }
}
