/*
 * Extends the base share handler with a share panel and result reporting through a local
 * broadcast. Construction clears images cached by ShareUtils and, when the context is a
 * LifecycleOwner, ties receiver removal to ON_DESTROY. setShareCallback registers a receiver for
 * ShareConstants.ACTION_RECEIVER. That receiver drops repeated results and forwards the others to
 * the ResultListener. release builds a ShareView whose clicks close the dialog and start a share
 * for the chosen type.
 */
package com.talrelia.ckshare;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talrelia.ckshare.c.ResultListener;
import com.talrelia.ckshare.view.ShareChangeListener;
import com.talrelia.ckshare.view.ShareView;

public class ShareHandler2 extends ShareHandler {

    private ShareResultReceiver resultReceiver;
    private ResultListener callback;

    public ShareHandler2(Context context) {
        super(context);
        // Clearing the cache here removes files written by an earlier shrinkOversizedImages call.
        ShareUtils.deleteCachedShareImage(context);
        if (context instanceof LifecycleOwner) {
            LifecycleOwner owner = (LifecycleOwner) context;
            // Without a LifecycleOwner context, reset is the only place in this class that
            // unregisters the receiver.
            owner.getLifecycle().addObserver(new LifecycleObserver() {
                @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                public void onDestroy() {
                    if (resultReceiver != null) {
                        LocalBroadcastManager.getInstance(context).unregisterReceiver(resultReceiver);
                    }
                }
            });
        }
    }

    public void setShareCallback(final ResultListener callback) {
        this.callback = callback;
        // A null callback keeps any existing registration, and onReceive then forwards nothing.
        // The receiver instance is reused, so reset and onDestroy unregister the same object that
        // was registered.
        if (callback != null) {
            if (resultReceiver == null) {
                resultReceiver = new ShareResultReceiver();
            }
            LocalBroadcastManager.getInstance(context).registerReceiver(resultReceiver, new IntentFilter(ShareConstants.ACTION_RECEIVER));
        }
    }

    @Override
    public void release() {
        // Each call builds a new ShareView, which takes its share type from shareInfo when one is
        // set.
        ShareView shareView = new ShareView(context);
        if(shareInfo!=null){
            shareView.setShareType(shareInfo.getShareType());
        }
        attachView(shareView);
        shareView.setOnShareChangeListener(shareChangeListener);
    }

    private ShareChangeListener shareChangeListener = new ShareChangeListener() {
        @Override
        public void onShareClick(View view, int type) {
            if (shareDialog != null && shareDialog.isShowing()) {
                shareDialog.dismiss();
            }
            // Types 1 and 2 go through shareWithRetry and types 3 and 4 through share. The boolean
            // is false for 1 and 3 and true for 2 and 4, and any other type does nothing.
            switch (type) {
                case 1:
                    // shareInfo must be non-null for type 1. When both mini program fields are
                    // set, 6 is passed; when either is null, 5 is passed.
                    if (shareInfo.getMiniProgramPath() == null || shareInfo.getMiniProgramUserName() == null) {
                        shareWithRetry(false, 5);
                    } else {
                        shareWithRetry(false, 6);
                    }
                    break;
                case 2:
                    shareWithRetry(true, 5);
                    break;
                case 3:
                    share(false, 5);
                    break;
                case 4:
                    share(true, 5);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void reset() {
        // The receiver field is kept after unregistering, so a later setShareCallback registers
        // the same instance again.
        super.reset();
        if (resultReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(resultReceiver);
        }
    }

    private class ShareResultReceiver extends BroadcastReceiver {

        /**
         * Holds the last accepted broadcast for the repeat check. It is updated even for error
         * code 1.
         */
        private long lastReceivedTime;
        private int errorCode;
        private int shareType;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (TextUtils.isEmpty(action) || !ShareConstants.ACTION_RECEIVER.equalsIgnoreCase(action)) {
                return;
            }
            // A missing errorCode reads as 1, which is never forwarded, and a missing shareType
            // reads as 0.
            int mErrorCode = intent.getIntExtra("errorCode", 1);
            int mShareType = intent.getIntExtra("shareType", 0);
            // 2 秒内重复收到相同结果时忽略
            if (lastReceivedTime != 0 && (errorCode == mErrorCode)
                    && (shareType == mShareType)
                    && (System.currentTimeMillis() - lastReceivedTime <= 2000)){
                return;
            }
            // The window runs from the last accepted broadcast, not the last one received. For
            // example, code 0 with type 2 at 0 ms is kept, the same at 1500 ms is dropped, and the
            // same at 2500 ms is kept again.
            lastReceivedTime = System.currentTimeMillis();
            errorCode = mErrorCode;
            shareType = mShareType;
            // Error code 1 is stored for the repeat check but is not passed to the listener.
            if (1 != mErrorCode && callback != null) {
                callback.onResult(mShareType, mErrorCode);
            }
        }
    }
}
