/*
 * Request model for the action named in @ActionValue, carrying four text fields: a user id, a
 * business type, a serial number and a third-party code. It extends BaseRequest directly, so it
 * has no currentSdkOS field and no Jackson annotation. toString, equals and hashCode walk the four
 * fields in the same order, with super.equals and super.hashCode covering inherited state.
 */
package com.cytavel.allpay.paycomponent.model.api;

import com.cytavel.networking.http.core.ActionValue;
import com.cytavel.networking.http.core.BaseRequest;

@ActionValue("com.alphapay.paymentOrder.getPaymentInfo")
public class ThirdPaymentInfoRequest extends BaseRequest {

    private String userNewId;

    private String businessType;

    private String serialNumber;

    private String thirdCode;

    /**
     * Prints only the four fields declared here, each through its getter; a null field shows as
     * "null".
     */
    public String toString() {
        return "ThirdPaymentInfoRequest(userNewId=" + this.getUserNewId() + ", businessType=" + this.getBusinessType() + ", serialNumber=" + this.getSerialNumber() + ", thirdCode=" + this.getThirdCode() + ")";
    }

    /**
     * Called by equals from the other operand's side, so a subclass can refuse equality with this
     * type.
     */
    public boolean canEqual(Object other) {
        return other instanceof ThirdPaymentInfoRequest;
    }

    /**
     * Runs the identity shortcut, then the type and canEqual checks, then the parent chain, then
     * each field null-safely. For example, two requests with serialNumber "A" and null are
     * unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof ThirdPaymentInfoRequest)) return false;
        final ThirdPaymentInfoRequest other = (ThirdPaymentInfoRequest) o;
        if (!other.canEqual((Object) this)) return false;
        if (!super.equals(o)) return false;
        final Object this$userNewId = this.getUserNewId();
        final Object other$userNewId = other.getUserNewId();
        if (this$userNewId == null ? other$userNewId != null : !this$userNewId.equals(other$userNewId)) return false;
        final Object this$businessType = this.getBusinessType();
        final Object other$businessType = other.getBusinessType();
        if (this$businessType == null ? other$businessType != null : !this$businessType.equals(other$businessType))
            return false;
        final Object this$serialNumber = this.getSerialNumber();
        final Object other$serialNumber = other.getSerialNumber();
        if (this$serialNumber == null ? other$serialNumber != null : !this$serialNumber.equals(other$serialNumber))
            return false;
        final Object this$thirdCode = this.getThirdCode();
        final Object other$thirdCode = other.getThirdCode();
        if (this$thirdCode == null ? other$thirdCode != null : !this$thirdCode.equals(other$thirdCode)) return false;
        return true;
    }

    /**
     * Uses the same 59-multiplier mix, in equals' field order. With every field null and
     * super.hashCode() returning 0, the result is 59 multiplied by 59 four more times, 714924299,
     * which stays within int range.
     */
    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = PRIME + super.hashCode();
        final Object $userNewId = this.getUserNewId();
        result = result * PRIME + ($userNewId == null ? 0 : $userNewId.hashCode());
        final Object $businessType = this.getBusinessType();
        result = result * PRIME + ($businessType == null ? 0 : $businessType.hashCode());
        final Object $serialNumber = this.getSerialNumber();
        result = result * PRIME + ($serialNumber == null ? 0 : $serialNumber.hashCode());
        final Object $thirdCode = this.getThirdCode();
        result = result * PRIME + ($thirdCode == null ? 0 : $thirdCode.hashCode());
        return result;
    }

    public String getUserNewId() {
        return this.userNewId;
    }

    public void setUserNewId(String userNewId) {
        this.userNewId = userNewId;
    }

    public String getBusinessType() {
        return this.businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public String getSerialNumber() {
        return this.serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    /**
     * Last in the field order used by equals, hashCode and toString.
     */
    public String getThirdCode() {
        return this.thirdCode;
    }

    public void setThirdCode(String thirdCode) {
        this.thirdCode = thirdCode;
    }
}
