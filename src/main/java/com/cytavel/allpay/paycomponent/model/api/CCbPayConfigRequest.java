/*
 * Request model for the action named in @ActionValue: a double amount and a channel, plus many
 * optional text parameters and an open extension map, all set through JavaBean setters on top of
 * BaseAllPayApiModel's currentSdkOS. Jackson 1 annotations let reading from JSON skip unknown
 * properties. toString, equals and hashCode each walk the same field list in the same order, and
 * equals and hashCode defer to super for inherited state. Because of this, a field added to the
 * class has to go into all three for equal requests to keep hashing alike.
 */
package com.cytavel.allpay.paycomponent.model.api;

import com.cytavel.networking.http.core.ActionValue;

import java.util.HashMap;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * With Jackson 1's ignoreUnknown, JSON properties that match no setter are skipped when this class
 * is read, instead of making the read fail. ActionValue is a networking-library annotation that
 * carries the action string.
 */
@JsonIgnoreProperties(
        ignoreUnknown = true
)
@ActionValue("com.alphapay.paymentOrder.pay")
public class CCbPayConfigRequest extends BaseAllPayApiModel {
    /**
     * Primitive double, so an unset amount reads as 0.0 and never as null; equals and hashCode
     * handle it through its bit pattern rather than with ==.
     */
    private double amount;
    private String channel;
    private String systemCode;
    private String clientIP;
    /**
     * The only untyped parameter here: values are plain Object, so equality and hashing of the
     * request rest on HashMap.equals and hashCode and on each value's own equals.
     */
    private HashMap<String, Object> extension;
    /**
     * A single string, not a list; any structure inside it is opaque to this class and is compared
     * as whole text.
     */
    private String orders;
    private String combinedWith;
    private String returnUrl;
    private String requestFromUrl;
    private String adCode;
    private String cityCode;
    private String fqNum;
    private String fqSellerPercent;
    private String marketingActivityId;

    private String signChannel;

    private String creditModel;

    private String actionOrigin;

    private String businessType;

    private String hasBundleSaleInfo;

    private String payProjectGuid;

    private String alipayOperationInfo;

    private String businessLineCode;
    private String frontPageId;

    /**
     * Lists this class's fields through their getters in declaration order. Fields from the parent
     * classes, such as currentSdkOS, do not appear, and a null field prints as "null".
     */
    public String toString() {
        return "CCbPayConfigRequest(amount=" + this.getAmount() + ", channel=" + this.getChannel() + ", systemCode=" + this.getSystemCode() + ", clientIP=" + this.getClientIP() + ", extension=" + this.getExtension() + ", orders=" + this.getOrders() + ", combinedWith=" + this.getCombinedWith() + ", returnUrl=" + this.getReturnUrl() + ", requestFromUrl=" + this.getRequestFromUrl() + ", adCode=" + this.getAdCode() + ", cityCode=" + this.getCityCode() + ", fqNum=" + this.getFqNum() + ", fqSellerPercent=" + this.getFqSellerPercent() + ", marketingActivityId=" + this.getMarketingActivityId() + ", signChannel=" + this.getSignChannel() + ", creditModel=" + this.getCreditModel() + ", actionOrigin=" + this.getActionOrigin() + ", businessType=" + this.getBusinessType() + ", hasBundleSaleInfo=" + this.getHasBundleSaleInfo() + ", payProjectGuid=" + this.getPayProjectGuid() + ", alipayOperationInfo=" + this.getAlipayOperationInfo() + ", businessLineCode=" + this.getBusinessLineCode()+ ", frontPageId=" + this.getFrontPageId()+")";
    }

    /**
     * Lets subclasses opt out of equality: equals asks the other object's canEqual, so a subclass
     * that overrides this to require its own type will not compare equal to a plain
     * CCbPayConfigRequest in either direction.
     */
    public boolean canEqual(Object other) {
        return other instanceof CCbPayConfigRequest;
    }

