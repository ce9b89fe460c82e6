/*
 * Connects share requests from a hybrid web page to native share channels, and reports analytics
 * and results. The page handlers store the share source and tracking info, load share data into
 * the CkShareChannel through dispatchShare, and then either show a ShareDialog holding a
 * ShareAllView or share at once. The CkShareChannel result listener tracks a successful channel
 * and always reports the outcome back to the page through a javascript: URL; the
 * QrCodeShareChannel has its own success tracker. Both channels stay null until
 * initShareController runs, and every use goes through safe calls, so until then shares do
 * nothing.
 */
package com.cytavel.bundlelibrary.hybridshare

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.webkit.WebView
import com.alibaba.fastjson.JSONObject
import com.dalbelio.hybrid.IWebView
import com.dalbelio.hybrid.JsonUtil
import com.dalbelio.hybrid.control.HybridCode
import com.dalbelio.hybrid.entity.HyCallBack
import com.cytavel.bundlelibrary.R
import com.cytavel.bundlelibrary.business.dialog.ShareDialog
import com.cytavel.bundlelibrary.events.UbtTracker
import com.cytavel.bundlelibrary.share.base.model.entity.DirectSharePro
import com.cytavel.bundlelibrary.share.base.model.entity.EventSharePro
import com.cytavel.bundlelibrary.share.base.model.entity.RideSharePro
import com.cytavel.bundlelibrary.share.base.model.entity.SharePro
import com.cytavel.bundlelibrary.share.base.model.entity.ShareUBTInfo
import com.cytavel.bundlelibrary.share.shareView.BaseShareView.OnShareClickListener
import com.cytavel.bundlelibrary.share.shareView.channel.CkShareChannel
import com.cytavel.bundlelibrary.share.shareView.channel.QrCodeShareChannel
import com.cytavel.bundlelibrary.share.shareView.channel.ShareResultToast
import com.cytavel.bundlelibrary.share.shareView.shareall.ShareAllView
import com.cytavel.bundlelibrary.web.callback.WebCallback
import com.cytavel.bundlelibrary.web.callback.WebShareCallback
import com.cytavel.bundlelibrary.web.hybrid.model.CallBackShareInfo
import com.cytavel.bundlelibrary.web.hybrid.model.ShareCallBackModel
import com.cytavel.bundlelibrary.web.image.ScreenshotObserver
import com.talrelia.cknetworking.util.JsonUtils
import com.cytavel.publicbundle.util.PageIdUtils

/**
 * Context and web view are mutable, so one handler can be re-pointed; changing the context also
 * drops the cached dialog.
 */
class WebShareHandler(private var context: Context?, private var webView: WebView?) : OnShareClickListener, WebShareCallback, WebCallback {

    private var webLifecycle: ScreenshotObserver? = null

    /**
     * Compares by reference: any different context clears the ShareDialog built on the old one,
     * and the next showShareView rebuilds it.
     */
    fun setContext(context: Context?) {
        if (this.context !== context) {
            dialog = null
        }
        this.context = context
    }

    fun setWebView(webView: WebView?) {
        this.webView = webView
    }

    fun getContext(): Context? {
        return context
    }

    fun getWebView(): WebView? {
        return webView
    }


    /**
     * The SOURCE_ values are stored in shareSource and passed as sourceType; 0 matches none of
     * them.
     */
    companion object {
        const val SOURCE_EVENT = 1 //活动分享
        const val SOURCE_H5 = 2 //H5页面分享
        const val SOURCE_DIRECT = 3 //直接分享


        /**
         * Logs only successes, and only for SOURCE_EVENT or SOURCE_H5; the channel value is fixed
         * to the QR-code label because this runs only from the QR channel's listener, whatever
         * shareType is.
         */
        private fun trackShareSuccess(sourceType: Int, shareType: Int, isSuccess: Boolean) {
            if (isSuccess) {
                when (sourceType) {
                    SOURCE_EVENT -> {
                        val addition = HashMap<String, String>()
                        addition["additionType"] = "分享渠道"
                        addition["additionValue"] = "二维码"
                        addition["flagType"] = "活动类型"
                        addition["flagValue"] = "邀请好友"
                        UbtTracker.trackPlatformExpose("App_H5页面", "点击右上角分享按钮分享成功", addition)
                    }
                    SOURCE_H5 -> {
                        val additionH5 = HashMap<String, String>()
                        additionH5["additionType"] = "分享渠道"
                        additionH5["additionValue"] = "二维码"
                        additionH5["flagType"] = "活动类型"
                        additionH5["flagValue"] = "邀请好友"
                        UbtTracker.trackPlatformExpose("App_H5页面", "点击h5页面分享按钮分享成功", additionH5)
                    }
                }
            }
        }
    }

