/*
 * Holds the user's profile and riding totals; Lombok @Data generates accessors for the instance
 * fields, plus equals, hashCode and toString.
 */
package com.cytavel.user.service.services.account.config.model;

import java.math.BigDecimal;

import lombok.Data;

/**
 * 实体类
 */

@Data
public class MineInfoRemote {
    private int accountStatus;
    private int accountType;
    private int certStatus;
    /**
     * Starts at -1, unlike the other int fields, which start at 0, so an instance whose value was
     * never set differs from one holding status 0.
     */
    private int studentCertStatus = -1;
    private String stuCertFailedReason;
    private String cityName;
    private String mobilePhone;
    private int sex;
    private BigDecimal sumCal;
    private BigDecimal sumCarbon;
    private int sumCreditScore;
    private BigDecimal sumRideDistance;
    private int sumRideNumber;
    private int sumRideTime;
    private String headPortrait;
    private String realName;
    private long createDate;
    private int vipStatus;
    private long vipExpireDate;
    private String nickName;

    public static final int STATUS_UNAUTHORIZED = 0;
    public static final int STATUS_AUTHORIZED = 1;
    public static final int STATUS_PROCESSING = 2;

    /**
     * sex starts at 0, which equals SEX_FEMALE, so an instance whose sex was never set reads as
     * female.
     */
    public static final int SEX_FEMALE = 0;
    public static final int SEX_MALE = 1;
    public static final int SEX_UNKNOWN = -1;
}
