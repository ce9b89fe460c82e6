package com.cytavel.transactorlibrary.modulebridge.callback;

import android.content.Context;
import android.os.Bundle;

/**
 * 模块跳转方式
 */
public interface Navigator {


    /**
     * Shared defaults for callers that have no target or arguments; Bundle.EMPTY is immutable, so
     * putting values into it throws.
     */
    String EMPTY_PATH = "";
    Bundle EMPTY_BUNDLE = Bundle.EMPTY;


    /**
     * @param context 当前环境
     * @param target  要跳转的目标
     */
    void navigate(Context context, String target);

    /**
     * @param target 要跳转的目标
     * @param args 跳转时需附带的参数
     */
    void navigateWithArgs(Context context, String target, Bundle args);

    /**
     * 带请求码的跳转
     *
     * @param target       要跳转的目标
     * @param args         跳转时需附带的参数
     * @param requestCode  跳转结果的回调序列号
     */
    void navigateForResult(Context context, String target, Bundle args, int requestCode);

    /**
     * 跳转中包含回调的跳转
     *
     * @param target 要跳转的目标
     * @param args 跳转时需附带的参数
     * @param callback 跳转后的回调
     */
    boolean navigateWithCallback(Context context, String target, Bundle args, Callback callback);

}
