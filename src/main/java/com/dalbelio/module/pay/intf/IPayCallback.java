/*
 * Receives the pre-order outcome and the final payment result. It is Serializable, so an
 * implementation can be stored in a Bundle or Intent extra.
 */
package com.dalbelio.module.pay.intf;

import android.content.Context;

import java.io.Serializable;

public interface IPayCallback extends Serializable {

    /**
     * 预授权成功
     */
    void onPreSuccess(String orderId, String order);

    /**
     * 预授权失败
     */
    void onPreFailure(int code, String msg);

    /**
     * 支付结果
     *
     * @param code {@link IPayResultCode}
     */
    void onPayResult(Context context, int code);

}
