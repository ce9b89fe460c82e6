/*
 * Bridges share requests from a hosted web page to native share channels and reports each result
 * back into the page as a JavaScript call. Entry points either register a toolbar action on the
 * ShareHost (shareRide, shareEvent, openCustomerService, openDealHistory) or act at once
 * (shareDirect, shareByTapType). applyShareInfo loads the content into the CkShareChannel first,
 * and showShareSheet then opens a dialog holding the QR and CkShareChannel channels. Picking a
 * platform goes through onShareClick, which stores platformType. The CkShareChannel result then
 * flows through shareResultListener to trackShareSuccess and notifyShareResult. The fields
 * sourceType, platformType, ubtInfo and channel are shared across calls, so each one holds
 * whatever the most recent entry point wrote.
 */
package com.cytavel.bundlelibrary.phWeb;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;

import com.dalbelio.hybrid.JsonUtil;
import com.dalbelio.hybrid.control.HybridCode;
import com.dalbelio.hybrid.entity.HyCallBack;
import com.talrelia.ckshare.ShareInfo;
import com.cytavel.bundlelibrary.R;
import com.cytavel.bundlelibrary.business.dialog.ShareDialog;
import com.cytavel.bundlelibrary.business.presenter.base.ActivityPresenter;
import com.cytavel.bundlelibrary.business.presenter.common.ErrorView;
import com.cytavel.bundlelibrary.business.presenter.common.LifecycleView;
import com.cytavel.bundlelibrary.events.UbtTracker;
import com.cytavel.bundlelibrary.share.base.model.entity.DirectSharePro;
import com.cytavel.bundlelibrary.share.base.model.entity.EventSharePro;
import com.cytavel.bundlelibrary.share.base.model.entity.RideSharePro;
import com.cytavel.bundlelibrary.share.base.model.entity.SharePro;
import com.cytavel.bundlelibrary.share.base.model.entity.ShareUBTInfo;
import com.cytavel.bundlelibrary.share.shareView.BaseShareView;
import com.cytavel.bundlelibrary.share.shareView.ShareChannel;
import com.cytavel.bundlelibrary.share.shareView.channel.CkShareChannel;
import com.cytavel.bundlelibrary.share.shareView.channel.QrCodeShareChannel;
import com.cytavel.bundlelibrary.share.shareView.channel.ShareResultToast;
import com.cytavel.bundlelibrary.share.shareView.shareall.ShareAllView;
import com.cytavel.bundlelibrary.util.WebRequestBuilder;
import com.cytavel.bundlelibrary.web.hybrid.model.CallBackShareInfo;
import com.cytavel.bundlelibrary.web.hybrid.model.ShareCallBackModel;
import com.cytavel.bundlelibrary.web.image.ScreenshotObserver;
import com.cytavel.publicbundle.util.PageIdUtils;
import com.talrelia.cknetworking.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class WebShareHandler implements ActivityPresenter, BaseShareView.OnShareClickListener, ScreenshotObserver.ScreenshotListener {
    /**
     * Markers stored in sourceType: they pick which success event trackShareSuccess sends, and
     * SOURCE_TAP makes onShareClick start sharing itself.
     */
    static final int SOURCE_EVENT = 1;
    static final int SOURCE_DIRECT = 2;
    static final int SOURCE_TAP = 3;
    private ShareHost host;
    private String page;
    private String channel;
    /**
     * Millis of the last accepted shareByTapType call; 0 means none yet, which skips the debounce
     * check.
     */
    private long lastClickTime;
    /**
     * Written by shareEventWithChannel's action, shareDirect and shareByTapType only; shareRide
     * and openDealHistory leave the previous value in place.
     */
    private int sourceType;
    private Context context;
    /**
     * Registered in onResume and unregistered in onPause or releaseWebController; every use is
     * null-checked.
     */
    private ScreenshotObserver webController;

    private CkShareChannel shareManager;
    private QrCodeShareChannel qrShareHelper;
    private ShareDialog shareDialog;
    private ShareUBTInfo ubtInfo;
    /**
     * Last platform passed to onShareClick; trackShareSuccess reads this field, not the platform
     * argument of the result callback.
     */
    private int platformType;
    private final ShareChannel.OnShareResultListener shareResultListener;

    public WebShareHandler(Context context, ShareHost host) {
        this.host = host;
        this.context = context;
        // Keeps the superclass toast, records a success event only when sharing succeeded, and
        // always forwards the result to the page.
        shareResultListener = new ShareResultToast(context) {
            @Override
            public void OnShareResult(int platformType, boolean successful) {
                super.OnShareResult(platformType, successful);
                if (successful) {
                    trackShareSuccess();
                }
                notifyShareResult(platformType, successful);
            }
        };
        // Must run after shareResultListener is assigned, because the listener is attached to the
        // CkShareChannel here.
        initShareViews();
    }

    private void initShareViews() {
        shareManager = new CkShareChannel(context);
        shareManager.setResultListener(shareResultListener);
        qrShareHelper = new QrCodeShareChannel(context);
    }

    /**
     * Only registers a toolbar action; the ride share screen opens, and the click is tracked, when
     * the user taps it.
     */
    public void shareRide(RideSharePro ridePage) {
        host.setTitle(context.getString(R.string.bl_share));
        host.addAction(new ShareAction() {
            @Override
            public void perform() {
                String bikeType = ridePage.getBikeType();
                Intent intent = new Intent();
                intent.putExtra("orderGuid", ridePage.getRideGuid());
                intent.putExtra("createTime", ridePage.getCreateTime());
                intent.putExtra("pageIndex", 1);
                // Matching is case-insensitive, so "E" or "e" opens the e-bike screen; null, empty
                // or any other value opens the bike screen.
                if (!TextUtils.isEmpty(bikeType) && bikeType.equalsIgnoreCase("e")) {
                    intent.setClassName(context, "com.cytavel.ebike.business.rideshare.EBikeRideShareActivity");
                } else {
                    intent.setClassName(context, "com.cytavel.bike.business.rideshare.BikeRideShareActivity");
                }
                context.startActivity(intent);
                HashMap<String, String> map = new HashMap<>();
                map.put("page", "1");
                map.put("version", "2");
                UbtTracker.trackPlatformVariable("click_trip_share", map);
            }
        });
    }

    /**
     * Sets the title and an action that opens the ride history screen in a new task.
     */
    @Deprecated
    public void openCustomerService() {

        host.setTitle(context.getString(R.string.bl_cust_service_title));

        host.addAction(new ShareAction() {
            @Override
            public void perform() {
                Intent intent = new Intent();
                intent.setClassName(context, "com.cytavel.userbundle.business.ridehistory.history.RideHistoryActivity");
                startActivityNewTask(context, intent);
            }
        });
    }

    /**
     * With override, a page without its own channel inherits the one remembered from the previous
     * call. Example: a call with channel "a", then a page with an empty channel, gives the second
     * page "a". The page's channel is then remembered for the next call.
     */
    public void shareEventWithChannel(EventSharePro page, boolean override) {
        if (override) {
            if (TextUtils.isEmpty(page.getChannel()) && !TextUtils.isEmpty(channel)) {
                page.setChannel(channel);
            }
        }

        ubtInfo = page.getUbtData();
        channel = page.getChannel();

        // Applied now so the channel holds this page's content right away, and applied again
        // inside perform because a later shareDirect or shareByTapType may have replaced it before
        // the tap.
        applyShareInfo(page);
        host.setTitle(context.getString(R.string.bl_share));
        host.addAction(new ShareAction() {
            @Override
            public void perform() {
                sourceType = SOURCE_EVENT;
                ubtInfo = page.getUbtData();
                applyShareInfo(page);
                if (!TextUtils.isEmpty(page.getChannel())) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("channel", page.getChannel());
                    UbtTracker.trackPlatformVariable("click_activity_share", map);
                }
                ArrayList<Integer> shareTypes = page.getShareParty();
                showShareSheet(shareTypes, page.getQrShareBg(), page.getShareUrl(), SOURCE_EVENT);
            }
        });
    }

    public void openDealHistory() {
        host.setTitle(context.getString(R.string.web_right_action_deal_history));
        host.addAction(new ShareAction() {
            @Override
            public void perform() {
                WebRequestBuilder.create(context).setUrl("").open();
            }
        });
    }

    /**
     * Unlike shareEvent, opens the sheet at once without registering a toolbar action.
     */
    public void shareDirect(DirectSharePro page) {
        sourceType = SOURCE_DIRECT;
        this.page = page.getPage();
        ubtInfo = page.getUbtData();

        applyShareInfo(page);
        ArrayList<Integer> shareTypes = page.getShareParty();
        showShareSheet(shareTypes, page.getQrShareBg(), page.getShareUrl(), SOURCE_DIRECT);
    }

    public void shareByTapType(DirectSharePro pro) {
        // ignore repeated taps within 500 ms
        if (lastClickTime != 0 && System.currentTimeMillis() - lastClickTime < 500)
            return;
        // Only accepted taps move the timestamp. Example: taps at 1000 and 1300 ms give a 300 ms
        // gap under 500, so the second is dropped; a tap at 1600 is 600 ms after 1000 and is
        // accepted.
        lastClickTime = System.currentTimeMillis();
        applyShareInfo(pro);
        sourceType = SOURCE_TAP;
        // Types 1 to 5 go through onShareClick, which shares at once because sourceType is
        // SOURCE_TAP. Type 6 goes straight to the QR channel, skipping click tracking and the
        // platformType update. Any other value does nothing.
        switch (pro.getTapType()) {
            case 1:
                onShareClick(1, sourceType);
                break;
            case 2:
                onShareClick(2, sourceType);
                break;
            case 3:
                onShareClick(3, sourceType);
                break;
            case 4:
                onShareClick(4, sourceType);
                break;
            case 5:
                onShareClick(5, sourceType);
                break;
            case 6:
                qrShareHelper.setShareData(pro.getShareUrl(), pro.getQrShareBg());
                qrShareHelper.share(6);
                break;
        }
    }

    /**
     * The dialog is created once and reused, but each call builds a new channel view and replaces
     * the QR channel's data and result listener.
     */
    private void showShareSheet(ArrayList<Integer> shareTypes, String imageUrl, String shareUrl, int sourceType) {
        if (shareDialog == null) {
            shareDialog = new ShareDialog(context);
        }
        final ShareAllView shareChannelView = new ShareAllView(context);
        shareChannelView.setShareType(shareTypes);
        shareChannelView.setSourceType(sourceType);
        shareChannelView.setOnShareClickListener(this);
        // Closing the sheet dismisses the dialog only if it is still showing, and always records a
        // cancel event.
        shareChannelView.setOnCloseClickListener(new BaseShareView.OnCloseClickListener() {
            @Override
            public void onCancel() {
                if (shareDialog.isShowing()) {
                    shareDialog.dismiss();
                }
                trackShareCancel();
            }
        });

        qrShareHelper.setShareData(shareUrl, imageUrl);
        // Compares the sourceType parameter captured for this sheet, not the field. It only tracks
        // successes and does not call notifyShareResult.
        qrShareHelper.setResultListener(new ShareChannel.OnShareResultListener() {
            @Override
            public void OnShareResult(int channelType, boolean successful) {
                if (successful) {
                    if (sourceType == SOURCE_EVENT) {
                        HashMap<String, String> ubtMap = new HashMap<>();
                        ubtMap.put("additionType", "分享渠道");
                        ubtMap.put("additionValue", "二维码");
                        ubtMap.put("flagType", "活动类型");
                        ubtMap.put("flagValue", "邀请好友");
                        UbtTracker.trackPlatformExpose("App_H5页面", "点击右上角分享按钮分享成功", ubtMap);

                    } else if (sourceType == SOURCE_DIRECT) {
                        HashMap<String, String> ubtMap = new HashMap<>();
                        ubtMap.put("additionType", "分享渠道");
                        ubtMap.put("additionValue", "二维码");
                        ubtMap.put("flagType", "活动类型");
                        ubtMap.put("flagValue", "邀请好友");
                        UbtTracker.trackPlatformExpose("App_H5页面", "点击h5页面分享按钮分享成功", ubtMap);
                    }
                }
            }
        });

        shareChannelView.addChannel(qrShareHelper);
        shareChannelView.addChannel(shareManager);
        shareDialog.setContentView(shareChannelView);
        shareDialog.show();
    }

    /**
     * Sends nothing unless ubtInfo is set and its page id resolves to a non-empty code.
     */
    private void trackShareCancel() {
        if (ubtInfo == null)
            return;

        String code = PageIdUtils.getCode(ubtInfo.getPageid());
        if (TextUtils.isEmpty(code)) {
            return;
        }

        //取消回调
        UbtTracker.trackClickEvent(code,
                "commonsharing_app_cancel", "platform", ubtInfo.getBusinessInfo());
    }


    /**
     * Reached from the sheet's channel view and from shareByTapType. The check below reads the
     * sourceType field rather than the parameter, so this method starts a share only when the last
     * entry point was shareByTapType.
     */
    @Override
    public void onShareClick(int platformType, int sourceType) {
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
        trackShareResult(platformType);
        this.platformType = platformType;

        if (SOURCE_TAP == this.sourceType) {
            shareManager.share(platformType);
        }
    }

    private void trackShareResult(int platformType) {
        if (ubtInfo == null)
            return;

        String code = PageIdUtils.getCode(ubtInfo.getPageid());
        if (TextUtils.isEmpty(code)) {
            return;
        }

        HashMap<String, String> businessInfo = ubtInfo.getBusinessInfo();
        // Types 3 and 4 send the same event, and types 5 and 7 or any other value send no click
        // event.
        switch (platformType) {
            case 1:
                UbtTracker.trackClickEvent(code, "commonsharing_app_wechat",
                        "platform", businessInfo);
                break;
            case 2:
                UbtTracker.trackClickEvent(code, "commonsharing_app_wechatmoments",
                        "platform", businessInfo);
                break;
            case 3:
            case 4:
                UbtTracker.trackClickEvent(code, "commonsharing_app_QQ",
                        "platform", businessInfo);
                break;
            case 6:
                UbtTracker.trackClickEvent(code, "commonsharing_app_QRcode",
                        "platform", businessInfo);
                break;
        }
    }

    /**
     * The share info is always replaced, but a media type of 0 keeps the channel's previous
     * default type.
     */
    private void applyShareInfo(SharePro page) {
        ShareInfo shareInfo = page.convertToShareInfo();
        int mediaType = page.getMediaType();
        if (mediaType != 0) {
            shareManager.setDefaultShareType(mediaType);
        }
        shareManager.setShareInfo(shareInfo);
    }

    @Override
    public void onScreenshot(String path) {

    }

    @Override
    public void onStart() {

    }

    /**
     * Maps platformType to a label, falling back to the default label for unknown values. Only
     * SOURCE_EVENT and SOURCE_DIRECT produce an event, so tap-type shares are not tracked here.
     */
    private void trackShareSuccess() {
        String channelName = "";
        switch (platformType) {
            case 1:
                channelName = "微信";
                break;

            case 2:
                channelName = "朋友圈";
                break;

            case 3:
                channelName = "QQ";
                break;
            case 4:
                channelName = "QQ空间";
                break;
            case 5:
                channelName = "微博";
                break;
            case 6:
                channelName = "二维码";
                break;
            case 7:
                channelName = "短信";
                break;
            default:
                channelName = "其他";
                break;
        }
        if (sourceType == SOURCE_EVENT) {
            HashMap<String, String> ubtMap = new HashMap<>();
            ubtMap.put("additionType", "分享渠道");
            ubtMap.put("additionValue", channelName);
            ubtMap.put("flagType", "活动类型");
            ubtMap.put("flagValue", "邀请好友");
            UbtTracker.trackPlatformExpose("App_H5页面", "点击右上角分享按钮分享成功", ubtMap);

        } else if (sourceType == SOURCE_DIRECT) {
            HashMap<String, String> ubtMap = new HashMap<>();
            ubtMap.put("additionType", "分享渠道");
            ubtMap.put("additionValue", channelName);
            ubtMap.put("flagType", "活动类型");
            ubtMap.put("flagValue", "邀请好友");
            UbtTracker.trackPlatformExpose("App_H5页面", "点击h5页面分享按钮分享成功", ubtMap);
        }

    }

    /**
     * Builds a hybrid callback with an OK or FAIL code and the shared URL, then runs the page's
     * global callBack function with it. It reads host, which onDestroy sets to null, so it must
     * run before teardown.
     */
    private void notifyShareResult(int shareType, boolean successful) {
        HyCallBack hyCallBack = new HyCallBack();
        HybridCode code = successful ? HybridCode.OK : HybridCode.FAIL;
        hyCallBack.setCode(code.getCode());

        CallBackShareInfo callBackShareInfo = new CallBackShareInfo(shareType,
                shareManager.getShareInfo().getShareUrl());

        ShareCallBackModel shareCallBackModel = new ShareCallBackModel("userShareCallBack",callBackShareInfo);
        // Round-trips the model through JSON into a generic object, so the payload serializes as a
        // nested JSON object rather than a string.
        hyCallBack.setData(JsonUtil.fromJson(JsonUtils.toJson(shareCallBackModel), Object.class));

        hyCallBack.setMsg("");
        // "-1" is fixed because this result is pushed to the page without a matching request id.
        hyCallBack.setCallbackId("-1");
        String callback = JsonUtil.toJson(hyCallBack);
        host.getHostWebView().loadUrl("javascript:callBack(" + callback + ")");
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onCreate() {
    }

    /**
     * Unregisters and drops the observer; calling it again is a no-op.
     */
    public void releaseWebController() {
        if (webController != null) {
            webController.unregisterObserver();
            webController = null;
        }
    }

    /**
     * Callback the host runs when the user taps the registered toolbar action.
     */
    public interface ShareAction {
        void perform();
    }


    /**
     * Always passes override as true, so a page without a channel reuses the remembered one.
     */
    public void shareEvent(EventSharePro page) {
        shareEventWithChannel(page, true);
    }


    /**
     * Paired with onPause, so the observer is registered only while the screen is resumed.
     */
    @Override
    public void onResume() {
        if (webController != null) {
            webController.registerObserver();
        }
    }

    @Override
    public void onPause() {
        if (webController != null) {
            webController.unregisterObserver();
        }
    }

    /**
     * Releases both channels and the observer; after this, any entry point that touches host would
     * fail on null.
     */
    @Override
    public void onDestroy() {
        host = null;
        if (shareManager != null) {
            shareManager.release();
        }

        if (qrShareHelper != null) {
            qrShareHelper.release();
        }
        releaseWebController();
    }

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK before starting the activity.
     */
    private void startActivityNewTask(Context context, Intent intent) {
        if (context instanceof Context) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }


    /**
     * Screen side of the handler, which supplies the toolbar title and action slot and the WebView
     * that receives result callbacks.
     */
    interface ShareHost extends ErrorView, LifecycleView {

        void addAction(ShareAction action);

        void setTitle(String string);

        WebView getHostWebView();
    }
}
