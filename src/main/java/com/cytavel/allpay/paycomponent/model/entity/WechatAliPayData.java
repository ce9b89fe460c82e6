/*
 * Serializable Lombok bean with the payment amount, the pay type, the supported pay list and the
 * user's area and city codes.
 */
package com.cytavel.allpay.paycomponent.model.entity;

import java.io.Serializable;

import lombok.Data;

@Data
public class WechatAliPayData implements Serializable {

    /**
     * Values used in payType: 1 is WeChat Pay and 2 is Alipay. The field is a plain int, so it can
     * also hold other values.
     */
    public static final int WECHAT_PAY = 1;
    public static final int ALI_PAY = 2;

    private String amount;
    //支付方式 1：微信；2：支付宝
    private int payType;
    //支持的支付列表
    private String payList;
    //用户当前所在地区编码，如：修水县为360423
    private String adCode;
    //用户当前所在城市编码，如：修水县为0792
    private String cityCode;

}
