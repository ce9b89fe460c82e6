/*
 * Electric-bike ride-creation outcome, built only through the nested Builder. Its private
 * constructor writes fields directly instead of calling setters, and it stores success in this
 * class's own field.
 */
package com.cytavel.bundlelibrary.business.scancode.presenter.model;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class EBikeCreateFinishResult extends CreateFinishResult {

    // Hides the parent's field, so the generated accessors override the parent's ones
    protected boolean success;

    /**
     * Failure code copied from the builder; it defaults to 0 when the builder never sets it.
     */
    private int failedReason;

    private EBikeCreateFinishResult(Builder builder) {
        success = builder.success;
        businessType = builder.businessType;
        success = builder.success;
        bikeNo = builder.bikeNo;
        failedReason = builder.failedReason;
        isFinish = builder.finish;
        // This assignment runs after the builder's value is copied, so business type always ends
        // as 2.
        businessType = 2;

    }

    public static Builder builder() {
        return new Builder();
    }


    /**
     * Builder fields default to false, null or 0, and each setter returns this for chaining.
     */
    public static final class Builder {
        private boolean success;
        private String bikeNo;
        private int failedReason;
        private boolean finish;
        private int businessType;


        public Builder success(boolean success) {
            this.success = success;
            return this;
        }

        public Builder bikeNo(String bikeNo) {
            this.bikeNo = bikeNo;
            return this;
        }

        public Builder failedReason(int failedReason) {
            this.failedReason = failedReason;
            return this;
        }

        public Builder finish(boolean finish) {
            this.finish = finish;
            return this;
        }


        public EBikeCreateFinishResult build() {
            return new EBikeCreateFinishResult(this);
        }

        public Builder businessType(int businessType) {
            this.businessType = businessType;
            return this;
        }
    }
}
