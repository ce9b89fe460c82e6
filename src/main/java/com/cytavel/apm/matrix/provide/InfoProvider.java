package com.cytavel.apm.matrix.provide;

/**
 * Supplies the per-user and per-location fields copied into every log record's base params.
 */
public interface InfoProvider {
    // appkey
    String appKey();

    String userId();

    String userNewId();

    String fingerprint();

    // adcode
    String adCode();

    // citycode
    String cityCode();

    // cityname
    String cityName();

    // latitude 纬度
    double latitude();

    // longitude 经度
    double longtitude();

    /**
     * Empty or null results from these string getters are sent as "unknown".
     */
    String channelId();                         //渠道id

    String buildCode();                         //APP build
}
