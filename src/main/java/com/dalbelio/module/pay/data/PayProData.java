/*
 * A Serializable carrier for everything one payment needs, so it can travel between screens as a
 * single object. The server and credential fields have setters and can be changed after parsing.
 * The pay options and detail-page fields have only getters and keep whatever the JSON gave.
 */
package com.dalbelio.module.pay.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The pay request: server settings, credentials, the pre-order param and actions, and what the
 * detail page shows. BasePayModule fills it from the pay JSON by field name.
 */
public class PayProData implements Serializable {

    private String url;
    private String version;
    private String channelId;
    private String token;
    private String key;
    private String param;
    private String wxAction;
    private String aliAction;
    /** PayType: 0 both, 1 WeChat, 2 Alipay. */
    private int payType;
    /** Which pay types the detail page offers: 0 both, 1 WeChat, 2 Alipay. */
    private int payTypeShow;
    /**
     * These flags decide whether the detail page shows the pay-type choice and the detail rows.
     */
    private boolean showPayType;
    private boolean showDetail;
    private String title;
    private String subTitle;
    private String price;
    /**
     * Typed as ArrayList rather than List so the field's declared type is itself Serializable. It
     * is null until something sets it.
     */
    private ArrayList<ItemPro> itemProperties;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getWxAction() {
        return wxAction;
    }

    public String getAliAction() {
        return aliAction;
    }

    public int getPayType() {
        return payType;
    }

    public int getPayTypeShow() {
        return payTypeShow;
    }

    public boolean isShowPayType() {
        return showPayType;
    }

    public boolean isShowDetail() {
        return showDetail;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getPrice() {
        return price;
    }

    public ArrayList<ItemPro> getItemProperties() {
        return itemProperties;
    }

    public void setItemProperties(ArrayList<ItemPro> itemProperties) {
        // The list is stored as given, not copied, so later changes the caller makes to it show
        // here.
        this.itemProperties = itemProperties;
    }
}
