/*
 * setShareInfo must be called before share, or share returns without any result. The constructor
 * registers a receiver with LocalBroadcastManager for ShareConstants.ACTION_RECEIVER, and release
 * unregisters it; until release runs, the receiver keeps handing results to the listener. share
 * first picks the media type, then chooses the sender from the channel type and whether that
 * ckshare app id is set. Every other case goes to ShareBroadcaster.sendShareResult.
 */
package com.cytavel.bundlelibrary.share.shareView.channel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cytavel.bundlelibrary.share.shareView.ShareChannel;
import com.talrelia.ckshare.ShareConfig;
import com.talrelia.ckshare.ShareConstants;
import com.talrelia.ckshare.ShareInfo;
import com.talrelia.ckshare.b.ShareBroadcaster;
import com.talrelia.ckshare.c.ResultCode;
import com.talrelia.ckshare.d.WeChatSharer;
import com.talrelia.ckshare.qq.QQShareWindow;
import com.talrelia.ckshare.sina.SinaShareWindow;

/**
 * Shares the page's content to the social apps through ckshare: WeChat session (1) and timeline (2) with
 * WeChatSharer, QQ (3) and QZone (4) through QQShareWindow, Weibo (5) through SinaShareWindow. A channel
 * without an app id is reported as failed. ckshare's senders report back with a local broadcast, which is
 * handed to the result listener.
 */
public class CkShareChannel extends ShareChannel {

    private ShareInfo shareInfo;
    private int defaultShareType;
    private final BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without errorCode counts as failed, since only CODE_SUCCESS makes the
            // result true; a missing shareType is reported as 0.
            notifyResult(intent.getIntExtra("shareType", 0),
                    intent.getIntExtra("errorCode", ResultCode.CODE_FAILED) == ResultCode.CODE_SUCCESS);
        }
    };

    public CkShareChannel(Context context) {
        super(context);
        // With a null context nothing is registered, and share returns at once, so no result ever
        // arrives.
        if (context != null) {
            LocalBroadcastManager.getInstance(context)
                    .registerReceiver(resultReceiver, new IntentFilter(ShareConstants.ACTION_RECEIVER));
        }
    }

    public void setShareInfo(ShareInfo shareInfo) {
        this.shareInfo = shareInfo;
    }

    public ShareInfo getShareInfo() {
        return shareInfo;
    }

    public void setDefaultShareType(int defaultShareType) {
        this.defaultShareType = defaultShareType;
    }

    @Override
    public boolean canShare(int shareType) {
        // Only 1 to 5 are accepted. 6 (the QR poster) and anything else return false, so
        // BaseShareView offers them to the next channel.
        return shareType >= 1 && shareType <= 5;
    }

    @Override
    public void share(int shareType) {
        if (context == null || shareInfo == null) {
            return;
        }
        // The ShareInfo's own type wins when it is non-zero: with defaultShareType 2, a ShareInfo
        // type of 0 sends 2 and a type of 3 sends 3.
        int mediaType = shareInfo.getShareType() != 0 ? shareInfo.getShareType() : defaultShareType;
        if ((shareType == 1 || shareType == 2) && !TextUtils.isEmpty(ShareConfig.defaultWechatAppId)) {
            // The WeChat app id is also written to the ckshare-wide
            // ShareConstants.sharedWechatAppId before the sharer starts; only type 2 passes true
            // to shareByType.
            ShareConstants.sharedWechatAppId = ShareConfig.defaultWechatAppId;
            WeChatSharer sharer = new WeChatSharer(context, ShareConfig.defaultWechatAppId);
            sharer.setShareInfo(shareInfo);
            sharer.shareByType(shareType == 2, mediaType);
        } else if ((shareType == 3 || shareType == 4) && !TextUtils.isEmpty(ShareConfig.defaultQqAppId)) {
            Intent intent = new Intent(context, QQShareWindow.class);
            intent.putExtra("qqAppId", ShareConfig.defaultQqAppId);
            intent.putExtra("shareInfo", shareInfo);
            // QQ and QZone use the same window; only isQZone tells them apart.
            intent.putExtra("isQZone", shareType == 4);
            intent.putExtra("shareType", mediaType);
            // startActivity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK; an Activity
            // context keeps the window in its own task.
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else if (shareType == 5 && !TextUtils.isEmpty(ShareConfig.defaultSinaAppId)) {
            Intent intent = new Intent(context, SinaShareWindow.class);
            intent.putExtra("sinaAppId", ShareConfig.defaultSinaAppId);
            intent.putExtra("shareInfo", shareInfo);
            intent.putExtra("shareType", mediaType);
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else {
            // Reached for types 1 to 5 whose app id is empty, and for any other type passed in
            // directly.
            ShareBroadcaster.sendShareResult(context, shareType);
        }
    }

    @Override
    public void release() {
        if (context != null) {
            // After this the receiver is gone, so results broadcast later no longer reach the
            // listener.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(resultReceiver);
        }
    }
}
