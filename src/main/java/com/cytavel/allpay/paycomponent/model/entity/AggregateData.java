/*
 * Groups the fields of one payment: the total amount, channel, the list of orders paid, and
 * optional data for combined payment, instalments, password-free payment, the user's location,
 * signing, credit, business type and free-form extension values. Lombok's @Data generates getters,
 * setters, equals, hashCode and toString. Serializable lets instances be serialized. The class has
 * no logic of its own.
 */
package com.cytavel.allpay.paycomponent.model.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import lombok.Data;

@Data
public class AggregateData implements Serializable {

    /**
     * Kept as a double, unlike the String amounts in the other payment beans here.
     */
    private double amount;
    private String channel;
    private List<OrderInfoBean> ordersData;
    //组合支付字段
    private CombinedWithData combinedWithData;
    //花呗分期数
    private String fqNum;
    //花呗商家承担比例
    private String fqSellerPercent;
    //是否免密支付,是否重新授权
    private boolean payAndGranted;
    private String marketId;
    //用户当前所在地区编码，如：修水县为360423
    private String adCode;
    //用户当前所在城市编码，如：修水县为0792
    private String cityCode;
    //签约渠道
    private String signChannel;
    //信用支付
    private String creditModel;
    //备注：行为来源
    private String actionOrigin;
    //业务类型：杭州记账租金等RENT_FEE，
    private String  businessType;

    //是否是搭售的订单 1 是  0 不是
    private String  hasBundleSaleInfo;

    private  String payProjectGuid;
    //前序项目ID
    private  String   frontPageId;
    //支付宝运营信息
    private String  alipayOperationInfo;
    //businessLineCode:业务线 字段
    private String businessLineCode;
    //扩展信息
    private HashMap<String,Object>  extension;

}
