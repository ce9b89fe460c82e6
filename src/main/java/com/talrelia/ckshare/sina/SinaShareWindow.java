/*
 * Activity that starts a Weibo share from its intent extras and reports the result as a local
 * broadcast with shareType 3 and errorCode 0, -2 or -1, the same codes QQShareWindow uses.
 * onCreate passes its launching intent to handleIntent before sharing and onNewIntent passes later
 * intents, so onResponse can be reached either way, and onResponse always finishes the window.
 * onActivityResult handles request code 765 by finishing at once or after one second.
 */
package com.talrelia.ckshare.sina;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talrelia.ckshare.ShareConstants;
import com.talrelia.ckshare.ShareInfo;
import com.talrelia.ckshare.ShareUtils;
import com.talrelia.ckshare.c.ActionCallback;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

public class SinaShareWindow extends Activity implements ActionCallback, IWeiboHandler.Response {
    private SinaShareSender shareHelper;
    /**
     * Posts finishRunnable for the delayed close; onDestroy removes it again.
     */
    private Handler handler = new Handler();
    private ShareInfo shareInfo;
    private int shareType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ShareUtils.setTransparentStatusBar(this);
        super.onCreate(savedInstanceState);
        // 获取数据
        String sinaAppId = getIntent().getStringExtra("sinaAppId");
        shareInfo = getIntent().getParcelableExtra("shareInfo");
        int shareType = getIntent().getIntExtra("shareType", -1);

        shareHelper = new SinaShareSender(this, sinaAppId);
        // 初始化分享回调
        shareHelper.handleIntent(getIntent(), this);
        // 开始分享
        shareHelper.setCallback(this);
        shareHelper.setShareInfo(shareInfo);
        shareHelper.shareByType(shareType);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A response delivered to this already running window arrives here and reaches onResponse
        // through the same listener.
        shareHelper.handleIntent(intent, this);
    }

    @Override
    public void onResponse(BaseResponse response) {
        // A null response or an errCode other than 0, 1 or 2 sends no broadcast, yet the window
        // still finishes; errCode 1, for example, broadcasts -2 and then finishes.
        if (response != null) {
            int errorCode;
            switch (response.errCode) {
                case 0:
                    // 用户同意分享
                    errorCode = 0;
                    sendResult(errorCode);
                    break;
                case 1:
                    // 用户取消
                    errorCode = -2;
                    sendResult(errorCode);
                    break;
                case 2:
                    // 分享失败
                    errorCode = -1;
                    sendResult(errorCode);
                    break;
                default:
                    break;
            }
        }
        finish();
    }

    /**
     * Only broadcasts; onResponse does the finishing afterwards.
     */
    private void sendResult(int errCode) {
        Intent intent = new Intent();
        intent.setAction(ShareConstants.ACTION_RECEIVER);
        intent.putExtra("shareType", 3);
        intent.putExtra("errorCode", errCode);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 765) {
            // resultCode 为 0 时立即关闭，否则延迟一秒关闭
            if (resultCode == 0) {
                finishIfNotFinishing();
            } else {
                // The 1000 ms delay runs through finishRunnable, which checks isFinishing first.
                handler.postDelayed(finishRunnable, 1000);
            }
        }
    }

    private Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            finishIfNotFinishing();
        }
    };

    /**
     * Both the immediate and the delayed path go through this check, so finish is skipped once the
     * window is already closing.
     */
    private void finishIfNotFinishing() {
        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * Removing finishRunnable keeps a pending delayed close from running after the activity is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(finishRunnable);
    }

    /**
     * Called by the sender when the Weibo client is missing or too old; the window closes without
     * any broadcast.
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
