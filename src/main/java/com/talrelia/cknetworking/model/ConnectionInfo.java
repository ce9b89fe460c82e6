/*
 * Process-wide holder of client connection parameters: encoding and compression flags, token, ids,
 * version and location, all reached through a single instance. Lombok generates the accessors,
 * equals and toString. reset returns every field except clientVersion and appid to placeholder
 * values, and isValid checks the fields it requires.
 */
package com.talrelia.cknetworking.model;

import android.text.TextUtils;

import lombok.Data;

@Data
public final class ConnectionInfo {

    public static final String FLAG_ON = "1";
    public static final String FLAG_OFF = "0";

    /** 数据加密方式 */
    private String encoding;

    /** 压缩模式 */
    private String compression;

    /** 系统码 */
    private String systemCode;

    /** token令牌 */
    private String accessToken;

    /** 来源ID */
    private String sourceId;

    /** UserId */
    private String userId;

    /** 推送消息id */
    private String clientId;

    /** 客户版本 */
    private int clientVersion;

    /** 运营商 */
    private String operator;

    /** 经度 */
    private double longitude;

    /** 纬度 */
    private double latitude;

    /** 城市编码 */
    private String citycode;

    /** 区域编码 */
    private String adcode;

    /** 业务编号 */
    private int appid;

    private ConnectionInfo() {
        encoding = FLAG_ON;
        compression = FLAG_OFF;
        reset();
    }

    /**
     * The JVM initializes the holder class only once, on the first getInstance call, so concurrent
     * first calls all get the same instance.
     */
    private static class InstanceHolder {
        private static final ConnectionInfo INSTANCE = new ConnectionInfo();
    }

    public static ConnectionInfo getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The placeholder strings set by reset are non-empty, so a fresh instance fails here only
     * because clientVersion is still 0.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(encoding) && !TextUtils.isEmpty(compression)
                && !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(sourceId)
                && clientVersion != 0;
    }

    public void reset() {
        encoding = ConnectionInfo.FLAG_ON;
        compression = ConnectionInfo.FLAG_OFF;
        systemCode = "00";
        sourceId = "00000000";
        clientId = "00000000000000000000";
        resetTokens();
        operator = "00";
        longitude = 0d;
        latitude = 0d;
        citycode = "0000";
        adcode = "000000";
    }

    /**
     * Clears only the access token and the user id, leaving the device and location fields
     * unchanged.
     */
    public void resetTokens() {
        accessToken = "00000000000000000000000000000000";
        userId = "00000000000000000000000000000000";
    }
}
