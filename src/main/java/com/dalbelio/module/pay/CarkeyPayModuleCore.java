/*
 * Carries out a payment after BasePayModule has validated it, either by opening PayDetailActivity
 * or by handing the request straight to a PayCoreCheck. Callbacks are parked in PayStore so the
 * activity can reach them. On the direct path, a local receiver relays the payment result to the
 * caller and drops repeats. destroy tears this state down.
 */
package com.dalbelio.module.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalbelio.module.pay.data.PayProData;
import com.dalbelio.module.pay.intf.IPayCallback;
import com.dalbelio.module.pay.intf.IPayPreOrder;
import com.dalbelio.module.pay.preorder.PayCoreCheck;
import com.dalbelio.module.pay.store.PayStore;

public class CarkeyPayModuleCore extends BasePayModule{

    private PayFinishReceiver payFinishReceiver;
    private PayProData payProData;
    private IPayCallback iPayCallback;
    /**
     * Time and code of the last delivered result, used to drop a repeated broadcast; each doPay
     * resets them.
     */
    private long receiveTime;
    private int receiveCode;
    /**
     * Set by destroy; the receiver consults it only for intents whose action differs from the
     * pay-finish action.
     */
    private boolean isDestroy;

    public CarkeyPayModuleCore(Context context) {
        super(context);
    }

    @Override
    protected void doPay(PayProData payProData, IPayPreOrder iPayPreOrder, IPayCallback iPayCallback) {
        // super runs first, so an invalid request throws before any state here is reset or stored.
        super.doPay(payProData, iPayPreOrder, iPayCallback);
        receiveTime = 0;
        receiveCode = -1;
        isDestroy = false;

        // Writes back the resolved values, including the https-adjusted url, so the detail screen
        // or PayCoreCheck sees what passed validation.
        payProData.setVersion(this.version);
        payProData.setChannelId(this.channelId);
        payProData.setUrl(getUrl());
        this.iPayCallback = iPayCallback;
        this.payProData = payProData;

        // PayDetailActivity reads these back in its initPayCore, since only payProData and flags
        // travel in the Intent.
        PayStore.getInstance().setiPayPreOrder(iPayPreOrder);
        PayStore.getInstance().setiPayCallback(iPayCallback);
        int payTypeSelected = payProData.getPayType();
        if (payProData.isShowDetail()) {
            Intent intent = new Intent(mContext, PayDetailActivity.class);
            intent.putExtra("payProData", payProData);
            intent.putExtra("wxPayAppId", wxPayAppId);
            intent.putExtra("isShowLoading",isShowLoading);
            intent.putExtra("isEnc",isEnc);
            mContext.startActivity(intent);
        } else {
            // One receiver is registered and reused across direct payments; it is unregistered in
            // destroy.
            if (payFinishReceiver == null) {
                payFinishReceiver = new PayFinishReceiver();
                LocalBroadcastManager.getInstance(mContext).registerReceiver(payFinishReceiver, new IntentFilter("com.dalbelio.paymoudle.pay.finish"));
            }

            // The PayCoreCheck is reused across calls; each call resets its callbacks, flags and
            // payProData before confirmPay.
            if (payCoreCheck == null) {
                payCoreCheck = new PayCoreCheck(mContext);
            }

            if (!isNullOrEmpty(wxPayAppId)) {
                payCoreCheck.setAppId(wxPayAppId);
            }
            payCoreCheck.setCallback(iPayCallback,iPreOrderAccess,iPayPreOrder);
            payCoreCheck.setEnc(this.isEnc);
            payCoreCheck.setShowLoading(this.isShowLoading);
            payCoreCheck.setPayProData(payProData);
            payCoreCheck.confirmPay(payTypeSelected);
        }
    }

    @Override
    public void sendPreOrderResult(int resultCode,String orderNumber,IPayCallback iPayCallback) {
        this.iPayCallback = iPayCallback;

        PayStore.getInstance().setiPayCallback(iPayCallback);
        // payCoreCheck is only created on the direct path, so it is created here if no direct payment
        // has run yet.
        if (payCoreCheck == null) {
            payCoreCheck = new PayCoreCheck(mContext);
            if (!isNullOrEmpty(wxPayAppId)) {
                payCoreCheck.setAppId(wxPayAppId);
            }
        }
        payCoreCheck.setiPayCallback(iPayCallback);
        payCoreCheck.sendPreOrderResult(resultCode,orderNumber,iPayCallback);
    }

    @Override
    public void destroy() {
        isDestroy = true;
        if (this.payProData != null && this.payProData.isShowDetail()) {
            closePayDetail();
        }
        PayStore.getInstance().close();
        if (payFinishReceiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(payFinishReceiver);
            payFinishReceiver = null;
        }
    }

    private class PayFinishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The empty branch lets pay-finish intents through even after destroy; only other
            // actions are dropped once destroyed.
            if ("com.dalbelio.paymoudle.pay.finish".equalsIgnoreCase(intent.getAction())) {
            }else{
                if(isDestroy){
                    return;
                }
            }

            int resultCode = intent.getIntExtra("resultCode", -1);
            long nowTime = System.currentTimeMillis();
            // Example: code 0 is delivered at t=1000 ms. Another 0 at 2500 is dropped (1500 <
            // 2000), while a 0 at 3100 or a -1 at 2500 is delivered. Only delivered results update
            // the stored time and code.
            if (receiveTime != 0 && nowTime - receiveTime < 2000 && receiveCode == resultCode) {
                //认为是一次  过滤出现的两次回调情况
            } else {
                receiveTime = nowTime;
                receiveCode = resultCode;

                // payProData belongs to the most recent request, so a success closes the detail
                // screen only if that request showed one.
                if (payProData.isShowDetail() && resultCode == 0) {
                    closePayDetail();
                }

                if (iPayCallback != null) {
                    iPayCallback.onPayResult(mContext, resultCode);
                }
            }
        }
    }

}
