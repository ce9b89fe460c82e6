/*
 * Every callback runs inside runCatching, so an exception from the view, its listener or the
 * reporter is swallowed and the remaining callbacks still run. Once the view has been collected,
 * view calls become no-ops, though the session reporter still receives its reports. The reporter
 * is resolved once at construction from the load session id in the source bean's business extra.
 */
package com.cytavel.ads.widget.rewardad.loader

import android.os.Bundle
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.platforms.buildThirdPartyParams
import com.cytavel.ads.platforms.thirdparty.CreativeListener
import com.cytavel.ads.widget.rewardad.HBRewardAdView
import java.lang.ref.WeakReference

/** 将[CreativeListener]回调转发给弱引用持有的[HBRewardAdView]，并交给加载会话上报。 */
class CreativeEventForwarder(
    adView: HBRewardAdView,
    private val adSourcesBean: HBAdSourcesBean
) : CreativeListener {

    private val viewRef = WeakReference(adView)
    /**
     * This is looked up once; when it is null, success and failure reach only the view.
     */
    private val sessionReporter =
        adView.hbRewardAdSessionManager.getSession(adSourcesBean._businessExtra?.loadSessionId)

    /**
     * Returns null once the view has been garbage collected.
     */
    private val adView: HBRewardAdView?
        get() = viewRef.get()

    /**
     * The listener hears about the creative before the session reporter records the success.
     */
    override fun onAdSuccess(creativeBean: HBAdCreativeBean) {
        runCatching {
            adView?.listener?.onCreativeReady(creativeBean)
            sessionReporter?.reportRewardSuccess(creativeBean)
        }
    }

    /**
     * Both the view and the session reporter get code 13 with the same text, which combines the
     * SDK code, the message and the third partner.
     */
    override fun onAdFailure(creativeBean: HBAdCreativeBean, code: Int, msg: String) {
        runCatching {
            adView?.onException(
                13, "code: $code msg: $msg thirdPartner: ${creativeBean.thirdPartner}",
                buildThirdPartyParams(creativeBean)
            )
            sessionReporter?.reportCreativeFailure(
                13, "code: $code msg: $msg thirdPartner: ${creativeBean.thirdPartner}",
                creativeBean
            )
        }
    }

    /**
     * Each SDK callback goes to the listener method of the same event; a prepared ad reaches
     * onLoaded, a skip (the end of play) onComplete and a close onDismiss.
     */
    override fun onAdPrepared(creativeBean: HBAdCreativeBean) {
        runCatching {
            adView?.listener?.onLoaded()
        }
    }

    override fun onAdSkipped(creativeBean: HBAdCreativeBean) {
        runCatching {
            adView?.listener?.onComplete()
        }

    }

    override fun onAdClicked(creativeBean: HBAdCreativeBean) {
        runCatching {
            adView?.listener?.onClick()
        }
    }

    override fun onAdShown(creativeBean: HBAdCreativeBean) {
        runCatching {
            adView?.listener?.onShow()
        }
    }

    /**
     * The success flag and extras pass through to onResult unchanged.
     */
    override fun onFailPageResult(creativeBean: HBAdCreativeBean, success: Boolean, extra: Bundle) {
        runCatching {
            adView?.listener?.onResult(success, extra)
        }
    }

    override fun onAdClosed(creativeBean: HBAdCreativeBean) {
        runCatching {
            adView?.listener?.onDismiss()
        }
    }
}
