/*
 * Builds an Alipay deep link by joining a fixed prefix to the caller's string and opens it with an
 * ACTION_VIEW intent. The three public entry points differ only in that prefix. When the Alipay
 * package is not installed, the same link is URL-encoded and appended to a web page address
 * instead.
 */
package com.cytavel.allpay.sign;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cytavel.allpay.utils.AlipayInstallChecker;

public class AlipayLauncher {

    private static final String ALIPAY_PACKAGE_NAME = "com.eg.android.AlipayGphone";

    private static final String ALIPAY_APP_URL_PREFIX =
            "alipays://platformapi/startapp?appId=60000157&url=";

    private static final String H5_FALLBACK_PREFIX =
            "http://d.alipay.com/i/index.htm?iframeSrc=";

    private static final String ALIPAY_SIGN_PARAMS_PREFIX =
            "alipays://platformapi/startapp?appId=60000157" +
            "&appClearTop=false&startMultApp=YES&sign_params=";

    public static void openUrl(Context context, String url) {
        launch(context, url, ALIPAY_APP_URL_PREFIX);
    }

    public static void openApp(Context context, String url) {
        // With an empty prefix, url must already be a complete deep link.
        launch(context, url, "");
    }

    public static void openSignParams(Context context, String url) {
        launch(context, url, ALIPAY_SIGN_PARAMS_PREFIX);
    }

    private static void launch(Context context, String url, String prefix) {
        // url is appended without encoding, so any query characters it carries become part of the
        // deep link's own query.
        String fullUrl = prefix + url;

        if (AlipayInstallChecker.isAppInstalled(context, ALIPAY_PACKAGE_NAME)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fullUrl));
            context.startActivity(intent);
        } else {
            // Uri.encode escapes the whole deep link so it travels as a single parameter value of
            // the fallback address.
            Uri uri = Uri.parse(H5_FALLBACK_PREFIX + Uri.encode(fullUrl));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        }
    }
}