    /**
     * Creates both channels on the current context; call it after the context is set and before
     * any share handler or showShareView.
     */
    fun initShareController() {
        shareController = CkShareChannel(context)
        // For each result the toast superclass runs first, then a success is tracked using
        // selectedShareType and shareSource, and the page is called back whether or not the share
        // succeeded.
        shareController?.setResultListener(object : ShareResultToast(context) {
            override fun OnShareResult(shareType: Int, isSuccess: Boolean) {
                super.OnShareResult(shareType, isSuccess)
                if (isSuccess) {
                    trackShareChannel()
                }
                callbackToH5(shareType, isSuccess)
            }
        })
        shareDataController = QrCodeShareChannel(context)

        webLifecycle?.registerObserver()
    }

    /**
     * Channels stay assigned after release; calling initShareController again replaces them with
     * new instances.
     */
    fun release() {
        webLifecycle?.unregisterObserver()
        shareController?.release()
        shareDataController?.release()
        webLifecycle?.unregisterObserver()
        webLifecycle = null
    }


    override fun onPageStart() {

    }

    @Deprecated("BikeRideShareActivity 已被删除")
    override fun handleRideShare(sharePro: RideSharePro) {
        val jsonObject = JSONObject()
        jsonObject["title"] = context?.getString(R.string.bl_share)
        (webView as? IWebView)?.setOptionMenu(jsonObject) {
            val bikeType = sharePro.bikeType
            val intent = Intent()
            intent.putExtra("orderGuid", sharePro.rideGuid)
            intent.putExtra("createTime", sharePro.createTime)
            intent.putExtra("pageIndex", 1)
            // The emptiness check guards the non-null assertion; a type starting with e in any
            // case, such as "E2", picks the e-bike screen, while "classic" or null picks the bike
            // screen.
            if (!TextUtils.isEmpty(bikeType) && bikeType!!.startsWith("e", true)) {
                context?.let {
                    intent.setClassName(it, "com.cytavel.ebike.business.rideshare.EBikeRideShareActivity")
                }
            } else {
                context?.let {
                    intent.setClassName(it, "com.cytavel.bike.business.rideshare.BikeRideShareActivity")
                }
            }
            context?.startActivity(intent)
            val addition = HashMap<String, String>()
            addition["page"] = "1"
            addition["version"] = "2"
            UbtTracker.trackCustomEvent("click_trip_share", UbtTracker.PLATFORM_CATEGORY, addition)
        }
    }

    @Deprecated("RideHistoryActivity 已被删除")
    override fun openRideHistory() {
        val jsonObject = JSONObject()
        jsonObject["title"] = context?.getString(R.string.bl_cust_service_title)
        (webView as? IWebView)?.setOptionMenu(jsonObject) {
            val intent = Intent()
            context?.let {
                intent.setClassName(it, "com.cytavel.userbundle.business.ridehistory.history.RideHistoryActivity")
            }
            startActivitySafely(context, intent)
        }
    }

    override fun showDealHistory() {
        openDealHistory()
    }

    override fun openDealHistory() {
        val jsonObject = JSONObject()
        jsonObject["title"] = context?.getString(R.string.web_right_action_deal_history)
        (webView as? IWebView)?.setOptionMenu(jsonObject) {
        }
    }

    /**
     * Set by each page handler; onShareClick reads it to decide whether to share at once, and
     * trackShareChannel reads it to pick the event.
     */
    private var shareSource = 0
    /**
     * Remembers the last clicked channel code so the later asynchronous result can be labelled.
     */
    private var selectedShareType = 0
    /**
     * Epoch milliseconds of the last accepted direct tap; 0 means none yet and skips the debounce.
     */
    private var lastShareTime = 0L


    private var shareController: CkShareChannel? = null
    private var shareDataController: QrCodeShareChannel? = null

    /**
     * Reused across shows while the context stays the same.
     */
    private var dialog: ShareDialog? = null
    /**
     * Builds a fresh ShareAllView on each call but reuses the dialog. The QR channel gets this URL
     * and background, plus a success listener bound to this sourceType, replacing any earlier one;
     * then both channels are added, QR first.
     */
    private fun showShareView(shareTypes: ArrayList<Int>, qrShareBg: String, shareUrl: String, sourceType: Int) {
        if (dialog == null) {
            dialog = ShareDialog(context)
        }
        val shareAllView = ShareAllView(context).apply {
            setShareType(shareTypes)
            setSourceType(sourceType)
            setOnShareClickListener(this@WebShareHandler)
            // Closing the sheet dismisses the dialog if it is showing and reports a cancel.
            setOnCloseClickListener {
                dialog?.let {
                    if (it.isShowing) {
                        dialog?.dismiss()
                    }
                }
                reportShareCancel()
            }
        }
        shareDataController?.setShareData(shareUrl, qrShareBg)
        shareDataController?.setResultListener { shareType, isSuccess ->
            trackShareSuccess(sourceType = sourceType, shareType = shareType, isSuccess = isSuccess)
        }

        shareAllView.addChannel(shareDataController)
        shareAllView.addChannel(shareController)
        dialog?.setContentView(shareAllView)
        dialog?.show()
    }

