/*
 * Callbacks a host gives a business page; BaseBusinessFragment calls onCodeChanged, onResult,
 * buildResultIntent and onStepChanged.
 */
package com.cytavel.bundlelibrary.business.fragments.business;

import android.content.Intent;

/**
 * 业务页面交互监听，主要有选择方式，返回结果等
 *
 */
public interface FragmentResultListener {

    /*自身状态改变*/
    void onCodeChanged(int code);

    /*获取子页面返回结果*/
    void onResult(int code, Intent intent);

    /*取消操作*/
    void onCancel();

    /*根据code组合返回结果对应的Intent*/
    Intent buildResultIntent(int step);

    void onStepChanged(int step);

    void onStepDone(int step);

}
