/*
 * Four-digit codes from 0000 to 0007, held as strings so that the leading zeros are kept.
 */
package com.talrelia.cknetworking.constant;

/**
 * 错误码
 */
public class StatusCode {
    public static final String CODE_0000 = "0000";
    public static final String CODE_0001 = "0001";
    public static final String CODE_0002 = "0002";
    public static final String CODE_0003 = "0003";
    public static final String CODE_0004 = "0004";
    public static final String CODE_0005 = "0005";
    public static final String CODE_0006 = "0006";
    public static final String CODE_0007 = "0007";
}
