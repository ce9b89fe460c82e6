package com.cytavel.ads.reporter

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.cytavel.ads.dataservice.datafetcher.api.AdApiClient
import com.cytavel.ads.dataservice.datafetcher.request.XiaomiAppStoreLinkRequest
import com.cytavel.ads.dataservice.model.HBJumpConfig
import com.cytavel.ads.ext.AdLog
import com.cytavel.bundlelibrary.c.JobScope
import com.cytavel.networking.http.core.awaitResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object MarketLauncher {


    /**
     * Market code mapped to the package names that may provide that market; a code can list
     * several candidate packages.
     */
    private val marketPackages: HashMap<String, List<String>> by lazy {
        val marketPackages = HashMap<String, List<String>>()
        marketPackages["mi"] = listOf("com.xiaomi.market")
        marketPackages
    }

    /**
     * Order in which market codes are tried; each code must also be a key in marketPackages or it
     * is skipped.
     */
    private val priorityMarkets: ArrayList<String> by lazy {
        arrayListOf("mi")
    }

    fun jumpToMarket(context: Context, appPkg: String, jumpConfig: HBJumpConfig) {
        var pkgName = ""
        var marketCode = ""
        for (key in priorityMarkets) {
            val marketSet = marketPackages[key] ?: continue
            for (market in marketSet) {
                try {
                    // getPackageInfo throws when the package is not installed, so a missing market
                    // lands in the catch and the next candidate is tried.
                    val packageInfo = context.packageManager.getPackageInfo(market, 0)
                    packageInfo ?: continue
                    pkgName = market
                    marketCode = key
                    break
                } catch (t: Throwable) {
                    t.printStackTrace()
                }
            }
        }

        val marketUrl = jumpConfig.marketUrl
        when {
            // No installed market was found, so the URI is left without a package and Android
            // picks the handler.
            marketCode.isBlank() || pkgName.isBlank() -> openMarketDetails(context, appPkg)
            marketCode == "mi" -> {
                if (!marketUrl.isNullOrBlank()) {
                    try {
                        startViewIntent(context, marketUrl, pkgName)
                    } catch (e: Throwable) {
                        // If the configured URL cannot be opened in the market app, for example
                        // when no activity handles it, fall back to the plain details link.
                        openMarketDetails(context, appPkg)
                    }
                } else {
                    // No market url configured: ask the server for a Xiaomi store link
                    JobScope().launch(Dispatchers.IO) {
                        try {
                            // Builds the nested body {dispatchPackage: {customerParams:
                            // {packageName: appPkg}}} for the link request.
                            val customerParams = hashMapOf(
                                    "packageName" to appPkg
                            )
                            val dispatchPackage = mapOf(
                                    "customerParams" to customerParams
                            )
                            val jsonRequestBody = mapOf(
                                    "dispatchPackage" to dispatchPackage
                            )
                            val completableDeferred = AdApiClient.getService().requestXiaomiAppStoreLink(XiaomiAppStoreLinkRequest(jsonRequestBody))
                            // Suspends the IO coroutine until the server answers; any exception
                            // from the request is caught and printed below.
                            val cdResponse = completableDeferred.awaitResponse()
                            // startActivity runs on the main dispatcher; the response is only read
                            // once it arrives.
                            withContext(Dispatchers.Main) {
                                when {
                                    cdResponse.isSuccess() -> {
                                        cdResponse.getData().let {
                                            when {
                                                // A success with an empty or blank link only logs
                                                // and opens nothing.
                                                it.isNullOrBlank() -> AdLog.e("-------小米打开异常")
                                                else -> {
                                                    AdLog.e("-------小米打开成功")
                                                    startViewIntent(context, cdResponse.getData()!!, pkgName)
                                                }
                                            }
                                        }
                                    }
                                    // An API failure takes no action.
                                    cdResponse.isApiFailed() -> {
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
            else -> openMarketDetails(context, appPkg)
        }
    }

    private fun openMarketDetails(context: Context, appPkg: String, pkg: String? = null) {
        val uri = Uri.parse("market://details?id=$appPkg")
        val marketIntent = Intent(Intent.ACTION_VIEW)
        // NEW_TASK lets startActivity work when the context is not an Activity.
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        if (!pkg.isNullOrBlank()) {
            marketIntent.setPackage(pkg)
        }
        marketIntent.data = uri
        context.startActivity(marketIntent)
    }

    private fun startViewIntent(context: Context, url: String, pkg: String?) {
        val uri = Uri.parse(url)
        val marketIntent = Intent(Intent.ACTION_VIEW)
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        if (!pkg.isNullOrBlank()) {
            marketIntent.setPackage(pkg)
        }
        marketIntent.data = uri
        context.startActivity(marketIntent)
    }
}
