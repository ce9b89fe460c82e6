package com.cytavel.allpay.paycomponent.callback;

/**
 * @desc 通用网络请求结果返回接口
 */
public interface ResultCallback {

    /**
     * 成功回调
     *
     * @param result
     */
    void onSuccess(String result);


    /**
     * 失败回调
     *
     * @param errCode
     * @param errorMsg
     */
    void onFailure(int errCode, String errorMsg);
}
