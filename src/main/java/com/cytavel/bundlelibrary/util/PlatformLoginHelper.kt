/*
 * Gates URL actions behind platform login and records URL clicks for tracking. runWithLogin checks
 * isLoggedIn first, then hasUrlParam on the URL. Only a logged-out user opening a URL that carries
 * PLATFORM_LOGIN_PARAM has the action deferred to requestLogin. requestLogin adds a one-shot
 * listener to the routed PlatformController before calling init. trackUrlClick stands apart and
 * sends one urlClick event per call.
 */
@file:JvmName("PlatformLoginHelper")

package com.cytavel.bundlelibrary.util

import android.content.Context
import com.cytavel.android.component.logger.core.LoggerManager
import com.cytavel.hiubt.HiUbtManager
import com.cytavel.hiubt.event.UbtEvent
import com.cytavel.platform.buildinfo.PlatformController
import com.cytavel.router.Router

/**
 * 平台号登陆拦截参数
 */
const val PLATFORM_LOGIN_PARAM = "platformLogin=1"

/**
 * 请求登陆
 *
 * @param context
 * @param onLoginFailed
 * @param onSuccess
 */
fun requestLogin(context: Context, onLoginFailed: () -> Unit = {}, onSuccess: () -> Unit) {
    // With no PlatformController service, nothing runs and neither callback is called.
    val controller = Router.getService(PlatformController::class.java)
    controller?.apply {
        addListener(object : PlatformController.Listener {
            override fun onStart() {
                // Each override removes the listener before calling back, so the first event ends
                // it and later events reach nothing.
                this@apply.removeListener(this)
                onSuccess()
            }

            override fun onStop() {
                this@apply.removeListener(this)
                onLoginFailed()

            }

            override fun onSuccess() {
                this@apply.removeListener(this)
                onLoginFailed()

            }

            override fun onError() {
                this@apply.removeListener(this)
                onLoginFailed()
            }
        })
        // init runs after addListener so that events raised during init still reach the listener.
        init(context)
    }
}

/**
 * 带登陆拦截处理的链接逻辑执行
 * @param url 链接
 * @param context 上下文
 * @param action 执行逻辑
 */
fun runWithLogin(url: String?, context: Context?, action: (url: String) -> Unit) {
    context ?: return
    if (url.isNullOrEmpty()) return
    if (isLoggedIn()) {
        action(url)
        return
    }
    if (!url.hasUrlParam(PLATFORM_LOGIN_PARAM)) {
        action(url)
        return
    }
    // Login failure is ignored, so the action runs only if onStart fires.
    requestLogin(context,
            onLoginFailed = {
            },
            onSuccess = {
                action(url)
            }
    )
}

/**
 * 判断是否登陆
 */
fun isLoggedIn(): Boolean {
    // A missing service counts as logged out.
    return Router.getService(PlatformController::class.java)?.isEnabled() == true
}


/**
 * 检查链接是否包含平台号本地登陆参数
 *
 * @param paramValue
 */
fun String.hasUrlParam(paramValue: String): Boolean {
    val questionParamValue = "?$paramValue"
    val ampersandParamValue = "&$paramValue"
    val middleLinkParamValue = "?$paramValue&"
    val middleValueParamValue = "&$paramValue&"

    // The parameter must be a whole query entry, after ? or &, and either at the end or followed
    // by &, ignoring case; for example a?platformLogin=1 matches but a?platformLogin=10 does not.
    return when {
        this.endsWith(suffix = ampersandParamValue, ignoreCase = true) -> {
            true
        }
        this.endsWith(suffix = questionParamValue, ignoreCase = true) -> {
            true
        }
        this.contains(other = middleValueParamValue, ignoreCase = true) -> {
            true
        }
        this.contains(other = middleLinkParamValue, ignoreCase = true) -> {
            true
        }
        else -> {
            false
        }
    }
}

fun trackUrlClick(url: String?, abHit: Boolean?) {
    LoggerManager.log("ptLog", "trackUrlClick url: $url abHit: $abHit")
    val event = UbtEvent("urlClick", "platform")
    event.putBusinessInfo("url", url.orEmpty())
    // A null url is sent as empty, and a null or false abHit is sent as 0.
    event.putBusinessInfo("abHit", if (abHit == true) 1 else 0)
    HiUbtManager.getInstance().trackEvent(event)
}
