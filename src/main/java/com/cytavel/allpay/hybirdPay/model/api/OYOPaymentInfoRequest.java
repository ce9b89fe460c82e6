/*
 * Request body for the getPaymentInfo action named in ActionValue; Lombok @Data generates
 * accessors, equals, hashCode and toString, and equality also compares BaseRequest fields.
 * HybirdPayLauncher fills all five fields from a parsed order.
 */
package com.cytavel.allpay.hybirdPay.model.api;

import com.cytavel.networking.http.core.ActionValue;
import com.cytavel.networking.http.core.BaseRequest;

import lombok.Data;
import lombok.EqualsAndHashCode;

@ActionValue("com.alphapay.paymentOrder.getPaymentInfo")
@Data
@EqualsAndHashCode(callSuper = true)
public class OYOPaymentInfoRequest extends BaseRequest {
    /**
     * 业务类型
     */
    private String businessType;

    /**
     * 外部订单id
     */
    private String tradeNo;
    /**
     * 第三方码
     */
    private String thirdCode;

    /**
     * 支付类型（001-支付宝，002-微信）
     */
    private String payType;

    /**
     * 金额
     */
    private String money;

}
