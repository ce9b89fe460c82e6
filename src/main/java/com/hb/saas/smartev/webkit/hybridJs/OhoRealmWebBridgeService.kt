/*
 * Exposes native device, navigation, permission, theme and app-lifecycle operations to web pages
 * through the hybrid bridge, registered under the service name oho_web_realm. Each annotated
 * method receives a JsCallProto and, when it needs parameters, parses its model string as a JSON
 * object. It then acts on the hosting activity inherited from BaseHybridService and answers
 * through jsCallbackHandler using the proto's callbackId. Most methods first check whether the
 * activity is destroyed and return without any reply if it is. Permission requests and theme
 * updates reply later from a helper callback inside the shared scope; the other methods reply
 * before returning.
 */
package com.hb.saas.smartev.webkit.hybridJs

import android.os.Build
import android.os.Handler
import android.os.Looper
import com.dalbelio.hybrid.BaseHybridService
import com.dalbelio.hybrid.JsCallProto
import com.carykey.hybrid.annotation.HybridMethod
import com.carykey.hybrid.annotation.HybridService
import com.hb.saas.smartev.helper.ExternalSchemeLauncher
import com.hb.saas.smartev.helper.PermissionHelper
import com.hb.saas.smartev.helper.SharedPrefsHelper
import com.hb.saas.smartev.helper.ThemeConfigHelper
import com.hb.saas.smartev.init.ClientIdInitializer
import com.hb.saas.smartev.webkit.WebViewHelper
import com.hb.saas.smartev.webkit.web.SaaSEVRealmWebActivity
import com.cytavel.abtest.core.util.AbUtils
import com.cytavel.bundlelibrary.c.JobScope
import com.cytavel.hb.web.HbWebFacade
import com.cytavel.publicbundle.util.AppHolder
import com.cytavel.publicbundle.util.DeviceUtils
import org.json.JSONObject

/**
 * 灵境容器 CarKey 植入的 hybridJS 交互
 */

@HybridService(name = "oho_web_realm")
class OhoRealmWebBridgeService : BaseHybridService() {
    /**
     * Scope shared by every call on this service instance; smartev_requestPermission and
     * smartev_updateThemeConfig send their delayed replies inside its run block.
     */
    val coroutine = JobScope()
    /**
     * 共享通用方法名：smartev_getDeviceInfo
     * 扩展字段 extra 字段
     * {
     *     statusBarHeight: number //状态栏高度
     *     titleBarHeight: number //小程序自定标题高度 如 title 为nativeTitle 时可用
     *     safeAreaInsetsTop: number// 顶部安全距离
     *     safeAreaInsetsBottom: number // 底部安全距离
     *     screenWidth: number // 屏幕宽
     *     screenHeight:number // 屏幕高
     *     brand: string // 手机品牌
     *     model: string // 机型
     *     system: string // 操作系统版本号
     *     SDKVersion : number // 操作系统sdk 版本号
     *     clientId: string //对应“全局配置接口”的 clientId
     * }
     */
    @HybridMethod
    fun smartev_getDeviceInfo(jsCallProto: JsCallProto) {
        try {
            // 检查 Activity 是否已被销毁
            if (activity.isDestroyed) {
                return
            }
            // The extra object carries layout metrics. The heights are converted from pixels with
            // WebViewHelper.pxToDp, while screenWidth and screenHeight are put exactly as
            // AppHolder returns them, with no conversion here.
            val model = JSONObject().apply {
                put("statusBarHeight", WebViewHelper.pxToDp(activity, WebViewHelper.getStatusBarHeight(activity)))
                // Fixed at 44 regardless of the actual layout, so the page gets the same value
                // whether or not a native title bar is shown.
                put("titleBarHeight", 44f) // 默认标题栏高度
                // The top safe-area inset repeats the status bar computation, so statusBarHeight
                // and safeAreaInsetsTop carry the same value in this reply.
                put("safeAreaInsetsTop", WebViewHelper.pxToDp(activity,WebViewHelper.getStatusBarHeight(activity)))
                // The bottom inset comes from the navigation bar height, converted the same way as
                // the top.
                put("safeAreaInsetsBottom", WebViewHelper.pxToDp(activity,WebViewHelper.getNavigationBarHeight(activity)))
                put("screenWidth", AppHolder.screenWidth(activity))
                put("screenHeight", AppHolder.screenHeight(activity))
                put("brand", Build.BRAND)
                put("model", Build.MODEL)
                put("system", Build.VERSION.RELEASE)
                put("SDKVersion", Build.VERSION.SDK_INT)
                // Reads the cached value stored under client_id_cache_key. smartev_agreePrivacy is
                // the method here that starts ClientIdInitializer, so a page calling before that
                // gets whatever SharedPrefsHelper returns for an unset key.
                put("clientId", SharedPrefsHelper.getString(activity, "client_id_cache_key"))
            }
            // Top-level reply: the device identifier, model and app version name sit at the root,
            // with the metrics object nested under extra.
            val backObj = JSONObject().apply {
                put("identifier", DeviceUtils.getDeviceId(activity))
                put("phoneModel", Build.MODEL)
                put("appVersion", AbUtils.getVersionName(activity))
                put("extra", model)
            }
            jsCallbackHandler.callbackOk(backObj, jsCallProto.callbackId)

        } catch (e: Exception) {
            e.printStackTrace()
            // Failure replies in this class put the localized message under msg and pass the raw
            // message as the second argument, each falling back to an empty string when the
            // exception has none.
            jsCallbackHandler.callbackFail(JSONObject().apply {
                put("msg",e.localizedMessage ?: "")
            }, e.message ?: "", jsCallProto.callbackId)
        }
    }

