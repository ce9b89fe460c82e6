// Stand-in for the old Weibo share SDK's WeiboShareSDK (4.x, not served). The share API it makes hands a
// request to the installed Weibo client (package com.sina.weibo) as an activity intent carrying the
// served WeiboMultiMessage's bundle, and reads the outcome the client sends back in the result intent.
// Without a Weibo client nothing is sent.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class WeiboShareSDK {
    public static final String WEIBO_PACKAGE = "com.sina.weibo";
    public static final String ACTION_SHARE = "com.sina.weibo.sdk.action.ACTION_WEIBO_ACTIVITY";
    public static final String EXTRA_APP_KEY = "_weibo_appKey";
    public static final String EXTRA_TRANSACTION = "_weibo_transaction";
    public static final String EXTRA_RESP_CODE = "_weibo_resp_errcode";
    public static final String EXTRA_RESP_MSG = "_weibo_resp_errstr";
    /** The request code SinaShareWindow waits for in onActivityResult. */
    public static final int REQUEST_CODE = 765;

    private WeiboShareSDK() {
    }

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new ShareApi(context.getApplicationContext(), appKey);
    }

    private static final class ShareApi implements IWeiboShareAPI {
        private final Context context;
        private final String appKey;
        private boolean registered;

        ShareApi(Context context, String appKey) {
            this.context = context;
            this.appKey = appKey;
        }

        @Override
        public boolean registerApp() {
            registered = appKey != null && !appKey.isEmpty();
            return registered;
        }

        @Override
        public boolean isWeiboAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        /** Any installed client is taken to accept the share intent; sendRequest reports one that does not. */
        @Override
        public boolean isWeiboAppSupportAPI() {
            return isWeiboAppInstalled();
        }

        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
            if (intent == null || response == null || !intent.hasExtra(EXTRA_RESP_CODE)) {
                return false;
            }
            BaseResponse result = new BaseResponse();
            result.errCode = intent.getIntExtra(EXTRA_RESP_CODE, BaseResponse.ERR_FAIL);
            result.errMsg = intent.getStringExtra(EXTRA_RESP_MSG);
            result.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            response.onResponse(result);
            return true;
        }

        @Override
        public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
            if (!registered || request == null || request.multiMessage == null) {
                return false;
            }
            Intent intent = new Intent(ACTION_SHARE).setPackage(WEIBO_PACKAGE);
            intent.putExtra(EXTRA_APP_KEY, appKey);
            intent.putExtra(EXTRA_TRANSACTION, request.transaction);
            intent.putExtras(request.multiMessage.writeToBundle(new Bundle()));
            try {
                // The outcome comes back through the caller's onActivityResult under REQUEST_CODE,
                // whereas the Weibo SDK delivers it as a new intent to the sending activity, for
                // handleWeiboResponse in onNewIntent.
                activity.startActivityForResult(intent, REQUEST_CODE);
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }
    }
}