    /**
     * Field-by-field equality over the same fields, in the same order, that hashCode mixes. Two
     * requests that differ only in inherited state are equal only if super.equals says so.
     */
    @Override
    public boolean equals(Object o) {
        // Same reference, so the objects are equal without reading any field.
        if (o == this) return true;
        // instanceof is false for null, so equals(null) returns false here.
        if (!(o instanceof CCbPayConfigRequest)) return false;
        final CCbPayConfigRequest other = (CCbPayConfigRequest) o;
        // Checks from the other side so that the relation stays symmetric when one operand is a
        // subclass with a stricter canEqual.
        if (!other.canEqual((Object) this)) return false;
        // A false from the parent chain ends the comparison before any field of this class is
        // read.
        if (!super.equals(o)) return false;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
        // the doubleToLongBits value that hashCode uses. With ==, a NaN amount would make a
        // request unequal to itself.
        if (Double.compare(this.getAmount(), other.getAmount()) != 0) return false;
        final Object this$channel = this.getChannel();
        final Object other$channel = other.getChannel();
        // Each reference field uses this null-safe pattern: two nulls are equal, a null and a
        // non-null are not, and otherwise the field's own equals decides. For example, channel
        // null against "" is unequal.
        if (this$channel == null ? other$channel != null : !this$channel.equals(other$channel)) return false;
        final Object this$systemCode = this.getSystemCode();
        final Object other$systemCode = other.getSystemCode();
        if (this$systemCode == null ? other$systemCode != null : !this$systemCode.equals(other$systemCode))
            return false;
        final Object this$clientIP = this.getClientIP();
        final Object other$clientIP = other.getClientIP();
        if (this$clientIP == null ? other$clientIP != null : !this$clientIP.equals(other$clientIP)) return false;
        final Object this$extension = this.getExtension();
        final Object other$extension = other.getExtension();
        if (this$extension == null ? other$extension != null : !this$extension.equals(other$extension)) return false;
        final Object this$orders = this.getOrders();
        final Object other$orders = other.getOrders();
        if (this$orders == null ? other$orders != null : !this$orders.equals(other$orders)) return false;
        final Object this$combinedWith = this.getCombinedWith();
        final Object other$combinedWith = other.getCombinedWith();
        if (this$combinedWith == null ? other$combinedWith != null : !this$combinedWith.equals(other$combinedWith))
            return false;
        final Object this$returnUrl = this.getReturnUrl();
        final Object other$returnUrl = other.getReturnUrl();
        if (this$returnUrl == null ? other$returnUrl != null : !this$returnUrl.equals(other$returnUrl)) return false;
        final Object this$requestFromUrl = this.getRequestFromUrl();
        final Object other$requestFromUrl = other.getRequestFromUrl();
        if (this$requestFromUrl == null ? other$requestFromUrl != null : !this$requestFromUrl.equals(other$requestFromUrl))
            return false;
        final Object this$adCode = this.getAdCode();
        final Object other$adCode = other.getAdCode();
        if (this$adCode == null ? other$adCode != null : !this$adCode.equals(other$adCode)) return false;
        final Object this$cityCode = this.getCityCode();
        final Object other$cityCode = other.getCityCode();
        if (this$cityCode == null ? other$cityCode != null : !this$cityCode.equals(other$cityCode)) return false;
        final Object this$fqNum = this.getFqNum();
        final Object other$fqNum = other.getFqNum();
        if (this$fqNum == null ? other$fqNum != null : !this$fqNum.equals(other$fqNum)) return false;
        final Object this$fqSellerPercent = this.getFqSellerPercent();
        final Object other$fqSellerPercent = other.getFqSellerPercent();
        if (this$fqSellerPercent == null ? other$fqSellerPercent != null : !this$fqSellerPercent.equals(other$fqSellerPercent))
            return false;
        final Object this$marketingActivityId = this.getMarketingActivityId();
        final Object other$marketingActivityId = other.getMarketingActivityId();
        if (this$marketingActivityId == null ? other$marketingActivityId != null : !this$marketingActivityId.equals(other$marketingActivityId))
            return false;
        final Object this$signChannel = this.getSignChannel();
        final Object other$signChannel = other.getSignChannel();
        if (this$signChannel == null ? other$signChannel != null : !this$signChannel.equals(other$signChannel))
            return false;
        final Object this$creditModel = this.getCreditModel();
        final Object other$creditModel = other.getCreditModel();
        if (this$creditModel == null ? other$creditModel != null : !this$creditModel.equals(other$creditModel))
            return false;
        final Object this$actionOrigin = this.getActionOrigin();
        final Object other$actionOrigin = other.getActionOrigin();
        if (this$actionOrigin == null ? other$actionOrigin != null : !this$actionOrigin.equals(other$actionOrigin))
            return false;
        final Object this$businessType = this.getBusinessType();
        final Object other$businessType = other.getBusinessType();
        if (this$businessType == null ? other$businessType != null : !this$businessType.equals(other$businessType))
            return false;
        final Object this$hasBundleSaleInfo = this.getHasBundleSaleInfo();
        final Object other$hasBundleSaleInfo = other.getHasBundleSaleInfo();
        if (this$hasBundleSaleInfo == null ? other$hasBundleSaleInfo != null : !this$hasBundleSaleInfo.equals(other$hasBundleSaleInfo))
            return false;
        final Object this$payProjectGuid = this.getPayProjectGuid();
        final Object other$payProjectGuid = other.getPayProjectGuid();
        if (this$payProjectGuid == null ? other$payProjectGuid != null : !this$payProjectGuid.equals(other$payProjectGuid))
            return false;
        final Object this$alipayOperationInfo = this.getAlipayOperationInfo();
        final Object other$alipayOperationInfo = other.getAlipayOperationInfo();
        if (this$alipayOperationInfo == null ? other$alipayOperationInfo != null : !this$alipayOperationInfo.equals(other$alipayOperationInfo))
            return false;
        final Object this$businessLineCode = this.getBusinessLineCode();
        final Object other$businessLineCode = other.getBusinessLineCode();
        if (this$businessLineCode == null ? other$businessLineCode != null : !this$businessLineCode.equals(other$businessLineCode))
            return false;

        final Object this$frontPageId = this.getFrontPageId();
        final Object other$frontPageId = other.getFrontPageId();
        if (this$frontPageId == null ? other$frontPageId != null : !this$frontPageId.equals(other$frontPageId))
            return false;

        // Reached only when the parent chain and every field have matched.
        return true;
    }