    /**
     * 共享通用方法名 smartev_openApp（通用性强）
     */
    @HybridMethod
    fun smartev_openApp(jsCallProto: JsCallProto) {
        try {
            // 解析参数
            val model = if (jsCallProto.model.isNullOrEmpty()) {
                // A null or empty model becomes an empty object so the parse itself cannot fail;
                // the required-key lookup below then decides.
                JSONObject()
            } else {
                JSONObject(jsCallProto.model)
            }
            // getString throws JSONException when scheme is absent, for example with model "{}" or
            // an empty model, which jumps to the catch before any launch is attempted.
            val scheme = model.getString("scheme")
            // 执行跳转
            val success = ExternalSchemeLauncher.openScheme(activity, scheme)
            // 返回结果
            jsCallbackHandler.callbackOk(JSONObject().apply {
                // success is the launcher's own boolean, passed through unchanged, so the ok reply
                // is sent whether the launch worked or not.
                put("success", success)
            }, jsCallProto.callbackId)
        } catch (e: Exception) {

        }
    }
    /**
     * 共享通用方法名 smartev_openWebView（通用性强）
     * 打开一个新的 WebView 页面(新开一个页面加载 URL，无导航栏模式)
     */
    @HybridMethod
    fun smartev_openWebView(jsCallProto: JsCallProto) {
        try {
            // Unlike the other methods, the model is parsed directly, so a null, empty or
            // non-object model throws here and is reported through the catch below.
            val model = JSONObject(jsCallProto.model)
            val url = model.getString("url")
            // optString returns an empty string when title is missing, so title is optional while
            // url is required.
            val title = model.optString("title")
            // Opens a new container activity with the top bar hidden. The success path sends no
            // callback, so only a failure reaches the page.
            SaaSEVRealmWebActivity.launch(
                activity,
                url,
                0,
                showTopbar = false,
                title = title
            )
        } catch (e: Exception) {
            e.printStackTrace()
            jsCallbackHandler.callbackFail(JSONObject().apply {
                put("msg",e.localizedMessage ?: "")
            }, e.message ?: "", jsCallProto.callbackId)
        }
    }

