package com.cytavel.allpay.paycomponent.callback;

/**
 * @desc 支付状态回调
 */
public interface PaymentCallback {

    /**
     * 支付成功
     */
    void onSuccess();

    /**
     * @param errorCode
     * @param errorMsg
     */
    void onFailure(int errorCode, String errorMsg);

}