    /**
     * Mixes super.hashCode() and every field, in equals' order, with multiplier 59, so equal
     * requests hash alike; int overflow wraps modulo 2^32.
     */
    @Override
    public int hashCode() {
        int PRIME = 59;
        // Seeds the hash with 59 plus the parent hash, so inherited state feeds the hash just as
        // it feeds equals through super.equals.
        int result = PRIME + super.hashCode();
        final long $amount = Double.doubleToLongBits(this.getAmount());
        // Folds the 64-bit pattern to 32 bits by XOR-ing its high half into its low half. For
        // amount 1.0 the bits are 0x3FF0000000000000, the high half is 0x3FF00000 and the low half
        // is 0, so 1072693248 is added.
        result = result * PRIME + (int) ($amount >>> 32 ^ $amount);
        final Object $channel = this.getChannel();
        // A null field contributes 0, the same as a field whose hashCode is 0. Multiplying by 59
        // first keeps each field's position significant, so swapping two values usually changes
        // the hash.
        result = result * PRIME + ($channel == null ? 0 : $channel.hashCode());
        final Object $systemCode = this.getSystemCode();
        result = result * PRIME + ($systemCode == null ? 0 : $systemCode.hashCode());
        final Object $clientIP = this.getClientIP();
        result = result * PRIME + ($clientIP == null ? 0 : $clientIP.hashCode());
        final Object $extension = this.getExtension();
        result = result * PRIME + ($extension == null ? 0 : $extension.hashCode());
        final Object $orders = this.getOrders();
        result = result * PRIME + ($orders == null ? 0 : $orders.hashCode());
        final Object $combinedWith = this.getCombinedWith();
        result = result * PRIME + ($combinedWith == null ? 0 : $combinedWith.hashCode());
        final Object $returnUrl = this.getReturnUrl();
        result = result * PRIME + ($returnUrl == null ? 0 : $returnUrl.hashCode());
        final Object $requestFromUrl = this.getRequestFromUrl();
        result = result * PRIME + ($requestFromUrl == null ? 0 : $requestFromUrl.hashCode());
        final Object $adCode = this.getAdCode();
        result = result * PRIME + ($adCode == null ? 0 : $adCode.hashCode());
        final Object $cityCode = this.getCityCode();
        result = result * PRIME + ($cityCode == null ? 0 : $cityCode.hashCode());
        final Object $fqNum = this.getFqNum();
        result = result * PRIME + ($fqNum == null ? 0 : $fqNum.hashCode());
        final Object $fqSellerPercent = this.getFqSellerPercent();
        result = result * PRIME + ($fqSellerPercent == null ? 0 : $fqSellerPercent.hashCode());
        final Object $marketingActivityId = this.getMarketingActivityId();
        result = result * PRIME + ($marketingActivityId == null ? 0 : $marketingActivityId.hashCode());
        final Object $signChannel = this.getSignChannel();
        result = result * PRIME + ($signChannel == null ? 0 : $signChannel.hashCode());
        final Object $creditModel = this.getCreditModel();
        result = result * PRIME + ($creditModel == null ? 0 : $creditModel.hashCode());
        final Object $actionOrigin = this.getActionOrigin();
        result = result * PRIME + ($actionOrigin == null ? 0 : $actionOrigin.hashCode());
        final Object $businessType = this.getBusinessType();
        result = result * PRIME + ($businessType == null ? 0 : $businessType.hashCode());
        final Object $hasBundleSaleInfo = this.getHasBundleSaleInfo();
        result = result * PRIME + ($hasBundleSaleInfo == null ? 0 : $hasBundleSaleInfo.hashCode());
        final Object $payProjectGuid = this.getPayProjectGuid();
        result = result * PRIME + ($payProjectGuid == null ? 0 : $payProjectGuid.hashCode());
        final Object $alipayOperationInfo = this.getAlipayOperationInfo();
        result = result * PRIME + ($alipayOperationInfo == null ? 0 : $alipayOperationInfo.hashCode());
        final Object $businessLineCode = this.getBusinessLineCode();
        result = result * PRIME + ($businessLineCode == null ? 0 : $businessLineCode.hashCode());
        final Object $frontPageId = this.getFrontPageId();
        // frontPageId is mixed in last, mirroring its place at the end of equals.
        result = result * PRIME + ($frontPageId == null ? 0 : $frontPageId.hashCode());

        return result;
    }

