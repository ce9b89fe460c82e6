/*
 * Serializable outcome of a standard bike ride creation, built only through the nested Builder
 * because the constructor is private. The constructor copies the builder's values through the
 * Lombok setters but fixes business type at 1. Beyond the base fields, it carries a failure reason
 * code, Bluetooth key strings, a missing-bike flag and a sub code.
 */
package com.cytavel.bundlelibrary.business.scancode.presenter.model;

import java.io.Serializable;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class BikeCreateFinishResult extends CreateFinishResult implements Serializable {

    /**
     * Failure reasons are negative codes held in failedReason, so the default 0 from an unset
     * builder matches none of them.
     */
    public static final int FAILED_REASON_NEED_GO_TO_OPEN_LOCK_BY_BLE = -1;

    public static final int FAILED_REASON_USER_NOT_OPEN_BLE_OPEN_LOCK = -2;

    public static final int FAILED_REASON_USER_NOT_SUPPORT_BLE_OPEN_LOCK = -3;

    private int failedReason;

    /**
     * The setter stores the builder's list reference as given.
     */
    private List<String> bluetoothKey;

    private boolean missBike;

    private int subCode;

    private BikeCreateFinishResult(Builder builder) {
        setBikeNo(builder.bikeNo);
        setSuccess(builder.success);
        setBusinessType(1);
        setFinish(builder.finish);
        setFailedReason(builder.failedReason);
        setBluetoothKey(builder.bluetoothKey);
        setMissBike(builder.missBike);
        setSubCode(builder.subCode);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Overrides the Lombok getter, so the result reads 1 even if setBusinessType later changes the
     * inherited field.
     */
    @Override
    public int getBusinessType() {
        return 1;
    }


    /**
     * Each setter returns this for chaining, and any field left unset keeps its Java default of
     * null, false or 0.
     */
    public static final class Builder {
        private String bikeNo;
        private boolean success;
        private int businessType;
        private boolean finish;
        private int failedReason;
        private List<String> bluetoothKey;
        private boolean missBike;
        private int subCode;

        public Builder bikeNo(String bikeNo) {
            this.bikeNo = bikeNo;
            return this;
        }

        public Builder success(boolean success) {
            this.success = success;
            return this;
        }

        public Builder businessType(int businessType) {
            this.businessType = businessType;
            return this;
        }

        public Builder finish(boolean finish) {
            this.finish = finish;
            return this;
        }

        public Builder failedReason(int failedReason) {
            this.failedReason = failedReason;
            return this;
        }

        public Builder bluetoothKey(List<String> bluetoothKey) {
            this.bluetoothKey = bluetoothKey;
            return this;
        }

        public Builder missBike(boolean missBike) {
            this.missBike = missBike;
            return this;
        }

        public Builder subCode(int subCode) {
            this.subCode = subCode;
            return this;
        }

        public BikeCreateFinishResult build() {
            return new BikeCreateFinishResult(this);
        }
    }
}
