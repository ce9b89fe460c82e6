/*
 * Routes an ad's jump request to a launch strategy chosen by JumpLinks.scheme and reports the
 * outcome through a DeeplinkResult callback. The deeplink and app-store strategies share
 * jumpToAppMarket. It first tries to launch an installed package, then opens a market page through
 * MarketLauncher with an HBJumpConfig built from the same JumpLinks. When isXiaomiDevice matches,
 * the market url is first fetched from AdApiService on an IO coroutine. The callback then runs
 * later on the main dispatcher, after dispatchJump has returned.
 */
package com.cytavel.ads.reporter

import android.content.Context
import android.content.Intent
import android.os.Build
import com.cytavel.ads.MobileAds
import com.cytavel.ads.dataservice.datafetcher.api.AdApiService
import com.cytavel.ads.dataservice.datafetcher.request.XiaomiAppStoreLinkRequest
import com.cytavel.ads.dataservice.model.HBJumpConfig
import com.cytavel.ads.ext.AdLog
import com.cytavel.ads.util.AdsManager
import com.cytavel.ads.util.PackageHelper
import com.cytavel.bundlelibrary.c.JobScope
import com.cytavel.networking.http.core.awaitResponse
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DeeplinkHandler {

    /**
     * A null jumpLinks yields RESULT_ERROR. A null or unrecognised scheme falls through to the
     * deeplink strategy. A Throwable thrown synchronously by a strategy is reported as
     * RESULT_ERROR with the exception text.
     */
    fun dispatchJump(
        context: Context,
        jumpLinks: JumpLinks?,
        jumpResultBlock: (DeeplinkResult) -> Unit
    ) {
        try {
            if (jumpLinks == null) {
                jumpResultBlock(DeeplinkResult(DeeplinkResult.RESULT_ERROR, "数据是空!"))
                return
            }
            when {
                jumpLinks.scheme == "jump" -> jumpByUrl(context, jumpLinks, jumpResultBlock)
                jumpLinks.scheme == "deeplink" -> jumpByDeepLink(context, jumpLinks, jumpResultBlock)
                jumpLinks.scheme == "appStore" -> jumpToAppStore(context, jumpLinks, jumpResultBlock)
                jumpLinks.scheme == "applet" -> jumpToMiniProgram(context, jumpLinks, jumpResultBlock)
                else -> jumpByDeepLink(context, jumpLinks, jumpResultBlock)
            }
        } catch (th: Throwable) {
            jumpResultBlock(DeeplinkResult(DeeplinkResult.RESULT_ERROR, "跳转异常, $th"))
        }
    }

    private fun jumpByUrl(
        context: Context,
        jumpLinks: JumpLinks,
        jumpResultBlock: (DeeplinkResult) -> Unit,
    ) {
        val link = jumpLinks.link
        if (link.isNullOrBlank()) {
            jumpResultBlock(DeeplinkResult(DeeplinkResult.RESULT_PARAM_INVALID, "跳转链接不能是空"))
            return
        }
        // Success is reported as soon as openLink returns without throwing.
        MobileAds.openLink(context, link)
        jumpResultBlock(DeeplinkResult.success())
    }

    private fun jumpToAppStore(
        context: Context,
        jumpLinks: JumpLinks,
        jumpResultBlock: (DeeplinkResult) -> Unit,
    ) {
        val pkg = jumpLinks.androidPkgName
        if (pkg.isNullOrBlank()) {
            jumpResultBlock(DeeplinkResult(DeeplinkResult.RESULT_PARAM_INVALID, "pkg不能是空"))
            return
        }
        // An installed app is launched directly; otherwise control moves to the market flow, which
        // checks the package again before opening a store page.
        if (PackageHelper.launchPackage(context, pkg)) {
            jumpResultBlock(DeeplinkResult.success())
        } else {
            jumpToAppMarket(context, jumpLinks, jumpResultBlock)
        }
    }

    private fun jumpToMiniProgram(
        context: Context,
        jumpLinks: JumpLinks,
        jumpResultBlock: (DeeplinkResult) -> Unit,
    ) {
        // host holds the value parseJumpParams read from the "userName" key; a null path is passed
        // on as an empty string.
        val userName = jumpLinks.host
        val path = jumpLinks.path
        if (userName.isNullOrBlank()) {
            jumpResultBlock(DeeplinkResult(DeeplinkResult.RESULT_PARAM_INVALID, "userName不能是空"))
            return
        }
        // The open listener comes from the global AdsManager config; when it is null the jump
        // stops with RESULT_ERROR.
        val adOpenListener = AdsManager.getInstance().adsConfig.getOpenListener()
        if (adOpenListener == null) {
            jumpResultBlock(DeeplinkResult(DeeplinkResult.RESULT_ERROR, "小程序路由跳转处理器没有初始化"))
            return
        }
        adOpenListener.openAd(
            context,
            userName,
            path ?: "",
            jumpLinks.flags
        )
        // openAd has already been called by now; the com.tencent.mm install check only decides
        // between success and RESULT_OPEN_WX.
        if (PackageHelper.isPackageInstalled(context, "com.tencent.mm")) {
            jumpResultBlock(DeeplinkResult.success())
        } else {
            jumpResultBlock(DeeplinkResult(DeeplinkResult.RESULT_OPEN_WX, "跳转微信小程序失败，设备没有安装微信!"))
        }
    }

    private fun jumpByDeepLink(
        context: Context,
        jumpLinks: JumpLinks?,
        jumpResultBlock: (DeeplinkResult) -> Unit,
    ) {
        val wakePortLink = jumpLinks?.wakePortLink
        val androidPkgName = jumpLinks?.androidPkgName
        val link = jumpLinks?.link
        // With all three empty there is nothing to try, so it fails with RESULT_PARAM_INVALID
        // before any launch attempt.
        if (wakePortLink.isNullOrBlank() && androidPkgName.isNullOrBlank() && link.isNullOrBlank()) {
            jumpResultBlock(DeeplinkResult(
                DeeplinkResult.RESULT_PARAM_INVALID,
                "deeplink 跳转失败! wakePortLink & androidPkgName & link 都是空"
            ))
            return
        }
        if (!wakePortLink.isNullOrBlank()) {
            // A malformed string makes parseUri throw, which reaches the catch in dispatchJump.
            val intent = Intent.parseUri(wakePortLink, Intent.URI_INTENT_SCHEME)
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            // With component and selector cleared and CATEGORY_BROWSABLE added, the intent can
            // only resolve to activities that declare the browsable category, not to a class named
            // inside the link.
            intent.component = null
            intent.selector = null
            // Clears the URI permission grant flags, so the parsed link cannot make this app grant
            // read, write, persistable or prefix access.
            intent.flags = intent.flags and (Intent.FLAG_GRANT_READ_URI_PERMISSION or
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or
                Intent.FLAG_GRANT_PREFIX_URI_PERMISSION).inv()
            if (!androidPkgName.isNullOrBlank()) {
                intent.setPackage(androidPkgName)
            }
            // If nothing resolves, control continues to the package and link fallbacks instead of
            // reporting failure.
            if (PackageHelper.startIfResolvable(context, intent)) {
                jumpResultBlock(DeeplinkResult.success())
                return
            }
        }
        if (!androidPkgName.isNullOrBlank()) {
            // A failed market attempt is not reported itself; launchDeepLinkFallback decides the
            // final result instead.
            jumpToAppMarket(context, jumpLinks) {
                if (it.isSuccess) {
                    jumpResultBlock(it)
                } else {
                    launchDeepLinkFallback(
                        context,
                        wakePortLink,
                        androidPkgName,
                        link,
                        jumpResultBlock
                    )
                }
            }
        } else {
            launchDeepLinkFallback(
                context,
                wakePortLink,
                androidPkgName,
                link,
                jumpResultBlock
            )
        }
    }

    /**
     * Last resort: a non-blank link is opened and reported as success; otherwise
     * RESULT_DEEP_LINK_FAIL carries all three inputs in its message.
     */
    private fun launchDeepLinkFallback(
        context: Context,
        deepLink: String?,
        packageName: String?,
        link: String?,
        jumpResultBlock: (DeeplinkResult) -> Unit,
    ) {
        if (!link.isNullOrBlank()) {
            MobileAds.openLink(context, link)
            jumpResultBlock(DeeplinkResult.success())
        } else {
            jumpResultBlock(DeeplinkResult(DeeplinkResult.RESULT_DEEP_LINK_FAIL, "deeplink 唤起失败!  [deepLink: $deepLink link: $link pkg: $packageName]"))
        }
    }

    private fun jumpToAppMarket(
        context: Context,
        jumpLinks: JumpLinks?,
        jumpResultBlock: (DeeplinkResult) -> Unit,
    ) {
        val pkg = jumpLinks?.androidPkgName
        // A missing JumpLinks or a blank androidPkgName gives RESULT_PARAM_INVALID before any
        // launch attempt.
        if (jumpLinks == null || pkg.isNullOrBlank()) {
            jumpResultBlock(DeeplinkResult(DeeplinkResult.RESULT_PARAM_INVALID, "跳转应用市场失败，androidPkgName 为空"))
            return
        }
        if (PackageHelper.launchPackage(context, pkg)) {
            jumpResultBlock(DeeplinkResult.success())
            return
        }
        if (isXiaomiDevice()) {
            // Xiaomi devices fetch the market url from the server before opening the store
            JobScope().launch(Dispatchers.IO) {
                // The request body nests the package name as
                // dispatchPackage.customerParams.packageName.
                val params = mapOf("dispatchPackage" to mapOf("customerParams" to mutableMapOf("packageName" to pkg)))
                val request = XiaomiAppStoreLinkRequest(params)
                val response = AdApiService.getInstance().getXiaomiAppStoreLink(request).awaitResponse()
                // openAppStore and the callback run on the main dispatcher, not on the IO thread
                // that fetched the url.
                withContext(Dispatchers.Main) {
                    if (response.isSuccess) {
                        // A successful response without a url is reported as an error rather than
                        // falling back to a url-less market open.
                        if (response.data.isNullOrBlank()) {
                            AdLog.e("-------小米打开异常")
                            jumpResultBlock(DeeplinkResult(DeeplinkResult.RESULT_ERROR, "小米appStore 打开出现异常，无marketUrl"))
                        } else {
                            AdLog.e("-------小米打开成功")
                            jumpResultBlock(openAppStore(context, pkg, jumpLinks, response.data))
                        }
                    } else {
                        jumpResultBlock(DeeplinkResult(DeeplinkResult.RESULT_ERROR, "小米appStore 打开出现异常 ${response.msg}"))
                    }
                }
            }
            // Returns before the coroutine finishes; the result arrives only through the callback.
            return
        }
        // Other devices open the market with an empty marketUrl, because buildJumpConfig maps null
        // to "".
        jumpResultBlock(openAppStore(context, pkg, jumpLinks, null))
    }

    /**
     * Any Throwable from building the config or from MarketLauncher becomes RESULT_ERROR, so
     * callers get a result instead of an exception.
     */
    private fun openAppStore(
        context: Context,
        pkg: String,
        jumpLinks: JumpLinks,
        marketUrl: String?,
    ): DeeplinkResult {
        return try {
            val jumpConfig = buildJumpConfig(jumpLinks, marketUrl)
            MarketLauncher.jumpToMarket(context, pkg, jumpConfig)
            DeeplinkResult.success()
        } catch (th: Throwable) {
            DeeplinkResult(DeeplinkResult.RESULT_ERROR, "appStore 打开出现异常 $th")
        }
    }

    private fun isXiaomiDevice(): Boolean {
        val manufacturer = Build.MANUFACTURER
        // Locale.ROOT keeps the lowercase conversion independent of the device locale.
        val lowerCase = manufacturer.lowercase(Locale.ROOT)
        return "xiaomi" == lowerCase
    }

    private fun buildJumpConfig(jumpLinks: JumpLinks, marketUrl: String?): HBJumpConfig {
        val hBJumpConfig = HBJumpConfig()
        hBJumpConfig.wakePortLink = jumpLinks.wakePortLink
        hBJumpConfig.androidPkgName = jumpLinks.androidPkgName
        hBJumpConfig.link = jumpLinks.link
        hBJumpConfig.marketUrl = marketUrl?: ""
        return hBJumpConfig
    }
}
