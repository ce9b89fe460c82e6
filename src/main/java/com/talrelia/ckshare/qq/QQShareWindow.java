/*
 * Transparent activity that reads an app id, a ShareInfo, an isQZone flag and a share type from
 * its launching intent, starts the share in onCreate, and turns SDK results into local broadcasts
 * before finishing. It serves as both listener and callback of its QQShareSender. onActivityResult
 * must forward results, or the SDK never reaches onComplete, onError or onCancel.
 */
package com.talrelia.ckshare.qq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talrelia.ckshare.ShareConstants;
import com.talrelia.ckshare.ShareInfo;
import com.talrelia.ckshare.ShareUtils;
import com.talrelia.ckshare.c.ActionCallback;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class QQShareWindow extends Activity implements ActionCallback, IUiListener {
    private QQShareSender shareHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ShareUtils.setTransparentStatusBar(this);
        super.onCreate(savedInstanceState);
        String qqAppId = getIntent().getStringExtra("qqAppId");
        ShareInfo shareInfo = getIntent().getParcelableExtra("shareInfo");
        boolean isQZone = getIntent().getBooleanExtra("isQZone", false);
        int shareType = getIntent().getIntExtra("shareType", -1);

        shareHelper = new QQShareSender(this, qqAppId);
        shareHelper.setShareInfo(shareInfo);
        // Listener and callback are set before shareByType because the sender passes them on while
        // sharing.
        shareHelper.setListener(this);
        shareHelper.setCallback(this);
        shareHelper.shareByType(isQZone, shareType);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        shareHelper.handleResult(requestCode, resultCode, data);
    }

    /**
     * onComplete sends errorCode 0, onError -1 and onCancel -2, all with shareType 2 and the same
     * action, so receivers tell the outcome only by errorCode.
     */
    @Override
    public void onComplete(Object o) {
        Intent intent = new Intent();
        intent.setAction(ShareConstants.ACTION_RECEIVER);
        intent.putExtra("errorCode", 0);
        intent.putExtra("shareType", 2);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
    }

    @Override
    public void onError(UiError error) {
        Intent intent = new Intent();
        intent.setAction(ShareConstants.ACTION_RECEIVER);
        intent.putExtra("errorCode", -1);
        intent.putExtra("shareType", 2);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
    }

    @Override
    public void onCancel() {
        Intent intent = new Intent();
        intent.setAction(ShareConstants.ACTION_RECEIVER);
        intent.putExtra("errorCode", -2);
        intent.putExtra("shareType", 2);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
    }

    @Override
    public void onWarning(int i) {

    }

    /**
     * Called by the sender when nothing reached QQ; it finishes without any broadcast.
     */
    @Override
    public void invoke() {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // 去掉过渡动画
        overridePendingTransition(0, 0);
    }
}
