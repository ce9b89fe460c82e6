/*
 * Carries out the click action of an ad creative, choosing a route from ext.linkType: deep link,
 * WeChat mini program, app store, or, for any other or missing type, reporting the creative's link
 * through AdTrackReporter. Each route returns a JumpResult whose extraCode tells how it succeeded:
 * 1 when an app or deep link was opened, 2 when the market was opened, 3 for the mini program.
 * openDeepLink falls back to openAppStore and then to the landing link. handleJump turns any
 * throwable from a route into ErrorJumpException.
 */
package com.cytavel.ads.reporter

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.cytavel.abtest.core.AbTestManager
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.dataservice.model.HBErrorCode
import com.cytavel.ads.dataservice.model.HBJumpConfig
import com.cytavel.ads.ext.AdLog
import com.cytavel.ads.util.AdsManager
import com.cytavel.ads.util.PackageHelper

/**
 * 处理 config 跳转
 */
class JumpHandler {
    /**
     * 执行跳转逻辑
     */
    fun handleJump(context: Context, creativeBean: HBAdCreativeBean): JumpResult {
        val linkType = creativeBean.ext?.linkType
        val config = creativeBean.ext?.jumpConfig
        try {
            when (linkType) {
                "deeplink" -> {
                    return openDeepLink(context, creativeBean, config)
                }

                "applet" -> {
                    return openMiniProgram(context, creativeBean, config)
                }

                "appStore" -> {
                    return openAppStore(context, creativeBean, config)
                }

                else -> {
                    AdTrackReporter.reportWithUrl(
                        context,
                        creativeBean,
                        creativeBean.link
                    )
                    return JumpResult.success()
                }
            }
        } catch (e: Throwable) {
            // Covers URISyntaxException from Intent.parseUri as well as failures thrown inside the
            // helpers.
            return JumpResult(HBErrorCode.ErrorJumpException, "跳转异常, $e")
        }
    }

    /**
     * Launches the installed app when possible, else opens the market; market exceptions are
     * caught here so openDeepLink can read isSuccess and move on to its link fallback.
     */
    private fun openAppStore(
        context: Context,
        bean: HBAdCreativeBean? = null,
        config: HBJumpConfig?
    ): JumpResult {
        val androidPkgName = config?.androidPkgName
        if (androidPkgName.isNullOrBlank()) {
            return JumpResult(HBErrorCode.ErrorJumpConfigInvalid, "跳转应用市场失败，androidPkgName 为空")
        }
        // 尝试直接唤端
        if (PackageHelper.instance.launchPackage(context, androidPkgName)) {
            return JumpResult.successWithExtraCode(1)
        } else {
            return try {
                MarketLauncher.jumpToMarket(context, androidPkgName, config)
                JumpResult.successWithExtraCode(2)
            } catch (e: Throwable) {
                JumpResult(HBErrorCode.ErrorJumpException, "appStore 打开出现异常 $e")
            }
        }
    }

    private fun openMiniProgram(
        context: Context,
        bean: HBAdCreativeBean? = null,
        config: HBJumpConfig?
    ): JumpResult {
        // A missing path becomes an empty string before macros are resolved with the creative's
        // live UUID.
        val path = config?.path ?: ""
        val newSource = AdTrackReporter.resolveMacros(context, path, bean?._liveUUID)
        val userName = config?.userName
        if (userName.isNullOrBlank()) {
            return JumpResult(HBErrorCode.ErrorJumpConfigInvalid, "跳转小程序参数校验失败! [" + userName + " " + newSource + "]")
        }

        val listener = AdsManager.instance.adsConfig.getOpenListener()
        if (listener == null) {
            return JumpResult(HBErrorCode.ErrorJumpConfigInvalid, "小程序路由跳转处理器没有初始化! ")
        }
        // The listener is called before the WeChat install check, so it runs even when the method
        // then returns ErrorJumpWXMiniProgramFailed.
        listener.openAd(context, userName, newSource, 0)
        // 判断微信是否存在
        if (!PackageHelper.instance.isPackageInstalled(context, "com.tencent.mm")) {
            return JumpResult(HBErrorCode.ErrorJumpWXMiniProgramFailed, "跳转微信小程序失败，设备没有安装微信!")
        }
        return JumpResult.successWithExtraCode(3)
    }


