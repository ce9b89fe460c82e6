/*
 * Jackson maps WeChat's lower-case JSON keys onto these fields, and Lombok generates the accessors
 * that WeChatPayHandler copies into PayReq. sign has no JsonProperty, so its key must be exactly
 * "sign". Unknown keys are ignored.
 */
package com.cytavel.allpay.agentpay.paywx.model.entity;

import java.io.Serializable;

import lombok.Data;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The WeChat Pay order that the gateway returns, in the fields of WeChat's PayReq.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class WXPayQuestModel implements Serializable {
    @JsonProperty("appid")
    private String appId;
    @JsonProperty("partnerid")
    private String partnerId;
    @JsonProperty("prepayid")
    private String prepayId;
    @JsonProperty("package")
    private String packageValue;
    @JsonProperty("noncestr")
    private String nonceStr;
    @JsonProperty("timestamp")
    private String timeStamp;
    private String sign;
}
