package com.cytavel.user.service.services.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cytavel.user.service.services.account.config.AccountConfigProvider;
import com.cytavel.user.service.services.account.userinfo.UserInfoProvider;
import com.cytavel.user.service.services.account.userinfo.callback.AccountAuthCallback;
import com.cytavel.user.service.services.account.userinfo.callback.AuthCodeCallback;
import com.cytavel.user.service.services.account.userinfo.callback.ErrorCallback;
import com.cytavel.user.service.services.account.userinfo.callback.LoginResultCallback;

/**
 * 账户信息多个接口
 */
public interface AccountService {

    /**
     * 判断当前账号是否是登录
     *
     * @return boolean
     */
    boolean isLoggedIn();

    /**
     * 获取当前账号信息
     *
     * @return {@link UserInfoProvider }
     */
    UserInfoProvider getUserInfo();

    /**
     * 获取用户配置信息
     *
     * @return {@link AccountConfigProvider }
     */
    AccountConfigProvider getAccountConfig();

    /**
     * 获取当前用户是否实名认证
     *
     * @return boolean
     */
    boolean isCertified();

    /**
     * 跳转到登录界面
     *
     * @param context
     * @param requestCode
     * @param authCodeCallback
     */
    void startLoginForResult(Activity context, int requestCode, AuthCodeCallback authCodeCallback);

    /**
     * 跳转到指定url
     *
     * @param context
     * @param url
     * @param requestCode
     * @param authCodeCallback
     */
    void startUrlForResult(Activity context, String url, int requestCode, AuthCodeCallback authCodeCallback);


    /**
     * 构建Dialog弹框
     *
     * @param context
     * @return android.app.Dialog
     */
    Dialog createDialog(Context context);


    /**
     * 使用webview 跳转
     *
     * @param context
     * @param url
     * @param view
     * @param webViewClient
     * @param webChromeClient
     * @param errorCallback
     */
    void openWebPage(Activity context, String url, WebView view,
                     WebViewClient webViewClient,
                     WebChromeClient webChromeClient,
                     ErrorCallback errorCallback);


    /**
     * 设置登录方式
     *
     * @param loginMode
     */
    void setLoginMode(int loginMode);

    /**
     * 添加监听
     *
     * @param loginResultCallback
     */
    void addUserInfoCallback(LoginResultCallback loginResultCallback);

    /**
     * 添加观察者
     *
     * @param authUserInfoCallback
     */
    void addUserInfoObserver(AccountAuthCallback authUserInfoCallback);
}
