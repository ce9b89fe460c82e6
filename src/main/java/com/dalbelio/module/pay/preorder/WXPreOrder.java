/*
 * Turns pre-order data into a WeChat payment request. Fields of the JSON data are copied by name
 * into WXPayData by reflection. Then either a no-pay success is reported, or, after checking that
 * WeChat is installed, a PayReq is built and sent through the WeChat OpenSDK. For a request that
 * is sent, this class reports only pre-order success or failure, not a final payment result.
 */
package com.dalbelio.module.pay.preorder;

import android.content.Context;

import com.dalbelio.module.pay.data.WXPayData;
import com.dalbelio.module.pay.intf.IPayResultCode;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.reflect.Field;
import java.util.Iterator;

import org.json.JSONObject;

public class WXPreOrder extends BasePreOrder {

    /**
     * Static and shared by all instances. setAppId overwrites it, and analysisPreOrderResult
     * registers with it before each send.
     */
    public static String APP_ID = "YOUR_WECHAT_APP_ID";
    private IWXAPI msgApi;

    public WXPreOrder(Context context) {
        super(context);
        msgApi = WXAPIFactory.createWXAPI(mContext, null);
    }

    /**
     * 设置appId
     */
    public void setAppId(String appId) {
        WXPreOrder.APP_ID = appId;
    }

    @Override
    protected boolean isSupportPay() {
        // Shows a toast and blocks payment when WeChat is not installed. It is checked both in
        // initPreOrder before the request and again before the PayReq is sent.
        if (!msgApi.isWXAppInstalled()) {
            toast("您的手机未安装微信,请安装后继续支付！");
            return false;
        }
        return super.isSupportPay();
    }

    @Override
    protected void analysisPreOrderResult(JSONObject result) {
        try {
            final WXPayData payData = new WXPayData();
            Iterator<String> iterator = result.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Field filter = null;
                try {
                    filter = payData.getClass().getDeclaredField(key);
                } catch (NoSuchFieldException e) {
                }
                if (filter != null) {
                    filter.setAccessible(true);
                    // The raw JSON value is set unconverted; a type mismatch throws and becomes a
                    // CODE_OTHER pre-order failure.
                    filter.set(payData, result.get(key));
                }
            }
            if (payData.isNoPay()) {
                noPaySuccess();
            } else {
                // Pre-order success is reported before the install check, so a caller can receive
                // onPreSuccess followed by CODE_COMM.
                preSuccess(payData.getOrderId(), payData.getOrder());

                if (!isSupportPay()) {
                    payResult(IPayResultCode.CODE_COMM);
                    return;
                }
                PayReq req = new PayReq();
                // Maps WXPayData onto the OpenSDK's PayReq fields; for example, partnerId takes
                // the mch id and packageValue takes the pack value.
                req.appId = payData.getAppId();
                req.nonceStr = payData.getNonceStr();
                req.packageValue = payData.getPackValue();
                req.partnerId = payData.getMchId();
                req.prepayId = payData.getPrepayId();
                req.timeStamp = payData.getTimeStamp();
                req.sign = payData.getPaySign();
                // registerApp uses the static APP_ID, not the appId that came with the data.
                msgApi.registerApp(APP_ID);
                msgApi.sendReq(req);
            }
        } catch (Exception e) {
            preFailure(IPayResultCode.CODE_OTHER, e.getMessage());
        }
    }

}
