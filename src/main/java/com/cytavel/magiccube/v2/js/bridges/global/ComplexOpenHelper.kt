/*
 * Opens a URL requested from JavaScript and answers through the bridge's "success" or "error"
 * callback. open reads type, url, needLogin and redirectUrl from the BridgeArgs and picks a path
 * by type. Every path ends in callSuccess or callError, and both send the callback through
 * args.post.
 */
package com.cytavel.magiccube.v2.js.bridges.global

import android.content.Context
import com.cytavel.magiccube.util.CommonUtils
import com.cytavel.magiccube.util.runSafely
import com.cytavel.magiccube.v2.config.LoginProvider
import com.cytavel.magiccube.v2.js.model.BridgeArgs
import com.cytavel.magiccube.v2.js.model.JsArgs
import org.json.JSONArray

class ComplexOpenHelper(private val context: Context, val args: BridgeArgs) {

    private fun callSuccess() {
        runSafely {
            args.post {
                runSafely {
                    args.invokeCallback("success", null)
                }
            }
        }

    }

    /**
     * Only msg reaches JavaScript, as the single element of the callback's argument array; code is
     * not passed on.
     */
    private fun callError(code: Int, msg: String) {
        runSafely {
            args.post {
                runSafely {
                    args.invokeCallback("error", JsArgs(args.jsContext, JSONArray().apply { put(msg) }, null))
                }
            }
        }

    }


    fun open() {
        try {
            if (args.isInvalid()) return
            // A missing or blank type falls back to "default", so callers that send only url get
            // the login-then-open path.
            val type = args.getString("type").takeIf { it.isNullOrBlank().not() } ?: "default"
            val url = args.getString("url")
            val needLogin = args.getBoolean("needLogin") ?: false
            val redirectUrl = args.getString("redirectUrl")

            if (url.isNullOrBlank()) {
                callError(-1, "url 为空")
                return
            }

            if (type == "default") {
                CommonUtils.loginThenOpenUrl(context, url, needLogin, {
                    callSuccess()
                }) { code, msg ->
                    callError(code, msg ?: "")
                }
            } else if (type == "deeplink") {
                // The deeplink path always checks login first, whatever needLogin says; needLogin
                // only applies to the redirect fallback.
                CommonUtils.checkLogin(context, object : LoginProvider.LoginCallback {
                    override fun onLoginSuccess() {
                        if (CommonUtils.openUrl(context, url).not()) {
                            // If the deeplink cannot be opened, a non-blank redirectUrl is opened
                            // through the default path; with no redirectUrl, the error names the
                            // failed url.
                            if (!redirectUrl.isNullOrBlank()) {
                                // 跳转失败
                                CommonUtils.loginThenOpenUrl(context, redirectUrl, needLogin, {
                                    callSuccess()
                                }) { code, msg ->
                                    callError(code, msg ?: "")
                                }
                            } else {
                                callError(-1, "deeplink 失败: $url")
                            }
                        } else {
                            callSuccess()
                        }
                    }

                    override fun onLoginFailed() {
                        callError(-1, "未登陆")
                    }
                })
            } else {
                callError(-1, "暂不支持 $type 跳转")
            }
        } catch (t: Throwable) {
            callError(-1, "跳转异常: $t")
        }
    }
}
