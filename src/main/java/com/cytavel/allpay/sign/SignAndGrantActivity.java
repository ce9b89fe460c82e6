/*
 * Hosts an Alipay signing flow in one of three modes chosen by the static start methods. Those
 * methods store the mode flags and the caller's callback in static fields before starting the
 * activity. initView reads those fields to pick a presenter. It first checks whether the launching
 * intent carries a result deep link. If it does, it reports success or error to the stored
 * callback and finishes without signing. Otherwise it passes the intent extra for the mode to the
 * presenter. Because this state is static, the most recent start call decides it for every later
 * instance.
 */
package com.cytavel.allpay.sign;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cytavel.allpay.base.AllPayBaseActivity;
import com.cytavel.allpay.paycomponent.tracking.CashierTracker;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * @className: SignAndGrantActivity
 * @description: 签约授权
 */
public class SignAndGrantActivity extends AllPayBaseActivity implements SignView.SignViewCallback {
    /**
     * These are static so that a later instance opened only by a result deep link still finds the
     * callback. Each start method overwrites all three together.
     */
    private static boolean isSignUriMode;
    private static boolean isSignStrMode;
    private static SignCallback pendingCallback;
    private SignView signPresenter;

    @Override
    public SignCallback getCallback() {
        return pendingCallback;
    }

    /**
     * URL mode: it sets the URL flag, clears the string flag, and logs the uri to CashierTracker
     * after starting the activity.
     */
    public static void startWithSignUri(Context context, String signUri, SignCallback callback) {
        isSignUriMode = true;
        isSignStrMode= false;
        pendingCallback = callback;
        Intent intent = new Intent(context, SignAndGrantActivity.class);
        intent.putExtra("signUri", signUri);
        context.startActivity(intent);
        
        Map<String, String> extra = new HashMap<>();
        extra.put("signUri", signUri);
        CashierTracker.trackHybridPayFunc("H5", null, null, "AliSignWithUrl", extra);
    }

    /**
     * Data mode: both flags are false, which selects AlipaySignPresenter.
     */
    public static void startWithSignData(Context context, String signData, SignCallback callback) {
        isSignUriMode = false;
        isSignStrMode= false;
        pendingCallback = callback;
        Intent intent = new Intent(context, SignAndGrantActivity.class);
        intent.putExtra("signData", signData);
        context.startActivity(intent);
        
        Map<String, String> extra = new HashMap<>();
        extra.put("signData", signData);
        CashierTracker.trackHybridPayFunc("Native", null, null, "AliPayAndSignWithUrl", extra);
    }

    /**
     * String mode: unlike the other two, it records no tracking event.
     */
    public static void startWithSignStr(Context context, String signData, SignCallback callback) {
        isSignUriMode = false;
        isSignStrMode= true;
        pendingCallback = callback;
        Intent intent = new Intent(context, SignAndGrantActivity.class);
        intent.putExtra("signStr", signData);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initView() {
        super.initView();
        // The URL flag takes priority over the string flag. Both false falls through to
        // AlipaySignPresenter.
        if (isSignUriMode) {
            signPresenter = new UrlSignPresenter(this, this);
        } else {
            if (isSignStrMode) {
                signPresenter = new SignPresenter(this, this);
            } else {
                signPresenter = new AlipaySignPresenter(this, this);
            }
        }
        // The presenter is created and registered even when handleResultUri ends the activity just
        // below.
        setLifecycleListener(signPresenter);
        // A result deep link ends the flow here, so a returning launch never starts a second
        // signing.
        if (handleResultUri()) {
            finish();
            return;
        }
        if (isSignUriMode) {
            String signUri = getIntent().getStringExtra("signUri");
            signPresenter.signWithUrl(signUri);
        } else {
            if (isSignStrMode) {
                String signStr = getIntent().getStringExtra("signStr");
                signPresenter.signWithStr(signStr);
            } else {
                String signData = getIntent().getStringExtra("signData");
                signPresenter.signWithData(signData);
            }
        }
    }

    private boolean handleResultUri() {
        Uri uri = getIntent().getData();
        if (uri != null) {
            String relUri = MessageFormat.format("{0}://{1}{2}", uri.getScheme(), uri.getHost(), uri.getPath());
            if (SignUrls.getWebSignUrl().equalsIgnoreCase(relUri)) {
                // 用户支付并签约结果
                String status = uri.getQueryParameter("status");
                String code = uri.getQueryParameter("code");
                // Success needs both status NORMAL and code 10000, compared case-insensitively. A
                // missing parameter comes back null, fails equalsIgnoreCase and reaches the error
                // branch.
                if ("NORMAL".equalsIgnoreCase(status) && "10000".equalsIgnoreCase(code)) {
                    if (pendingCallback != null){
                        pendingCallback.onSuccess();
                    }
                } else {
                    if (pendingCallback != null){
                        pendingCallback.onError(-1001,"支付并签约失败");
                    }
                }
                // Every matched result path returns true even when no callback is set, so the
                // activity still finishes.
                return true;
            } else if (SignUrls.getSignSuccessUrl().equalsIgnoreCase(relUri) ||
                    SignUrls.getSignUrl().equalsIgnoreCase(relUri)) {
                // 成功结果
                if (pendingCallback != null){
                    pendingCallback.onSuccess();
                }
                return true;
            } else if (SignUrls.getSignFailUrl().equalsIgnoreCase(relUri)) {
                if (pendingCallback != null){
                    pendingCallback.onError(-1001,"");
                }
                return true;
            }
        }
        // No data, or a path that matches none of the SignUrls, lets initView go on to sign.
        return false;
    }

    @Override
    public void onMessage(String msg) {

    }

    /**
     * Receives the outcome parsed from a result deep link. Both failure routes use error code
     * -1001, and the fail URL sends an empty message.
     */
    public interface  SignCallback{
        void onSuccess();
        void onError(int code,String msg);

    }
}
