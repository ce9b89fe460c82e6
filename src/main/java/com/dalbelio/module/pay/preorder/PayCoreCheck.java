/*
 * Routes a payment to the WeChat or Alipay pre-order handler by PayType. Callers first store
 * PayProData and the callbacks through the setters, then call confirmPay. confirmPay builds the
 * request JSON with ConversionUtil and either hands it to an IPayPreOrder hook or starts the
 * channel's own request to PayProData's URL. sendPreOrderResult is the return path for a response
 * the caller fetched itself. Both handlers are created once per instance and reused across calls.
 */
package com.dalbelio.module.pay.preorder;

import android.content.Context;

import com.dalbelio.module.pay.data.PayProData;
import com.dalbelio.module.pay.data.PayType;
import com.dalbelio.module.pay.intf.IPayCallback;
import com.dalbelio.module.pay.intf.IPayPreOrder;
import com.dalbelio.module.pay.intf.IPreOrderAccess;
import com.dalbelio.module.pay.util.ConversionUtil;

public class PayCoreCheck {

    //微信
    private WXPreOrder wxPreOrder;
    //支付宝
    private AliPreOrder aliPreOrder;

    private PayProData payProData;
    private IPayCallback iPayCallback;
    private IPreOrderAccess iPreOrderAccess;
    private IPayPreOrder iPayPreOrder;
    private boolean isShowLoading = true;// 是否显示加载，默认true
    private boolean isEnc;

    public PayCoreCheck(Context context) {
        wxPreOrder = new WXPreOrder(context);
        aliPreOrder = new AliPreOrder(context);
    }

    /**
     * 设置appId
     */
    public void setAppId(String appId) {
        // WXPreOrder.APP_ID is static, so this value applies to every WXPreOrder instance, not
        // just this one.
        wxPreOrder.setAppId(appId);
    }

    public void setPayProData(PayProData result) {
        this.payProData = result;
    }

    /**
     * A non-null IPayPreOrder switches confirmPay to delegation mode for both channels.
     */
    public void setCallback(IPayCallback iPayCallback, IPreOrderAccess iPreOrderAccess, IPayPreOrder iPayPreOrder) {
        this.iPayCallback = iPayCallback;
        this.iPreOrderAccess = iPreOrderAccess;
        this.iPayPreOrder = iPayPreOrder;
    }

    public void setiPayCallback(IPayCallback iPayCallback) {
        this.iPayCallback = iPayCallback;
    }

    /**
     * payProData is dereferenced on the direct paths, so setPayProData must be called first. An
     * unknown payType builds the JSON and then does nothing else.
     */
    public void confirmPay(int payType) {
        String jsonParam = ConversionUtil.getJsonParam(payProData, payType);
        switch (payType) {
            case PayType.WXPAY:
            // ALLPAY takes the WeChat path.
            case PayType.ALLPAY:
                if (iPayPreOrder != null) {
                    wxPreOrder.initPreOrder(jsonParam, iPayPreOrder);
                } else {
                    // The flags are pushed into the handler on every call because the handler
                    // instances are reused.
                    wxPreOrder.setIsShowLoading(isShowLoading);
                    wxPreOrder.setIsShowDetail(payProData.isShowDetail());
                    wxPreOrder.initPreOrder(payProData.getUrl(), jsonParam, iPayCallback, iPreOrderAccess);
                }
                break;
            case PayType.ALIPAY:
                if (iPayPreOrder != null) {
                    aliPreOrder.initPreOrder(jsonParam, iPayPreOrder);
                } else {
                    aliPreOrder.setIsShowLoading(isShowLoading);
                    aliPreOrder.setIsShowDetail(payProData.isShowDetail());
                    aliPreOrder.initPreOrder(payProData.getUrl(), jsonParam, iPayCallback, iPreOrderAccess);
                }
                break;
        }
    }

    /**
     * Rebinds the handler's callbacks to iPayCallback and the stored progress hooks before
     * parsing, so analysisPreOrderResult reports to the same callback that receives parse
     * failures. Unknown types are ignored.
     */
    public void sendPreOrderResult(int type, String result, IPayCallback iPayCallback) {
        switch (type) {
            case PayType.ALLPAY:
            case PayType.WXPAY:
                wxPreOrder.initPreOrder(iPayCallback, iPreOrderAccess);
                wxPreOrder.sendPreOrderResult(result, iPayCallback);
                break;
            case PayType.ALIPAY:
                aliPreOrder.initPreOrder(iPayCallback, iPreOrderAccess);
                aliPreOrder.sendPreOrderResult(result, iPayCallback);
                break;
        }
    }

    public void setShowLoading(boolean isShowLoading) {
        this.isShowLoading = isShowLoading;
    }

    public void setEnc(boolean isEnc) {
        this.isEnc = isEnc;
    }
}
