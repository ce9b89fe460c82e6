/*
 * Holds one payment log record as a Lombok @Data bean that Jackson reads while ignoring unknown
 * properties. The five-argument constructor sets the core payment facts, and the with* methods add
 * the channel and flag afterwards.
 */
package com.cytavel.bundlelibrary.events;

import com.cytavel.log.LoggableEvents;
import lombok.Data;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 支付日志
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class PaymentLogEvent extends LoggableEvents {

    //支付方式
    private String payWay;
    //支付结果
    private int payStatus;
    //业务id
    private String categoryId;
    //广告
    private String adSource;
    //支付金额
    private double payAmount;
    //用户id
    private String userGuid;
    //业务 flag
    private String flagType;
    private String flagValue;

    /**
     * Leaves payStatus at 0, payAmount at 0.0 (the primitive defaults) and the object fields null.
     */
    public PaymentLogEvent() {
    }

    public PaymentLogEvent(String payWay, int payStatus, String categoryId, double payAmount, String userGuid) {
        this.payWay = payWay;
        this.payStatus = payStatus;
        this.categoryId = categoryId;
        this.payAmount = payAmount;
        this.userGuid = userGuid;
    }

    /**
     * 链式设置渠道
     */
    public PaymentLogEvent withAdSource(String adSource) {
        this.adSource = adSource;
        return this;
    }

    /**
     * 链式设置flag
     */
    public PaymentLogEvent withFlag(String flagType, String flagValue) {
        // Sets both flag fields at once, replacing any earlier pair, and returns this for
        // chaining.
        this.flagType = flagType;
        this.flagValue = flagValue;
        return this;
    }
}
