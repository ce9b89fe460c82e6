/*
 * Drives sharing to QQ, QZone, WeChat and Weibo, and shows the channel-picker dialog. Each channel
 * method logs a click event, resolves the app id (the per-instance value or the ShareConfig
 * default) and reports a numeric channel code to the listener. QQ and Weibo then shrink oversized
 * images on an io thread and open their share activity on the main thread. WeChat instead goes
 * through a WeChatSharer that dismiss() builds. Rx subscriptions are collected so that reset() can
 * dispose them and recycle the share bitmaps.
 */
package com.talrelia.ckshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talrelia.ckshare.b.ShareBroadcaster;
import com.talrelia.ckshare.c.ShareController;
import com.talrelia.ckshare.c.SelectListener;
import com.talrelia.ckshare.d.WeChatSharer;
import com.talrelia.ckshare.dialog.ShareDialog;
import com.talrelia.ckshare.exception.NullAppIdException;
import com.talrelia.ckshare.qq.QQShareWindow;
import com.talrelia.ckshare.sina.SinaShareWindow;
import com.cytavel.hiubt.HiUbtManager;
import com.cytavel.hiubt.event.ClickButtonEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：分享逻辑处理。
 */
public abstract class ShareHandler implements ShareController {
    protected Context context;
    protected ShareDialog shareDialog;
    protected String wechatAppId;
    protected String qqAppId;
    protected String sinaAppId;
    protected WeChatSharer wechatShare;
    protected ShareInfo shareInfo;
    /**
     * Holds the QQ and Weibo subscriptions so reset() can dispose them. Entries are never removed
     * from the list.
     */
    private List<Disposable> disposables = new ArrayList<>(2);
    /**
     * Receives channel codes: 1 WeChat, 2 WeChat moments, 3 QQ, 4 QZone, 5 Weibo.
     */
    private SelectListener listener;

    public ShareHandler(Context context) {
        this.context = context;
    }

    /**
     * Set the wechat appId for the current share instance.
     * This is optional --> if not set, the default wechat appId is used.
     */
    @Deprecated
    public void setWechatAppId(String appId) {
        this.wechatAppId = appId;
    }

    /**
     * Set the qq appId for the current share instance.
     * This is optional --> if not set, the default qq appId is used.
     */
    @Deprecated
    public void setQqAppId(String appId) {
        this.qqAppId = appId;
    }

    /**
     * Set the sina appId for the current share instance.
     * This is optional --> if not set, the default sina appId is used.
     */
    @Deprecated
    public void setSinaAppId(String appId) {
        this.sinaAppId = appId;
    }

    public void setListener(SelectListener listener) {
        this.listener = listener;
    }

    /**
     * Builds the WeChatSharer from the resolved app id and publishes the id to
     * ShareConstants.sharedWechatAppId. With an empty id, nothing changes.
     */
    @Override
    public void dismiss() {
        String appId = getWechatAppId();
        if (!TextUtils.isEmpty(appId)) {
            wechatShare = new WeChatSharer(context, appId);
            ShareConstants.sharedWechatAppId = appId;
        }
    }

    @Override
    public void setShareInfo(ShareInfo info) {
        this.shareInfo = info;
    }

    @Override
    public ShareInfo getShareInfo() {
        return shareInfo;
    }

