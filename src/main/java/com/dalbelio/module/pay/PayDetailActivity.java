/*
 * Shows a payment summary screen for the PayProData passed in the launching Intent and starts
 * payment through its own PayCoreCheck when the user confirms. The callbacks come from PayStore,
 * and the chosen pay type is remembered in shared preferences between openings. Two local
 * broadcast receivers let a payment result or a close request finish the screen. onCreate
 * registers the receivers, then loads the data before configuring the payment core and the view.
 */
package com.dalbelio.module.pay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalbelio.module.pay.data.ItemPro;
import com.dalbelio.module.pay.data.PayProData;
import com.dalbelio.module.pay.intf.IPayCallback;
import com.dalbelio.module.pay.preorder.PayCoreCheck;
import com.dalbelio.module.pay.store.PayStore;
import com.dalbelio.module.pay.view.PayDetailView;

import java.util.ArrayList;

public class PayDetailActivity extends Activity {

    private PayDetailView payDetailView;
    private PayProData payProData;
    private PayCoreCheck payCoreCheck;
    private PayFinishReceiver payFinishReceiver;
    private FinishReceiver receiver;
    private SharedPreferences sharedPreferences;
    private int selectPayType;//微信 1 ， 支付宝 2

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        payDetailView = new PayDetailView(this);

        setContentView(payDetailView);

        receiver = new FinishReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("com.dalbelio.paymoudle.detail.finish"));

        payFinishReceiver = new PayFinishReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(payFinishReceiver, new IntentFilter("com.dalbelio.paymoudle.pay.finish"));

        // The private "CKPay" file holds the last confirmed pay type under "payType".
        sharedPreferences = getSharedPreferences("CKPay", MODE_PRIVATE);

        // initData must run first, because initPayCore passes payProData on and
        // initShowItemProInfo and initPayTypeInfo use it without a null check.
        initData();
        initPayCore();
        initViewForData();
        initShowItemProInfo();
        initPayTypeInfo();
    }

    private void initPayCore() {
        if (payCoreCheck == null) {
            payCoreCheck = new PayCoreCheck(this);
        }

        String wxPayAppId = getIntent().getStringExtra("wxPayAppId");
        if (!TextUtils.isEmpty(wxPayAppId)) {
            payCoreCheck.setAppId(wxPayAppId);
        }
        // These are the objects CarkeyPayModuleCore stored in PayStore just before starting this
        // activity.
        payCoreCheck.setCallback(PayStore.getInstance().getiPayCallback(), PayStore.getInstance().getiPreOrderAccess(),PayStore.getInstance().getiPayPreOrder());
        // Both extras default to true when missing, the same as BasePayModule's field defaults.
        payCoreCheck.setEnc(getIntent().getBooleanExtra("isEnc",true));
        payCoreCheck.setShowLoading(getIntent().getBooleanExtra("isShowLoading",true));
        payCoreCheck.setPayProData(payProData);
    }

    private void initData() {
        // The extra is read as Serializable and cast; a missing extra yields null.
        payProData = (PayProData) getIntent().getSerializableExtra("payProData");
    }

    private void initViewForData() {
        if (payProData != null) {
            payDetailView.setTitle(payProData.getTitle());
            payDetailView.setPriceAndSubTitle(payProData.getPrice(), payProData.getSubTitle());
        }

        payDetailView.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        payDetailView.setPayClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmPay();
            }
        });

        payDetailView.setOnPayTypeChangeListener(new PayDetailView.OnPayTypeChangeListener() {

            @Override
            public void change(int payType) {
                // Only 1 and 2 are accepted; any other value leaves the previous selection in
                // place.
                if (payType == 1) {
                    selectPayType = 1;
                } else if (payType == 2) {
                    selectPayType = 2;
                }
            }
        });
    }

    private void initShowItemProInfo() {
        payDetailView.custItemProClear();
        ArrayList<ItemPro> itemProArrayList = payProData.getItemProperties();
        String itemKey;
        String itemValue;
        // A null or empty list just leaves the item area cleared.
        if (itemProArrayList != null && itemProArrayList.size() > 0) {
            for (ItemPro itemPro : itemProArrayList) {
                itemKey = itemPro.getName();
                itemValue = itemPro.getValue();

                // Items appear as name and value pairs in list order.
                payDetailView.addCustItemPro(itemKey, itemValue);
            }
        }
    }

    private void initPayTypeInfo() {
        if (payProData.isShowPayType()) {
            payDetailView.setPayTypeVisibility(View.VISIBLE);
            int payTypeShow = payProData.getPayTypeShow();
            if (payTypeShow == 0) {
                //都有
                payDetailView.setWXPayVisibility(View.VISIBLE);
                payDetailView.setAliPayVisibility(View.VISIBLE);

                // Example: a previous confirmPay saved 2, so type 2 is preselected even if the
                // request's payType is 1. With nothing saved, the request's payType is used.
                int payType = sharedPreferences.getInt("payType", payProData.getPayType());
                payDetailView.setPayTypeSelected(payType);
            } else if (payTypeShow == 1) {
                //只有微信action
                payDetailView.setWXPayVisibility(View.VISIBLE);
                payDetailView.setAliPayVisibility(View.GONE);

                payDetailView.setPayTypeSelected(1);
            } else if (payTypeShow == 2) {
                payDetailView.setWXPayVisibility(View.GONE);
                payDetailView.setAliPayVisibility(View.VISIBLE);

                payDetailView.setPayTypeSelected(2);
            }
        } else {
            payDetailView.setPayTypeVisibility(View.GONE);
            // Without a selector, payType 2 selects 2 and every other value falls back to 1.
            if (payProData.getPayType() == 2) {
                selectPayType = 2;
            } else {
                selectPayType = 1;
            }
        }
    }

    /**
     * 确认支付
     */
    private void confirmPay() {
        // The choice is saved before paying so the next opening that shows both types preselects
        // it; apply writes asynchronously.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("payType", selectPayType);
        editor.apply();

        payCoreCheck.confirmPay(selectPayType);
    }

    @Override
    protected void onDestroy() {
        // Both receivers are unregistered so that neither outlives the activity.
        super.onDestroy();
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
        if (payFinishReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(payFinishReceiver);
        }
    }

    private class PayFinishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.dalbelio.paymoudle.pay.finish".equalsIgnoreCase(intent.getAction())) {
                // A missing extra reads as -1. Only 0 closes the screen, but the callback is told
                // every code.
                int resultCode = intent.getIntExtra("resultCode", -1);
                if (resultCode == 0) {
                    finish();
                }

                IPayCallback iPayCallback = PayStore.getInstance().getiPayCallback();
                if (iPayCallback != null) {
                    iPayCallback.onPayResult(PayDetailActivity.this, resultCode);
                }
            }
        }
    }

    protected class FinishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Sent by closePayDetail; the screen finishes only when isFinish is true, so an intent
            // without the extra is ignored.
            if ("com.dalbelio.paymoudle.detail.finish".equalsIgnoreCase(intent.getAction())) {
                boolean isFinish = intent.getBooleanExtra("isFinish", false);
                if (isFinish) {
                    finish();
                }
            }
        }
    }
}
