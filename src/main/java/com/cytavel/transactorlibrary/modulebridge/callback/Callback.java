package com.cytavel.transactorlibrary.modulebridge.callback;

import android.os.Bundle;

/**
 * 页面跳转的回调
 */
public interface Callback<T> {

    /**
     * 成功之后回调
     *
     * @param t      结果
     * @param bundle 一些补充内容
     */
    void onResult(T t, Bundle bundle);
}