    /**
     * Tracking runs before the app-id check, so the event is logged even when NullAppIdException
     * is thrown.
     */
    @Override
    public void share(final boolean isQZone, final int shareType) throws NullAppIdException {
        trackShareChannel(isQZone ? "qzone" : "QQ");
        final String appId = getQqAppId();
        if (TextUtils.isEmpty(appId)) {
            throw new NullAppIdException("qq share's appId is null or empty,call qqShare before you need to call setQqAppID and initShare!");
        }
        if (null != this.listener) {
            if (isQZone) {
                listener.onSelected(4);// 回调点击事件
            } else {
                listener.onSelected(3);// 回调点击事件
            }
        }
        // Image shrinking runs on Schedulers.io() so it stays off the main thread. The shrunk
        // ShareInfo is delivered on the main thread, where the activity is started.
        Disposable subscribe = Observable.create(new ObservableOnSubscribe<ShareInfo>() {
            @Override
            public void subscribe(ObservableEmitter<ShareInfo> e) throws Exception {
                e.onNext(ShareImageLoader.shrinkOversizedImages(context, shareInfo));
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ShareInfo>() {
                    @Override
                    public void accept(ShareInfo info) throws Exception {
                        Intent intent = new Intent(context, QQShareWindow.class);
                        intent.putExtra("qqAppId", appId);
                        intent.putExtra("shareInfo", info);
                        intent.putExtra("isQZone", isQZone);
                        intent.putExtra("shareType", shareType);
                        // Starts the share window. The cast that follows turns off the opening
                        // animation and requires context to be an Activity.
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(0, 0);
                    }
                }, ShareBroadcaster.errorConsumer(context, isQZone ? 4 : 3));
        // Kept so reset() can cancel a pending shrink. If the shrink fails,
        // ShareBroadcaster.errorConsumer receives the same channel code the listener got.
        disposables.add(subscribe);
    }

    @Override
    public void shareWithRetry(boolean shareToWechatFriend, final int shareType) throws NullAppIdException {
        trackShareChannel(shareToWechatFriend ? "wechatmoments" : "wechat");
        if (TextUtils.isEmpty(getWechatAppId())) {
            throw new NullAppIdException("wx share's appId is null or empty,call wxShare before you need to call setWxAppId and initShare!");
        }
        if (null != this.listener) {
            if (shareToWechatFriend) {
                listener.onSelected(2);// 回调点击事件
            } else {
                listener.onSelected(1);// 回调点击事件
            }
        }
        // The app id was checked as non-empty above, so dismiss() here always creates the sharer
        // before it is used.
        if (null == wechatShare) {
            dismiss();
        }
        // The current shareInfo is passed on every call, so a later setShareInfo takes effect.
        wechatShare.setShareInfo(shareInfo);
        wechatShare.shareByType(shareToWechatFriend, shareType);
    }

    /**
     * Shares to Weibo by the same steps as the QQ path, using channel code 5 and SinaShareWindow.
     */
    @Override
    public void setShareType(final int shareType) throws NullAppIdException {
        trackShareChannel("weibo");
        final String appId = getSinaAppId();
        if (TextUtils.isEmpty(appId)) {
            throw new NullAppIdException("sina share's appId is null or empty,call sinaShare before you need to call setSinaAppId and initShare!");
        }
        if (null != this.listener) {
            listener.onSelected(5);// 回调点击事件
        }
        Disposable subscribe = Observable.create(new ObservableOnSubscribe<ShareInfo>() {
            @Override
            public void subscribe(ObservableEmitter<ShareInfo> e) throws Exception {
                e.onNext(ShareImageLoader.shrinkOversizedImages(context, shareInfo));
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ShareInfo>() {
                    @Override
                    public void accept(ShareInfo info) throws Exception {
                        Intent intent = new Intent(context, SinaShareWindow.class);
                        intent.putExtra("sinaAppId", appId);
                        intent.putExtra("shareInfo", info);
                        intent.putExtra("shareType", shareType);
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(0, 0);
                    }
                }, ShareBroadcaster.errorConsumer(context, 5));
        disposables.add(subscribe);
    }

    @Override
    public void attachView(View view) {
        // Does nothing while a dialog is already showing, so repeated calls do not stack dialogs.
        if (shareDialog == null || !shareDialog.isShowing()) {
            // A view can have only one parent, so it is detached from any previous one before
            // being added to the new dialog's container.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }

            shareDialog = new ShareDialog(context);

            View shareView = LayoutInflater.from(context).inflate(R.layout.view_share_dialog, null);

            LinearLayout container = (LinearLayout) shareView.findViewById(R.id.view_dialog_llt);
            container.addView(view);

            shareView.findViewById(R.id.view_dialog_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (shareDialog != null && shareDialog.isShowing()) {
                        shareDialog.dismiss();
                    }
                }
            });
            shareDialog.setContentView(shareView);
            shareDialog.show();
        }
    }

    @Override
    public void reset() {
        // Each bitmap is recycled only if it is not already recycled, so a second reset() skips
        // them.
        if (shareInfo != null) {
            Bitmap bitmap = shareInfo.getBitmapEntity();

            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                System.gc();
            }

            bitmap = shareInfo.getShareImageBtmp();

            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                System.gc();
            }
        }

        // Disposes only live subscriptions. Already disposed ones stay in the list and are
        // skipped.
        for (int i = 0; i < disposables.size(); i++) {
            Disposable disposable = disposables.get(i);
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
        }
    }

    /**
     * A non-empty per-instance id wins; otherwise the ShareConfig default is returned, which may
     * be null.
     */
    public String getWechatAppId() {
        return TextUtils.isEmpty(wechatAppId) ? ShareConfig.defaultWechatAppId : wechatAppId;
    }

    public String getQqAppId() {
        return TextUtils.isEmpty(qqAppId) ? ShareConfig.defaultQqAppId : qqAppId;
    }

    public String getSinaAppId() {
        return TextUtils.isEmpty(sinaAppId) ? ShareConfig.defaultSinaAppId : sinaAppId;
    }

    /**
     * Logs a click event with fixed category strings and the channel name as sharingChannelType.
     */
    public void trackShareChannel(String channelType) {
        ClickButtonEvent clickButtonEvent = new ClickButtonEvent("market", "app_home_new", "market_commonsharing_app_channel");
        clickButtonEvent.putBusinessInfo("sharingChannelType", channelType);
        HiUbtManager.getInstance().trackEvent(clickButtonEvent);
    }
}
