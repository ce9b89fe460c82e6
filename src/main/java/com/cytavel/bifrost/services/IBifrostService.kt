/*
 * Declares the contract of a container service: initialization with optional sync, init-status
 * queries and init callbacks, app preload and update, and opening H5 apps or URLs. Launch
 * overloads can carry extras, a request code and an ActivityResultCallback so that results reach
 * the caller. Other members change the user agent, inject JavaScript, send named events with JSON
 * data to a tiny app or to H5 and get a JSON reply through a callback, and embed H5 content in an
 * activity. Embedding returns a View directly, or delivers an IBifrostWebViewDelegate or an
 * Exception asynchronously.
 */
package com.cytavel.bifrost.services

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.view.View
import com.alibaba.fastjson.JSONObject

interface IBifrostService {

    fun initMPaaS(app: Application)

    fun initMPaaS(app: Application, needSync: Boolean)

    fun getInitStatus(): Boolean

    fun bindMPLogger(isRelease: Boolean, bindId: String?, context: Context)

    fun addInitCallback(func: IBifrostInitCallback)

    fun preload(appId: String)

    fun preloadForce(appId: String)

    fun updateAll()

    fun isBifrostUrl(context: Context, url: String): Boolean

    /**
     * Unlike the short overload, this one also takes extras, plus a nullable request code and a
     * nullable result callback.
     */
    fun isBifrostUrl(context: Context, url: String, requestCode: Int?, callback: ActivityResultCallback?, params: Bundle): Boolean

    fun startHelloH5App(context: Context, appId: String)

    fun startHelloH5App(context: Context, appId: String, params: Bundle?)

    /**
     * Both requestCode and callback are nullable, so a caller can launch without asking for a
     * result.
     */
    fun startHelloH5App(context: Context, appId: String, params: Bundle?, requestCode: Int?, callback: ActivityResultCallback?)

    fun startHelloH5Url(context: Context, url: String)

    fun startHelloH5Url(context: Context, url: String, param: Bundle?)

    fun startHelloH5Url(context: Context, url: String, params: Bundle?, requestCode: Int?, callback: ActivityResultCallback?)

    fun appendCustomUserAgent(ua: String)

    fun setCustomUserAgent(ua: String)

    fun loadJavaScript(js: String)

    /**
     * 唤起调试模式
     */
    fun launchIdeQRCode(url: String, params: Bundle)

    fun logTomPaaS(tag: String, map: Map<String, String>?)

    /**
     * The reply callback takes a non-null JSONObject, even though the outgoing data may be null.
     */
    fun notifyTinyApp(appId: String, eventName: String, data: JSONObject?, callback: (JSONObject) -> Unit)

    fun notifyH5(eventName: String, data: JSONObject?, callback: (JSONObject) -> Unit)

    fun openH5(activity: Activity, url: String, appId: String, params: Bundle?): View?

    fun openH5Async(activity: Activity, alias: String, h5appId: String, appBundle: Bundle?, successCallback: (bifrostDelegate: IBifrostWebViewDelegate) -> Unit, errorCallback: (Exception) -> Unit)

    fun addInterceptCloseAndBack(appId: String, pages: List<String>)

    fun removeInterceptCloseAndBack(appId: String, pages: List<String>)

    fun getLastActivity(): Activity?

    /**
     * 是否完成初始化
     */
    fun hasInit(): Boolean

    /**
     * 进行预加载
     */
    fun doAIPreload()

    fun debugAppByScan(activity: Activity, param: Bundle?)
}