    /**
     * Sends nothing when no tracking info was given or the formatted page id is empty.
     */
    private fun reportShareCancel() {
        ubtInfo?.let {
            val pageId = PageIdUtils.formatPageId(it.pageid)
            if (TextUtils.isEmpty(pageId)) {
                return
            }
            UbtTracker.trackClickEvent(pageId,
                    "commonsharing_app_cancel",
                    "platform",
                    it.businessInfo)
        }
    }

    /**
     * Called by ShareAllView taps and by handleDirectTap. It decides from the shareSource field,
     * not the sourceType argument, and calls share only for SOURCE_DIRECT; for the other sources
     * it only dismisses, reports and records the type.
     */
    override fun onShareClick(shareType: Int, sourceType: Int) {
        dialog?.let {
            if (it.isShowing) {
                dialog?.dismiss()
            }
        }
        reportShareChannel(shareType)
        selectedShareType = shareType
        if (shareSource == SOURCE_DIRECT) {
            shareController?.share(shareType)
        }
    }

    /**
     * Codes 1 and 2 map to their own events, 3 and 4 share the QQ event, and 6 maps to the QR-code
     * event; 5, 7 and any other code send nothing. The return inside let leaves the whole
     * function.
     */
    private fun reportShareChannel(shareType: Int) {
        var info: HashMap<String, String>? = null
        ubtInfo?.let {
            val pageId = PageIdUtils.formatPageId(it.pageid)
            if (TextUtils.isEmpty(pageId)) {
                return
            }
            it.businessInfo?.let {
                info = it
            }
            when (shareType) {
                1 -> {
                    UbtTracker.trackClickEvent(pageId,
                            "commonsharing_app_wechat",
                            "platform",
                            info)
                }
                2 -> {
                    UbtTracker.trackClickEvent(pageId,
                            "commonsharing_app_wechatmoments",
                            "platform",
                            info)
                }
                3,
                4 -> {
                    UbtTracker.trackClickEvent(pageId,
                            "commonsharing_app_QQ",
                            "platform",
                            info)
                }
                6 -> {
                    UbtTracker.trackClickEvent(pageId,
                            "commonsharing_app_QRcode",
                            "platform",
                            info)
                }
            }
        }
    }

    /**
     * A mediaType of 0 leaves the channel's existing default type in place, so a nonzero default
     * from an earlier share carries over.
     */
    private fun dispatchShare(sharePro: SharePro) {
        val shareInfo = sharePro.convertToShareInfo()
        val defaultShareType = sharePro.mediaType
        if (defaultShareType != 0) {
            shareController?.setDefaultShareType(defaultShareType)
        }
        shareController?.setShareInfo(shareInfo)
    }

    /**
     * Turns selectedShareType into a channel label, so 4 gives the QQ-space label and 9 gives the
     * "other" label.
     */
    private fun trackShareChannel() {
        val sourceValue = when (selectedShareType) {
            1 -> {
                "微信"
            }
            2 -> {
                "朋友圈"
            }
            3 -> {
                "QQ"
            }
            4 -> {
                "QQ空间"
            }
            6 -> {
                "二维码"
            }
            5 -> {
                "微博"
            }
            7 -> {
                "短信"
            }
            else -> {
                "其他"
            }
        }
        // SOURCE_DIRECT and 0 log nothing, so successes from direct taps go untracked here.
        when (shareSource) {
            SOURCE_EVENT -> {
                val addition = HashMap<String, String>()
                addition["additionType"] = "分享渠道"
                addition["additionValue"] = sourceValue
                addition["flagType"] = "活动类型"
                addition["flagValue"] = "邀请好友"
                UbtTracker.trackPlatformExpose("App_H5页面", "点击右上角分享按钮分享成功", addition)
            }
            SOURCE_H5 -> {
                val additionH5 = HashMap<String, String>()
                additionH5["additionType"] = "分享渠道"
                additionH5["additionValue"] = sourceValue
                additionH5["flagType"] = "活动类型"
                additionH5["flagValue"] = "邀请好友"
                UbtTracker.trackPlatformExpose("App_H5页面", "点击h5页面分享按钮分享成功", additionH5)
            }
        }
    }

    override fun onUrlChanged(url: String?) {

    }

    override fun onPageVisible(isVisible: Boolean) {

    }

    override fun onLoadingChanged(isLoading: Boolean) {

    }

    override fun onFullScreenChanged(isFullScreen: Boolean) {

    }

