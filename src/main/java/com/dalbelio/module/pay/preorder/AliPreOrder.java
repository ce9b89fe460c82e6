/*
 * Turns pre-order data into an Alipay payment. analysisPreOrderResult, reached from
 * BasePreOrder.sendPreOrderResult, copies each JSON key onto the same-named field of AliPayData by
 * reflection. If no payment is needed it reports success at once; otherwise it reports the
 * pre-order and runs PayTask.payV2 on a background thread. The SDK's result map is posted to a
 * Handler, which maps resultStatus to an IPayResultCode and reports it through payResult.
 */
package com.dalbelio.module.pay.preorder;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.dalbelio.module.pay.data.AliPayData;
import com.dalbelio.module.pay.data.PayResult;
import com.dalbelio.module.pay.intf.IPayResultCode;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class AliPreOrder extends BasePreOrder {

    /**
     * Tags the Message that carries the payV2 result map, so handleMessage can recognise it.
     */
    private static final int SDK_PAY_FLAG = 10001;
    private static final int SDK_CHECK_FLAG = 10002;
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so this object must
     * be created on a thread with a Looper; payment results are delivered on that thread.
     */
    private PayHandler payHandler = new PayHandler();

    public AliPreOrder(Context context) {
        super(context);
    }

    @Override
    protected void analysisPreOrderResult(JSONObject result) {
        try {
            final AliPayData payData = new AliPayData();
            Iterator<String> iterator = result.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Field filter = null;
                try {
                    // Only keys that match a declared field of AliPayData are copied; any other
                    // key raises NoSuchFieldException and is skipped.
                    filter = payData.getClass().getDeclaredField(key);
                } catch (NoSuchFieldException e) {
                }
                if (filter != null) {
                    filter.setAccessible(true);
                    // The raw JSON value is set without conversion. A type mismatch, such as a
                    // JSON number going into a String field, throws IllegalArgumentException,
                    // which the outer catch reports as a pre-order failure with CODE_OTHER.
                    filter.set(payData, result.get(key));
                }
            }
            if (payData.isNoPay()) {
                noPaySuccess();
            } else {
                preSuccess(payData.getOrderId(), payData.getOrder());
                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Requires mContext to be an Activity. A failed cast happens on the worker
                        // thread, outside the surrounding try.
                        PayTask alipay = new PayTask((Activity) mContext);
                        // payV2 blocks until the Alipay flow ends, which is why it runs on a
                        // separate thread; true asks the SDK to show its loading indicator.
                        Map<String, String> result = alipay.payV2(payData.getOrderInfo(), true);
                        Message msg = new Message();
                        msg.what = SDK_PAY_FLAG;
                        msg.obj = result;
                        payHandler.sendMessage(msg);
                    }
                };
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            }
        } catch (Exception e) {
            preFailure(IPayResultCode.CODE_OTHER, e.getMessage());
        }
    }

    private class PayHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SDK_PAY_FLAG) {
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                String resultStatus = payResult.getResultStatus();
                // For example, status "6001" becomes CODE_USER_CANCEL. Any unlisted status,
                // including null, falls through to CODE_UNSUPPORT.
                if (TextUtils.equals(resultStatus, "9000")) {
                    payResult(IPayResultCode.CODE_OK);
                } else if (TextUtils.equals(resultStatus, "8000")) {
                    payResult(IPayResultCode.CODE_PROCESSING);
                } else if (TextUtils.equals(resultStatus, "4000")) {
                    payResult(IPayResultCode.CODE_COMM);
                } else if (TextUtils.equals(resultStatus, "6001")) {
                    payResult(IPayResultCode.CODE_USER_CANCEL);
                } else if (TextUtils.equals(resultStatus, "6002")) {
                    payResult(IPayResultCode.CODE_NETWORK);
                } else {
                    payResult(IPayResultCode.CODE_UNSUPPORT);
                }
            }
        }
    }
}
