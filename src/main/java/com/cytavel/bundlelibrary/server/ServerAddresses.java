/*
 * Constant host names for API and TCP connections in each environment, shared network timeouts,
 * and user behaviour logging URLs.
 */
package com.cytavel.bundlelibrary.server;

/**
 * 配置可用的域名
 */
public final class ServerAddresses {

    /**
     * Dev uses one host, "gateway.example", for both API and TCP, unlike the other environments.
     */
    public static final String DEV_API_HOST = "gateway.example";
    public static final String FAT_API_HOST = "fat.api.ride.example";
    public static final String UAT_API_HOST = "uat.api.ride.example";
    public static final String VUAT_API_HOST = "vuat.api.ride.example";
    public static final String API_HOST = "api.ride.example";

    /**
     * tcp
     */
    public static final String DEV_TCP_HOST = "gateway.example";
    public static final String FAT_TCP_HOST = "fat.tcp.ride.example";
    public static final String UAT_TCP_HOST = "uat.tcp.ride.example";
    public static final String VUAT_TCP_HOST = "vuat.tcp.ride.example";

    /**
     * TCP_HOST and API_HOST carry no environment prefix, unlike the fat, uat and vuat hosts.
     */
    public static final String  TCP_HOST = "tcp.ride.example";



    // 网络超时时间
    public static final int CONNECT_TIMEOUT = 8_000;
    public static final int READ_TIMEOUT = 8_000;
    public static final int WRITE_TIMEOUT = 8_000;
    public static final int CALL_TIMEOUT = 8_000;
    public static final int PING_TIMEOUT = 8_000;

    // userbehavior url
    public static final String DEV_UBT_LOGGING_URL = "https://devubt.ride.example/yukon_logging";
    public static final String FAT_UBT_LOGGING_URL = "https://fatubt.ride.example/yukon_logging";
    public static final String UAT_UBT_LOGGING_URL = "https://uatubt.ride.example/yukon_logging";
    /**
     * Holds the same URL as UAT_UBT_LOGGING_URL.
     */
    public static final String UAT_UBT_LOGGING_URL_ALT = "https://uatubt.ride.example/yukon_logging";


    public static final String PROD_UBT_LOGGING_URL = "https://ubt.ride.example/yukon_logging";
}
