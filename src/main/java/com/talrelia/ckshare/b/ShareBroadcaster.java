/*
 * Reports share outcomes as in-process broadcasts through LocalBroadcastManager, each tagged with
 * a share type and a result code. The RxJava error consumer reuses the same path.
 */
package com.talrelia.ckshare.b;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talrelia.ckshare.ShareConstants;
import com.talrelia.ckshare.c.ResultCode;

import io.reactivex.functions.Consumer;

/**
 * 分享事件的广播
 */
public class ShareBroadcaster {

    /**
     * Defaults the result to CODE_FAILED (-1), so callers use this shorter form to report a
     * failure.
     */
    public static void sendShareResult(Context context, int shareType) {
        sendShareResult(context, shareType, ResultCode.CODE_FAILED);
    }

    public static void sendShareResult(Context context, int shareType, int resultCode) {
        Intent intent = new Intent();
        intent.setAction(ShareConstants.ACTION_RECEIVER);
        intent.putExtra("errorCode", resultCode);
        intent.putExtra("shareType", shareType);

        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        manager.sendBroadcast(intent);
    }

    public static Consumer<Throwable> errorConsumer(final Context context, final int shareType) {
        return new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // A failure is broadcast only for an Activity context that is not finishing. An
                // application context or a closing screen gets no result, and the throwable itself
                // is discarded.
                if (context instanceof Activity && !((Activity) context).isFinishing()) {
                    sendShareResult(context, shareType);
                }
            }
        };
    }
}