    /**
     * Tries the wake link, then the app store, then the landing link, stopping at the first that
     * works; it fails up front only when all three are blank after macro resolution.
     */
    private fun openDeepLink(
        context: Context,
        bean: HBAdCreativeBean? = null,
        config: HBJumpConfig?
    ): JumpResult {
        val wakePortLink = config?.wakePortLink
        val resolvedWakePortLink = AdTrackReporter.resolveMacros(context, wakePortLink, bean?._liveUUID)
        val androidPkgName = config?.androidPkgName
        val link = config?.link
        val resolvedLink = AdTrackReporter.resolveMacros(context, link, bean?._liveUUID)
        if (resolvedWakePortLink.isNullOrBlank() && androidPkgName.isNullOrBlank() && resolvedLink.isNullOrBlank()) {
            return JumpResult(
                HBErrorCode.ErrorJumpConfigInvalid,
                "deeplink 跳转失败! wakePortLink & androidPkgName & link 都是空"
            )
        }

        if (!resolvedWakePortLink.isNullOrBlank()) {
            // URI_INTENT_SCHEME lets the string be a full intent: URI. The lines after it add
            // BROWSABLE, clear component and selector and strip the URI grant flags, so the intent
            // can only reach browsable activities matched by its data and grants no URI access.
            val intent = Intent.parseUri(resolvedWakePortLink, Intent.URI_INTENT_SCHEME)
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            intent.component = null
            intent.selector = null
            intent.flags = intent.flags and (Intent.FLAG_GRANT_READ_URI_PERMISSION or
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                    Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or
                    Intent.FLAG_GRANT_PREFIX_URI_PERMISSION).inv()
            // With a package name, the intent is pinned to that app, so only it can resolve.
            if (!androidPkgName.isNullOrBlank()) {
                intent.setPackage(androidPkgName)
            }
            val resolveInfos = PackageHelper.instance.queryResolveInfos(context, intent)
            // The third-party redirect is considered only when some activity resolves the intent
            // and the creative enables it; otherwise control goes to startIfResolvable.
            if (resolveInfos.isNotEmpty()) {
                // 需要判断 是否需要走第三方落地页
                if (bean?.ext?.enableThirdPartyRedirect == true) {
                    val cachedAbTestResult = AbTestManager.getInstance()
                        .getABTestCacheResultWithId(context, "202504031128052746", "202504031128061824")
                    AdLog.log("versionID: " + cachedAbTestResult.versionID, "lmllml")
                    // On a matching cached A/B version, the landing link is opened through
                    // openAdLink with the wake link's scheme instead of starting the intent; any
                    // other version falls through.
                    if ("202504031128062331" == cachedAbTestResult.versionID) {
                        val scheme = Uri.parse(resolvedWakePortLink).scheme
                        PackageHelper.instance.openAdLink(context, bean, resolvedLink, scheme)
                        AdTrackReporter.reportDeeplinkJump(
                            context.applicationContext,
                            bean,
                            resolvedWakePortLink
                        )
                        return JumpResult.successWithExtraCode(1)
                    }

                }
            }

            // 判断对应包名是否能正常启动
            if (PackageHelper.instance.startIfResolvable(
                    context,
                    intent
                )
            ) {
                return JumpResult.successWithExtraCode(1)
            }
        }

        // Reached when there is no wake link or it could not be started; a failed store jump falls
        // through to the link.
        if (!androidPkgName.isNullOrBlank()) {
            val jumpResult = openAppStore(context, bean, config)
            if (jumpResult.isSuccess) {
                return jumpResult
            }
        }

        if (!resolvedLink.isNullOrBlank()) {
            AdTrackReporter.reportWithUrl(
                context,
                bean,
                resolvedLink
            )
            return JumpResult.success()
        }

        // Every route failed; the message lists the resolved values.
        return JumpResult(
            HBErrorCode.ErrorDeepLinkFailed,
            "deeplink 唤起失败!  [deepLink: $resolvedWakePortLink link: $resolvedLink pkg: $androidPkgName]"
        )

    }


}
