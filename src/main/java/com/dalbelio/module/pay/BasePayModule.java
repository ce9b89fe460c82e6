/*
 * Validates payment requests and their configuration before a subclass carries out the payment.
 * Endpoint, version and channel come from registerParam or from each request, and token and key
 * come from registerTokenKey or the request. Requests arrive either as JSON, mapped by reflection
 * onto PayProData, or as a PayProData. Every doPay overload funnels into the three-argument doPay,
 * which fills in defaults, runs init once and checks that the actions needed by the chosen pay
 * type are present. closePayDetail asks an open detail screen to close through a local broadcast.
 */
package com.dalbelio.module.pay;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalbelio.module.pay.data.ItemPro;
import com.dalbelio.module.pay.data.PayProData;
import com.dalbelio.module.pay.exception.FormatException;
import com.dalbelio.module.pay.exception.NullActionException;
import com.dalbelio.module.pay.exception.NullChannelIdException;
import com.dalbelio.module.pay.exception.NullTokenOrKeyException;
import com.dalbelio.module.pay.exception.NullUrlException;
import com.dalbelio.module.pay.exception.NullVersionException;
import com.dalbelio.module.pay.intf.IPayCallback;
import com.dalbelio.module.pay.intf.IPayModule;
import com.dalbelio.module.pay.intf.IPayPreOrder;
import com.dalbelio.module.pay.intf.IPreOrderAccess;
import com.dalbelio.module.pay.preorder.PayCoreCheck;
import com.dalbelio.module.pay.store.PayStore;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BasePayModule implements IPayModule {

    protected Context mContext;
    private String url;
    protected String version;
    protected String channelId;
    private String token;
    private String key;
    protected String wxPayAppId;
    /**
     * Set only after init passes; once true, doPay no longer reruns the url, version and channelId
     * checks.
     */
    private boolean isInit;
    protected IPreOrderAccess iPreOrderAccess;
    protected PayCoreCheck payCoreCheck;
    protected boolean isShowLoading = true;
    /**
     * When true, getUrl rewrites a plain http address to https; false leaves the registered url as
     * is.
     */
    private boolean isHttps ;
    /**
     * Defaults to true, which makes doPay require a key; when false a missing key is accepted.
     */
    protected boolean isEnc = true;


    protected BasePayModule(Context context) {
        this.mContext = context;
    }

    public void setiPreOrderAccess(IPreOrderAccess iPreOrderAccess){
        this.iPreOrderAccess = iPreOrderAccess;
        PayStore.getInstance().setiPreOrderAccess(iPreOrderAccess);
    }

    public void setIsEnc(boolean isEnc) {
        this.isEnc = isEnc;
    }

    public void setWxPayAppId(String wxPayAppId) {
        this.wxPayAppId = wxPayAppId;
    }

    public void setIsHttps(boolean isHttps) {
        this.isHttps = isHttps;
    }

    public void setIsShowLoading(boolean isShowLoading) {
        this.isShowLoading = isShowLoading;
    }

    protected String getUrl() {
        if(!isHttps){
            return url;
        }

        String tmpUrl = url;
        if(!tmpUrl.contains("https") && tmpUrl.contains("http")){
            return tmpUrl.replace("http","https");
        }
        return tmpUrl;
    }

    @Override
    public void registerParam(String url, String version, String channelId) {
        this.url = url;
        this.version = version;
        this.channelId = channelId;
    }

    /**
     * PayDetailActivity's FinishReceiver listens for this action and finishes itself when isFinish
     * is true.
     */
    public void closePayDetail(){
        Intent intent = new Intent();
        intent.setAction("com.dalbelio.paymoudle.detail.finish");
        intent.putExtra("isFinish", true);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    @Override
    public void registerTokenKey(String token, String key) {
        this.token = token;
        this.key = key;
    }

    @Override
    public void init() {
        if (isNullOrEmpty(url)) {
            throw new NullUrlException("carkey paymodule's url is null or empty");
        }
        if (isNullOrEmpty(version)) {
            throw new NullVersionException("carkey paymodule's version is null or empty");
        }
        if(isNullOrEmpty(channelId)){
            throw new NullChannelIdException("carkey paymodule's channelId is null or empty");
        }

        isInit = true;
    }

    @Override
    public void doPay(String dataJson, IPayCallback iPayCallback) {
        // A null, empty or whitespace-only string is rejected before parsing; the IPayPreOrder
        // overload below applies the same rule.
        if (isNullOrEmpty(dataJson)) {
            //错误
            throw new FormatException("doPay's param dataJson is null or empty");
        }

        PayProData payProData = getDataForJson(dataJson);
        doPay(payProData,iPayCallback);
    }

    @Override
    public void doPay(String dataJson , IPayPreOrder iPayPreOrder) {
        if (isNullOrEmpty(dataJson)) {
            //错误
            throw new FormatException("doPay's param dataJson is null or empty");
        }

        PayProData payProData = getDataForJson(dataJson);
        doPay(payProData,iPayPreOrder);
    }

    /**
     * Maps the JSON keys onto PayProData fields; "showData" becomes the item list.
     */
    protected PayProData getDataForJson( String dataJson) {
        try {
            PayProData payProData = new PayProData();

            // A parse or reflection failure anywhere in this block lands in the catch below and
            // becomes a FormatException.
            JSONObject jsonObject = new JSONObject(dataJson);
            Field itemField = null;
            for (Iterator<String> iter = jsonObject.keys(); iter.hasNext(); ) {
                String key = iter.next();
                // The three special keys match regardless of case, while other keys must equal a
                // field name exactly, since getDeclaredField is case-sensitive.
                if(key.equalsIgnoreCase("showData")){
                    JSONArray showDatas = jsonObject.getJSONArray(key);
                    ArrayList<ItemPro> itemProperties = new ArrayList<>();
                    ItemPro itemPro;
                    for(int i=0;i<showDatas.length();i++){
                        itemPro = new ItemPro();
                        JSONObject object = showDatas.getJSONObject(i);
                        for (Iterator<String> itemIter = object.keys(); itemIter.hasNext(); ) {
                            String k = itemIter.next();
                            itemField = null;
                            try {
                                // Only fields declared on ItemPro itself are found; keys with no
                                // such field are skipped silently.
                                itemField = itemPro.getClass().getDeclaredField(k);
                            }catch (NoSuchFieldException e){

                            }
                            if(itemField != null) {
                                itemField.setAccessible(true);
                                // Field.set throws IllegalArgumentException when the JSON value's
                                // type does not fit the field; for example, a JSON number 5
                                // arrives as an Integer and cannot be stored in a String field.
                                itemField.set(itemPro, object.get(k));
                            }
                        }

                        itemProperties.add(itemPro);
                    }

                    payProData.setItemProperties(itemProperties);
                }else if(key.equalsIgnoreCase("url")){
                    payProData.setUrl(jsonObject.getString(key));
                }else if(key.equalsIgnoreCase("param")){
                    // The nested object is kept as its JSON text rather than parsed further.
                    payProData.setParam(jsonObject.getJSONObject(key).toString());
                }else{
                    itemField = null;
                    try{
                        // Any other key is written to the PayProData field of the same name if one
                        // exists.
                        itemField = payProData.getClass().getDeclaredField(key);
                    }catch (NoSuchFieldException e){

                    }

                    if(itemField != null){
                        itemField.setAccessible(true);
                        itemField.set(payProData, jsonObject.get(key));
                    }
                }
            }
            return payProData;
        } catch (Exception e) {
            throw new FormatException(e.getMessage(),e.getCause());
        }
    }

    @Override
    public void doPay(PayProData payProData, IPayCallback iPayCallback) {
        doPay(payProData, null, iPayCallback);
    }

    @Override
    public void doPay(PayProData payProData, IPayPreOrder iPayPreOrder) {
        doPay(payProData, iPayPreOrder, null);
    }

    /**
     * Order matters: per-request url, version and channelId replace the stored ones before init,
     * so a request may supply them even when registerParam was never called, and the replaced
     * values persist for later calls.
     */
    protected void doPay(PayProData payProData, IPayPreOrder iPayPreOrder,
                         IPayCallback iPayCallback) {
        if (payProData == null) {
            throw new FormatException("doPay's payProData is null");
        }

        String tmpUrl = payProData.getUrl();
        String tmpVersion = payProData.getVersion();
        String tmpChannelId = payProData.getChannelId();
        if(!isNullOrEmpty(tmpUrl)){
            url = tmpUrl;
        }
        if(!isNullOrEmpty(tmpVersion)){
            version = tmpVersion;
        }
        if(!isNullOrEmpty(tmpChannelId)){
            channelId = tmpChannelId;
        }

        if (!isInit) {
            init();
        }

        // A blank token in the request is filled from registerTokenKey. A blank key is filled the
        // same way, but only when isEnc is true. If neither source has a value, the call throws.
        String tmpToken = payProData.getToken();
        String tmpKey = payProData.getKey();
        if (isNullOrEmpty(tmpToken)) {
            if (isNullOrEmpty(token)) {
                throw new NullTokenOrKeyException("carkey paymodule's token or key is null or empty");
            } else {
                payProData.setToken(token);
            }
        }

        if (isNullOrEmpty(tmpKey) && isEnc) {
            if (isNullOrEmpty(key)) {
                throw new NullTokenOrKeyException("carkey paymodule's token or key is null or empty");
            } else {
                payProData.setKey(key);
            }
        }

        // With no detail screen, or a detail screen without a type selector, the request's own
        // payType is checked (-1). With a selector, payTypeShow 0, 1 or 2 is passed through and
        // any other value throws.
        if (!payProData.isShowDetail()) {
            //不展示支付窗口
            configActionForPay(payProData, -1);
        } else {
            if (payProData.isShowPayType()) {
                int payTypeShow = payProData.getPayTypeShow();
                if (payTypeShow == 0) {
                    //都有
                    configActionForPay(payProData, 0);
                } else if (payTypeShow == 1) {
                    //只有微信action
                    configActionForPay(payProData, 1);
                } else if (payTypeShow == 2) {
                    configActionForPay(payProData, 2);
                } else {
                    throw new FormatException("dopay's payTypeShow setup error");
                }
            } else {
                configActionForPay(payProData, -1);
            }
        }

    }

    /**
     * Only validates; no payment is started here. Example: payTypeShowInfo -1 with payType 1 in
     * the request needs only a non-blank wxAction. 0 needs both actions, and any value other than
     * 0, 1 or 2 throws FormatException.
     */
    private void configActionForPay(PayProData payProData, int payTypeShowInfo) {
        String tmpWxAction = payProData.getWxAction();
        String tmpAliAction = payProData.getAliAction();

        int payType = payTypeShowInfo;
        if(payTypeShowInfo == -1){
            payType = payProData.getPayType();
        }

        if (payType == 0) {
            if (isNullOrEmpty(tmpWxAction)) {
                //需要抛exception
                throw new NullActionException("dopay's wxaction is null or empty");
            }

            if (isNullOrEmpty(tmpAliAction)) {
                //需要抛exception
                throw new NullActionException("dopay's aliaction is null or empty");
            }
        } else if (payType == 1) {
            if (isNullOrEmpty(tmpWxAction)) {
                //需要抛exception
                throw new NullActionException("dopay's wxaction is null or empty");
            }

        } else if (payType == 2) {
            if (isNullOrEmpty(tmpAliAction)) {
                //需要抛exception
                throw new NullActionException("dopay's aliaction is null or empty");
            }
        } else {
            //error
            throw new FormatException("dopay's payType setup error");
        }
    }


    /**
     * Whitespace counts as empty: "  " gives true, as does null.
     */
    protected boolean isNullOrEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }


}