    /**
     * 共享通用方法名 smartev_reLaunchPage（通用性强）
     * 关闭所有页面，打开一个新的页面
     */
    @HybridMethod
    fun smartev_reLaunchPage(jsCallProto: JsCallProto) {
        try {
            // 检查 Activity 是否已被销毁
            if (activity.isDestroyed) {
                return
            }
            // Same empty-model fallback as smartev_openApp; a missing url then throws from
            // getString and is only printed by the outer catch.
            val params = if (jsCallProto.model.isNullOrEmpty()) {
                JSONObject()
            } else {
                JSONObject(jsCallProto.model)
            }
            val url = params.getString("url")
            
            // 仅灵境容器支持页面重定向
            val weBridgeActivity = activity as? SaaSEVRealmWebActivity
            // Redirection needs the realm container activity; any other host activity gets a fail
            // reply instead of a navigation.
            if(weBridgeActivity == null){
                jsCallbackHandler.callbackFail(
                    JSONObject().apply {
                        put("msg", "非灵境容器")
                    },
                    "Error: 非灵境容器", jsCallProto.callbackId
                )
            } else {
                // The current container loads the new url itself, and no reply follows a
                // successful redirect.
                weBridgeActivity.openUrl(url)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 共享通用方法名 smartev_checkPermission（通用性强）
     * {
     * hasPermission: boolean // 权限状态
     * }
     * query: {
     * "permission": "android:permission-camera"  //体验单模块，你面临的权限是安卓权限
     * }
     */
    @HybridMethod
    fun smartev_checkPermission(jsCallProto: JsCallProto) {
        try {
            // 检查 Activity 是否已被销毁
            if (activity.isDestroyed) {
                return
            }
            val model = if (jsCallProto.model.isNullOrEmpty()) {
                JSONObject()
            } else {
                JSONObject(jsCallProto.model)
            }
            // permission is required and is passed to PermissionHelper exactly as the page sent
            // it, with no mapping in this class.
            val permission = model.getString("permission")
            // The check returns a value immediately, so this reply is sent before the method
            // returns, unlike smartev_requestPermission.
            val hasPermission = PermissionHelper.isPermissionGranted(activity, permission)
            val result = JSONObject().apply {
                put("hasPermission", hasPermission)
            }
            jsCallbackHandler.callbackOk(result, jsCallProto.callbackId)

        } catch (e: Exception) {
            e.printStackTrace()
            jsCallbackHandler.callbackFail(JSONObject().apply {
                put("msg",e.localizedMessage ?: "")
            }, e.message ?: "", jsCallProto.callbackId)
        }
    }

    /**
     * 共享通用方法名 smartev_requestPermission（通用性强）
     * {
     * success: boolean // 是否授权
     * }
     * query: {
     * "permission": "android:permission-camera"  //体验单模块，你面临的权限是安卓权限
     * }
     */
    @HybridMethod
    fun smartev_requestPermission(jsCallProto: JsCallProto) {
        try {
            // 检查 Activity 是否已被销毁
            if (activity.isDestroyed) {
                return
            }
            val model = if (jsCallProto.model.isNullOrEmpty()) {
                JSONObject()
            } else {
                JSONObject(jsCallProto.model)
            }
            val permission = model.getString("permission")
            // The reply waits for the helper's result callback, so the page learns success only
            // after the request resolves; if that callback never runs, no reply is sent.
            PermissionHelper.requestPermission(activity, permission) { success ->
                coroutine.run {
                    jsCallbackHandler.callbackOk(JSONObject().apply {
                        put("success", success)
                    }, jsCallProto.callbackId)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            jsCallbackHandler.callbackFail(JSONObject().apply {
                put("msg",e.localizedMessage ?: "")
            }, e.message ?: "", jsCallProto.callbackId)
        }
    }

    /**
     * 共享通用方法名 smartev_goToAppSetting（通用性强）
     * {
     * success: boolean // 是否已打开设置页
     * }
     */
    @HybridMethod
    fun smartev_goToAppSetting(jsCallProto: JsCallProto) {
        try {
            // 检查 Activity 是否已被销毁
            if (activity.isDestroyed) {
                return
            }
            
            // The ok reply below is sent right after the settings request is issued, so success
            // true means the call returned without throwing, not that the user changed anything.
            PermissionHelper.openAppSettings(activity)
            
            // 返回操作成功结果
            val successResult = JSONObject().apply {
                put("success", true)
            }
            jsCallbackHandler.callbackOk(successResult, jsCallProto.callbackId)
        } catch (e: Exception) {
            e.printStackTrace()
            jsCallbackHandler.callbackFail(JSONObject().apply {
                put("msg",e.localizedMessage ?: "")
            }, e.message ?: "", jsCallProto.callbackId)
        }
    }

    /**
     * 共享通用方法名 smartev_getThemeConfig（通用性强）
     * 获取主题配置
     * {
     * success: boolean,
     * config: {
     * "switchColor": "#FF38C248",
     * "ylColor": "#FF4D9113",
     * "kyxColor": "#FFFFC166",
     * "ycColor": "#FFFF4D4D",
     * "itemIconUrl": "<图标地址>"
     * }
     * }
     */
    @HybridMethod
    fun smartev_getThemeConfig(jsCallProto: JsCallProto) {
        try {
            // 检查 Activity 是否已被销毁
            if (activity.isDestroyed) {
                return
            }
            
            // The inner try turns read or parse problems into a theme-specific fail message, while
            // the outer catch only sees failures around it, such as the destroyed check.
            try {
                // 获取主题配置
                val configJson = ThemeConfigHelper.getConfig(activity)
                // The stored config must be JSON object text; if getConfig returns anything else,
                // for example an array, JSONObject throws and the inner catch replies with the
                // prefixed message.
                val configObj = JSONObject(configJson)
                
                val result = JSONObject().apply {
                    put("success", true)
                    put("config", configObj)
                }
                jsCallbackHandler.callbackOk(result, jsCallProto.callbackId)
            } catch (e: Exception) {
                val errorResult = JSONObject().apply {
                    put("msg", "获取主题配置失败: ${e.localizedMessage}")
                }
                jsCallbackHandler.callbackFail(errorResult, "Error: 获取主题配置失败", jsCallProto.callbackId)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            jsCallbackHandler.callbackFail(JSONObject().apply {
                put("msg",e.localizedMessage ?: "")
            }, e.message ?: "", jsCallProto.callbackId)
        }
    }
    
    /**
     * 共享通用方法名 smartev_updateThemeConfig（通用性强）
     * 更新主题配置(异步更新)
     * query: {
     * "config": {
     * "switchColor": "#FF38C248",
     * "ylColor": "#FF4D9113",
     * "kyxColor": "#FFFFC166",
     * "ycColor": "#FFFF4D4D",
     * "itemIconUrl": "<图标地址>"
     * }

     */
    @HybridMethod
    fun smartev_updateThemeConfig(jsCallProto: JsCallProto) {
        try {
            // 检查 Activity 是否已被销毁
            if (activity.isDestroyed) {
                return
            }
            
            try {
                // 获取参数
                if (jsCallProto.model.isNullOrEmpty()) {
                    // Checks run in order. An empty model fails with a missing-parameter message,
                    // and a model without an object under config fails as invalid. Only then is
                    // the update started.
                    val errorResult = JSONObject().apply {
                        put("msg", "缺少配置参数")
                    }
                    jsCallbackHandler.callbackFail(errorResult, "Error: 缺少配置参数", jsCallProto.callbackId)
                    return
                }
                
                val params = JSONObject(jsCallProto.model)
                // optJSONObject yields null both when config is absent and when it holds a
                // non-object value, for example {"config":"red"}, so both cases take the
                // invalid-format branch below.
                val configJson = params.optJSONObject("config")
                
                if (configJson == null) {
                    val errorResult = JSONObject().apply {
                        put("msg", "无效的配置格式")
                    }
                    jsCallbackHandler.callbackFail(errorResult, "Error: 无效的配置格式", jsCallProto.callbackId)
                    return
                }
                
                // 异步更新配置
                ThemeConfigHelper.updateConfigAsync(activity, configJson.toString()) { success ->
                    coroutine.run {
                        // The helper's boolean chooses between ok and fail. Both replies use the
                        // same callbackId, so each callback invocation answers this call once.
                        if (success) {
                            val successResult = JSONObject().apply {
                                put("success", true)
                                put("message", "主题配置更新成功")
                            }
                            jsCallbackHandler.callbackOk(successResult, jsCallProto.callbackId)
                        } else {
                            val errorResult = JSONObject().apply {
                                put("msg", "更新主题配置失败")
                            }
                            jsCallbackHandler.callbackFail(errorResult, "Error: 更新主题配置失败", jsCallProto.callbackId)
                        }
                    }
                }
                
            } catch (e: Exception) {
                val errorResult = JSONObject().apply {
                    put("msg", "更新主题配置异常: ${e.localizedMessage}")
                }
                jsCallbackHandler.callbackFail(errorResult, "Error: 更新主题配置异常", jsCallProto.callbackId)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            jsCallbackHandler.callbackFail(JSONObject().apply {
                put("msg",e.localizedMessage ?: "")
            }, e.message ?: "", jsCallProto.callbackId)
        }
    }

    /**
     * 共享通用方法名 smartev_closeApp（通用性强）
     * 关闭应用（完全退出，不是仅仅返回主页，主页也会被完全杀死）
     */
    @HybridMethod
    fun smartev_closeApp(jsCallProto: JsCallProto) {
        try {
            // 检查 Activity 是否已被销毁
            if (activity.isDestroyed) {
                return
            }
            // The reply goes out first because the process is killed shortly after, and nothing
            // could be sent then.
            val successResult = JSONObject().apply {
                put("success", true)
                put("message", "应用即将关闭")
            }
            jsCallbackHandler.callbackOk(successResult, jsCallProto.callbackId)

            // 延迟100ms后结束应用
            Handler(Looper.getMainLooper()).postDelayed({
                // After the 100 ms delay on the main looper, finishAffinity closes this activity
                // and those below it in the task with the same affinity. The process is then
                // killed, ending the app rather than just returning to a previous page.
                activity.finishAffinity()
                android.os.Process.killProcess(android.os.Process.myPid())
            }, 100)
        } catch (e: Exception) {
            e.printStackTrace()
            jsCallbackHandler.callbackFail(JSONObject().apply {
                put("msg",e.localizedMessage ?: "")
            }, e.message ?: "", jsCallProto.callbackId)
        }
    }

    /**
     * Enables web caching through HbWebFacade, then starts the clientId request with the
     * Application object rather than the activity; nothing is sent back on success, and only
     * failures reply.
     */
    @HybridMethod
    fun smartev_agreePrivacy(jsCallProto: JsCallProto) {
        try {
            if (activity.isDestroyed) {
            return
            }
            HbWebFacade.setCacheEnabled(activity, true)
            // 隐私协议同意后，立即请求 clientId
            ClientIdInitializer.requestClientId(activity.application)
        } catch (e: Exception) {
            e.printStackTrace()
            jsCallbackHandler.callbackFail(JSONObject().apply {
                put("msg", e.localizedMessage ?: "")
            }, e.message ?: "", jsCallProto.callbackId)
        }
    }
}
