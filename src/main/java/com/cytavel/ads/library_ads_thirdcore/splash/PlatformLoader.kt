/*
 * Loads one splash ad for the fixed placement. load takes the request's first ad item, builds
 * request info for that placement and finds the platform's splash adapter, which is reused after
 * the first lookup. Results and events go to the latest listener on the main thread. result keeps
 * the last successful ad, and release disposes the adapter.
 */
package com.cytavel.ads.library_ads_thirdcore.splash

import android.app.Activity
import com.cytavel.ads.library_ads_base.adapter.AdRequest
import com.cytavel.ads.library_ads_base.adapter.splash.SplashAdSource
import com.cytavel.ads.library_ads_base.adapter.splash.SplashListener
import com.cytavel.ads.library_ads_base.adapter.splash.SplashLoader
import com.cytavel.ads.library_ads_base.util.ThreadUtils
import com.cytavel.ads.library_ads_base.core.AdCallback
import com.cytavel.ads.library_ads_base.core.AdRequestInfo
import com.cytavel.ads.library_ads_base.core.AdResult
import com.cytavel.ads.library_ads_base.core.ViewAd
import com.cytavel.ads.library_ads_base.report.AdEventReporter
import com.cytavel.ads.library_ads_thirdcore.PlatformRegistry

/**
 * Splash 广告 Loader
 */
class PlatformLoader(private val activity: Activity, private val plID: String) : SplashLoader {

    /**
     * Set on the first successful lookup and reused by later loads; init and release do nothing
     * until then.
     */
    private var adLoader: SplashAdSource? = null
    private var callback: SplashListener? = null
    override var result: AdResult<ViewAd>? = null
        private set

    /**
     * True from the request call until the adapter reports onStart; while it is true, load only
     * swaps the listener.
     */
    private var started = false

    override fun init() {
        adLoader?.prepare()
    }

    override fun load(loaderModel: AdRequest, callback: SplashListener) {
        // Stored before the guards, so a repeated call still sends the pending request's events to
        // this listener.
        this.callback = callback
        if (started) return
        // A request with no first ad item returns with no callback at all.
        val adItem = loaderModel.getFirstAd() ?: return
        val request = AdRequestInfo
            .Builder().setPlacementId(plID)
            .build(adItem)

        // A placement id with no registered platform or no splash adapter gives a -1000 failure on
        // the main thread and leaves started false.
        val loader = adLoader ?: PlatformRegistry.getPlatform(plID)?.getSplashAdapter(activity)
        if (loader == null) {
            ThreadUtils.runOnMain {
                this@PlatformLoader.callback?.onAdFailed(-1000, "$plID 不存在!")
            }
            return
        }
        adLoader = loader
        started = true
        loader.request(request, object : AdCallback<ViewAd> {
            // Held per request, so show, click and close events reach the adapter of the ad this
            // request loaded, even after a later request replaces result.
            private var loadedResult: AdResult<ViewAd>? = null

            override fun onStart() {
                started = false
            }

            override fun onSuccess(successResult: AdResult<ViewAd>) {
                result = successResult
                loadedResult = successResult
                AdEventReporter.reportSuccess()
                ThreadUtils.runOnMain {
                    this@PlatformLoader.callback?.onAdLoaded(successResult)
                }
            }

            override fun onFailure(code: Int, msg: String) {
                AdEventReporter.reportFailure()
                ThreadUtils.runOnMain {
                    this@PlatformLoader.callback?.onAdFailed(code, msg)
                }
            }

            override fun onShow() {
                loadedResult?.data?.getAdapter()?.onExpose()
                ThreadUtils.runOnMain {
                    this@PlatformLoader.callback?.onAdRequested()
                }
            }

            override fun onClick() {
                loadedResult?.data?.getAdapter()?.onClose()
                ThreadUtils.runOnMain {
                    this@PlatformLoader.callback?.onAdShown()
                }
            }

            override fun onClose() {
                loadedResult?.data?.getAdapter()?.onClick()
                ThreadUtils.runOnMain {
                    this@PlatformLoader.callback?.onAdClosed()
                }
            }
        })
    }

    override fun release() {
        adLoader?.dispose()
    }
}