    public String getBusinessLineCode() {
        return businessLineCode;
    }

    public void setBusinessLineCode(String businessLineCode) {
        this.businessLineCode = businessLineCode;
    }

    public String getAlipayOperationInfo() {
        return alipayOperationInfo;
    }

    public void setAlipayOperationInfo(String alipayOperationInfo) {
        this.alipayOperationInfo = alipayOperationInfo;
    }

    public String getPayProjectGuid() {
        return payProjectGuid;
    }

    public void setPayProjectGuid(String payProjectGuid) {
        this.payProjectGuid = payProjectGuid;
    }

    /**
     * Public no-argument constructor; if the class is read from JSON, Jackson builds instances
     * through it before calling the setters.
     */
    public CCbPayConfigRequest() {
    }

    public String getFrontPageId() {
        return frontPageId;
    }

    public void setFrontPageId(String frontPageId) {
        this.frontPageId = frontPageId;
    }

    public double getAmount() {
        return this.amount;
    }

    /**
     * Stores the value as given, with no rounding or range check, so a negative or NaN amount
     * passes through unchanged.
     */
    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getChannel() {
        return this.channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * Overrides the parent's getter, so code in the parent chain that calls getSystemCode() reads
     * this class's systemCode field.
     */
    @Override
    public String getSystemCode() {
        return this.systemCode;
    }

    /**
     * Also an override: setting systemCode through a BaseRequest reference stores the value in
     * this class's field.
     */
    @Override
    public void setSystemCode(String systemCode) {
        this.systemCode = systemCode;
    }

    public String getClientIP() {
        return this.clientIP;
    }

    public void setClientIP(String clientIP) {
        this.clientIP = clientIP;
    }

    /**
     * Returns the stored map itself, not a copy, so a caller's put or remove changes this
     * request's toString, equals and hashCode. If the request is used as a hash key, any changes
     * to the map need to happen before that.
     */
    public HashMap<String, Object> getExtension() {
        return this.extension;
    }

    /**
     * Stores the caller's map reference. Null is accepted; it counts as 0 in hashCode and is equal
     * only to another null map.
     */
    public void setExtension(HashMap<String, Object> extension) {
        this.extension = extension;
    }

    public String getOrders() {
        return this.orders;
    }

    public void setOrders(String orders) {
        this.orders = orders;
    }

    public String getCombinedWith() {
        return this.combinedWith;
    }

    public void setCombinedWith(String combinedWith) {
        this.combinedWith = combinedWith;
    }

    public String getReturnUrl() {
        return this.returnUrl;
    }

    public void setReturnUrl(String returnUrl) {
        this.returnUrl = returnUrl;
    }

    public String getRequestFromUrl() {
        return this.requestFromUrl;
    }

    public void setRequestFromUrl(String requestFromUrl) {
        this.requestFromUrl = requestFromUrl;
    }

    public String getAdCode() {
        return this.adCode;
    }

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    public String getCityCode() {
        return this.cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getFqNum() {
        return this.fqNum;
    }

    /**
     * Kept as text like the other codes here; nothing is parsed or validated when it is set.
     */
    public void setFqNum(String fqNum) {
        this.fqNum = fqNum;
    }

    public String getFqSellerPercent() {
        return this.fqSellerPercent;
    }

    public void setFqSellerPercent(String fqSellerPercent) {
        this.fqSellerPercent = fqSellerPercent;
    }

    public String getMarketingActivityId() {
        return this.marketingActivityId;
    }

    public void setMarketingActivityId(String marketingActivityId) {
        this.marketingActivityId = marketingActivityId;
    }

    public String getSignChannel() {
        return signChannel;
    }

    public void setSignChannel(String signChannel) {
        this.signChannel = signChannel;
    }

    public String getCreditModel() {
        return creditModel;
    }

    public void setCreditModel(String creditModel) {
        this.creditModel = creditModel;
    }

    public String getActionOrigin() {
        return actionOrigin;
    }

    public void setActionOrigin(String actionOrigin) {
        this.actionOrigin = actionOrigin;
    }

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    /**
     * Held as text rather than boolean, so equals compares it as a string: "true" and "TRUE" make
     * two requests unequal.
     */
    public String getHasBundleSaleInfo() {
        return hasBundleSaleInfo;
    }

    public void setHasBundleSaleInfo(String hasBundleSaleInfo) {
        this.hasBundleSaleInfo = hasBundleSaleInfo;
    }
}