    /**
     * Opens the sheet at once as SOURCE_H5; a missing party list, QR background or URL becomes an
     * empty value.
     */
    override fun handleDirectShare(sharePro: DirectSharePro) {
        shareSource = SOURCE_H5
        page = sharePro.page
        ubtInfo = sharePro.ubtData
        dispatchShare(sharePro)
        showShareView(sharePro.shareParty ?: arrayListOf(), sharePro.qrShareBg ?: "", sharePro.shareUrl ?: "", SOURCE_H5)
    }

    /**
     * 直接分享，不需要集成分享界面
     * 例如: 点击微信直接调起微信
     */
    override fun handleDirectTap(sharePro: DirectSharePro) {
        // Drops a tap within 500 ms of the previous accepted one: with lastShareTime 10000 and now
        // 10300 the gap is 300 and it returns; at 10600 it goes on.
        if (lastShareTime != 0L) {
            // 增加判断: 500ms内, 不能重复分享
            val now = System.currentTimeMillis()
            if (now - lastShareTime < 500L) {
                return
            }
        }
        lastShareTime = System.currentTimeMillis()
        dispatchShare(sharePro)
        // This must be set before onShareClick runs, or that method would only report the share
        // and not perform it.
        shareSource = SOURCE_DIRECT
        // Types 1 to 5 go through onShareClick, which dismisses any open sheet, reports, records
        // the type and shares; 6 shares the QR code directly with no click report; any other value
        // does nothing.
        when (sharePro.tapType) {
            1 -> {
                onShareClick(1, shareSource)
            }
            2 -> {
                onShareClick(2, shareSource)
            }
            3 -> {
                onShareClick(3, shareSource)
            }
            4 -> {
                onShareClick(4, shareSource)
            }
            5 -> {
                onShareClick(5, shareSource)
            }
            6 -> {
                shareDataController?.setShareData(sharePro.shareUrl, sharePro.qrShareBg)
                shareDataController?.share(6)
            }
        }
    }

    private var page: String? = null


    private var channel: String? = null

    /**
     * 右上角分享
     */
    override fun handleEventShare(sharePro: EventSharePro) {
        // A page that omits the channel inherits the one kept from the previous event share.
        if (TextUtils.isEmpty(sharePro.channel) && !TextUtils.isEmpty(channel)) {
            sharePro.channel = channel
        }
        ubtInfo = sharePro.ubtData
        channel = sharePro.channel
        // Share data is loaded now and loaded again on the menu tap, because another handler may
        // replace the channel's share info in between.
        dispatchShare(sharePro)
        val jsonObject = JSONObject()
        jsonObject["title"] = context?.getString(R.string.bl_share)
        (webView as? IWebView)?.setOptionMenu(jsonObject) {
            // shareSource changes only on tap, so registering the menu leaves the source of any
            // pending result untouched.
            shareSource = SOURCE_EVENT
            ubtInfo = sharePro.ubtData
            dispatchShare(sharePro)
            if (!TextUtils.isEmpty(sharePro.channel)) {
                val addition = HashMap<String, String>()
                addition["channel"] = sharePro.channel ?: ""
                UbtTracker.trackCustomEvent("click_activity_share", UbtTracker.PLATFORM_CATEGORY, addition)
            }
            showShareView(sharePro.shareParty ?: arrayListOf(), sharePro.qrShareBg ?: "", sharePro.shareUrl ?: "", SOURCE_EVENT)
        }
    }

    /**
     * Tracking info of the latest share; when it is null, cancel and channel reports do nothing.
     */
    private var ubtInfo: ShareUBTInfo? = null

    /**
     * Builds a HyCallBack with the OK or FAIL code, a userShareCallBack payload holding the share
     * type and the channel's current share URL, and callbackId -1. The payload is serialized with
     * one JSON library and parsed back with the other, so data holds a generic object.
     */
    private fun callbackToH5(shareType: Int, isSuccess: Boolean) {
        val callback = HyCallBack().also {
            it.code = if (isSuccess) {
                HybridCode.OK.code
            } else {
                HybridCode.FAIL.code
            }
            val shareUrl = shareController?.shareInfo?.shareUrl
            val shareInfo = CallBackShareInfo(
                    shareType,
                    shareUrl
            )
            val share = ShareCallBackModel(
                    "userShareCallBack",
                    shareInfo
            )
            it.data = JsonUtil.fromJson(JsonUtils.toJson(share), Any::class.java)
            it.msg = ""
            it.callbackId = "-1"
        }
        // Calls the page's global callBack function; it does nothing when webView is null.
        webView?.loadUrl("javascript:callBack(${JsonUtil.toJson(callback)})")
    }


    /**
     * NEW_TASK lets a context that is not an activity start the screen; a null context skips both
     * the flag and the launch.
     */
    private fun startActivitySafely(context: Context?, intent: Intent) {
        if (context != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context?.startActivity(intent)
    }

}
