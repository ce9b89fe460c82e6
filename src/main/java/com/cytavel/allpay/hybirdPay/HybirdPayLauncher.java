/*
 * Parses an order JSON into a HybirdOrderBean and sends a getPaymentInfo request built from its
 * fields. On success it launches a third-party payment handler chosen by the order's pay type.
 * setOrderJson and setCallback are meant to be called before queryPaymentInfo, and the callback
 * field is read only when results arrive. Request failures, invalid login and payment outcomes all
 * reach the same PaymentCallback, while a missing order or missing pay-order info ends without
 * notifying it.
 */
package com.cytavel.allpay.hybirdPay;

import android.app.Activity;
import android.os.Bundle;

import com.cytavel.allpay.agentpay.PayHandlerFactory;
import com.cytavel.allpay.agentpay.base.PayHandler;
import com.cytavel.allpay.agentpay.callback.AgentPayCallback;
import com.cytavel.allpay.hybirdPay.model.api.OYOPaymentInfoRequest;
import com.cytavel.allpay.hybirdPay.model.entity.HybirdOrderBean;
import com.cytavel.allpay.hybirdPay.model.entity.PayOderInfoModel;
import com.cytavel.allpay.network.BizApiService;
import com.cytavel.allpay.network.ServiceFactory;
import com.cytavel.allpay.paycomponent.callback.PaymentCallback;
import com.cytavel.allpay.paycomponent.model.entity.ComponentData;
import com.cytavel.allpay.paycomponent.model.entity.CredentialData;
import com.cytavel.allpay.paycomponent.model.entity.PayTypeEnum;
import com.cytavel.allpay.utils.JsonUtils;
import com.cytavel.networking.http.core.callback.ApiCallbackSubscriber;

/**
 * 查询支付参数并调起第三方支付
 */
public class HybirdPayLauncher {

    /**
     * startPay compares this code with the order's pay type; "002" is WeChat according to the
     * request field doc, and any other value is treated as Alipay.
     */
    private final String wechatPayType = "002";
    private final String aliPayType = "001";

    private Activity activity;
    private PaymentCallback callback = null;
    private String orderJson = "";

    public HybirdPayLauncher(Activity activity) {
        this.activity = activity;
    }

    public PaymentCallback getCallback() {
        return callback;
    }

    public void setCallback(PaymentCallback callback) {
        this.callback = callback;
    }

    public String getOrderJson() {
        return orderJson;
    }

    public void setOrderJson(String orderJson) {
        this.orderJson = orderJson;
    }

    /**
     * 查询支付参数，用于支付
     */
    public void queryPaymentInfo() {
        // Any exception from parsing or building the request is printed and swallowed, so the
        // callback is not told in that case.
        try {
            final HybirdOrderBean orderBean = JsonUtils.fromJson(orderJson,
                    HybirdOrderBean.class);
            // A null order or null pay-order info returns silently, with no call to the callback.
            if (null ==orderBean )
                return;
            PayOderInfoModel payOderInfoModel =
                    orderBean.getPayOrderInfo();
            if (null == payOderInfoModel)
                return;
            String transactionSn = payOderInfoModel
                    .getTransactionSn();

            OYOPaymentInfoRequest request = new OYOPaymentInfoRequest();
            // The order's paySource becomes thirdCode, payNumbers becomes money, and the pay
            // order's transactionSn becomes tradeNo.
            request.setBusinessType("PAY");
            request.setPayType(orderBean.getPayType());
            request.setThirdCode(orderBean.getPaySource());
            request.setMoney(orderBean.getPayNumbers());
            request.setTradeNo(transactionSn);

            // The request runs on an io thread and the subscriber runs on the main thread, so
            // startPay and every callback call happen on the main thread.
            ServiceFactory.INSTANCE.createService(BizApiService.class)
                    .getPaymentInfo(request)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new ApiCallbackSubscriber<Object>() {
                        // The response data is ignored; the captured orderBean, not the server
                        // reply, supplies the payment parameters.
                        @Override
                        public void onApiSuccess(Object data) {
                            super.onApiSuccess(data);
                            //成功以后进入到支付页面
                            startPay(orderBean);
                        }

                        @Override
                        public void onApiFailed(int errorCode,
                                                String userTip) {
                            super.onApiFailed(errorCode, userTip);
                            if (callback != null)
                                callback.onFailure(errorCode, userTip);
                        }

                        // An invalid login or token is reported as fixed code -1002 with an empty
                        // tip, separate from the API's own error codes.
                        @Override
                        public void notLoginOrTokenInvalid() {
                            super.notLoginOrTokenInvalid();

                            if (callback != null)
                                callback.onFailure(-1002, "");
                        }


                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 第三方支付
     */
    private void startPay(HybirdOrderBean orderBean) {
        if (orderBean == null)
            return;

        // Only "002" selects WeChat, whose data object is serialized to JSON; any other pay type,
        // including null, goes to Alipay with the raw string.
        if (wechatPayType.equals(orderBean.getPayType())) {
            try {
                String wxData = JsonUtils.toJson(orderBean.getPayWXData());
                launchPay(activity, 1, wxData, callback);
            } catch (Exception e) {
                // A serialization failure is only printed, and the callback receives nothing.
                e.printStackTrace();
            }
        } else {
            launchPay(activity, 2, orderBean.getPayAliData(), callback);
        }
    }

    /**
     * type 1 maps to WeChat, 205 to the WeChat mini program and every other value to Alipay;
     * startPay passes 2, which falls to the Alipay default.
     */
    private static void launchPay(Activity activity, int type, String data, PaymentCallback payCallback) {

        //type 1 微信，2 支付宝，205 微信小程序
        String payChannelCode = PayTypeEnum.ALI_PAY.getChannelCode();
        if (type == 1) {
            payChannelCode = PayTypeEnum.WECHAT_PAY.getChannelCode();
        } else if (type == 205) {
            payChannelCode = PayTypeEnum.WECHAT_MINI_PROGRAM.getChannelCode();
        }

        PayHandler handler = PayHandlerFactory.createHandler(activity, payChannelCode);
        // With no handler for the channel, the method returns without notifying payCallback.
        if (handler == null) {
            return;
        }

        Bundle bundle = new Bundle();
        // For 205 the data is stored as a plain string under preOrderInfo; for the other types it
        // is wrapped as the credential params of a ComponentData stored under the same key.
        if (type == 205) {
            bundle.putString("preOrderInfo", data);
        } else {
            ComponentData componentData = new ComponentData();
            CredentialData credentialData = new CredentialData();
            credentialData.setParams(data);
            componentData.setCredential(credentialData);

            bundle.putSerializable("preOrderInfo", componentData);
        }
        handler.setExtras(bundle);
        // socketResult is dropped, so PaymentCallback learns only that the payment succeeded,
        // while failure code and tip pass through unchanged.
        handler.setCallback(new AgentPayCallback() {
            @Override
            public void onSuccess(String socketResult) {
                if (payCallback != null)
                    payCallback.onSuccess();
            }

            @Override
            public void onFailure(int errorCode, String userTip) {
                if (payCallback != null)
                    payCallback.onFailure(errorCode, userTip);
            }

        });
        // pay is called last, after the extras and callback are in place.
        handler.pay();
    }

}
